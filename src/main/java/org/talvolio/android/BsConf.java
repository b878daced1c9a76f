/*
 * Shared constants. MAIN_FRAGMENT_* match the main pager's indexes (0 account page, 1 dashboard),
 * while LOGIN_DISABLED_OR_EXPIRED also equals 1 but is a separate state value.
 */
package org.talvolio.android;

/** Pager positions, account states and preference keys. */
public class BsConf {
    public static final int MAIN_FRAGMENT_LOGIN = 0;
    public static final int MAIN_FRAGMENT_DASHBOARD = 1;
    public static final int LOGIN_DISABLED_OR_EXPIRED = 1;
    public static final String SP_IS_AUTO_START = "is_auto_start";
    public static final String SP_PLAYER = "player";

    public enum MenuType { GROUPS }
}
