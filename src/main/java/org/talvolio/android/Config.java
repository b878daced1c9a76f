package org.talvolio.android;

/** App settings. */
public class Config {
    public static boolean enableVodFragment = true;
    /** No history page in this app. */
    public static boolean enableHistoryFragment = false;
    /**
     * A pager index from BsConf, so it must stay within the main pager's five pages.
     */
    public static int defaultFragment = BsConf.MAIN_FRAGMENT_DASHBOARD;
    /** Stripped from user names before they are shown. */
    public static String domain = "@talvolio";
    /**
     * Used by BootReceiver whenever no choice has been saved.
     */
    public static boolean defaultAutoStart = false;
    /** 0 system player, 1 video engine. */
    public static int DEFAULT_PLAYER = 0;
    /** The backend; tests point it at their own server. */
    public static String serverUrl = "http://localhost:8089/";
    /** DNS servers the VPN hands to the device. */
    public static String[] dnsServers = {"1.1.1.1", "1.0.0.1"};
}
