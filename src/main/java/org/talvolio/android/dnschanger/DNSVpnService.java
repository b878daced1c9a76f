/*
 * Runs a VPN service that sets up a tunnel with one address and the DNS servers listed in
 * Config.dnsServers, and keeps whether it runs in a static flag. Start and stop requests arrive as
 * intent extras to onStartCommand. Each change, and each ACTION_STATE_CHANGE broadcast, leads to
 * an ACTION_SERVICE_CHANGE broadcast carrying vpn_running, so other parts can ask for the current
 * state at any time.
 */
package org.talvolio.android.dnschanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.talvolio.android.Config;

import java.io.IOException;
import java.net.InetAddress;

/** A VPN that only hands the device the DNS servers of Config; it reports whether it runs. */
public class DNSVpnService extends VpnService {
    public static final String ACTION_SERVICE_CHANGE = "org.talvolio.android.dnschanger.VPN_SERVICE_CHANGE";
    public static final String ACTION_STATE_CHANGE = "org.talvolio.android.dnschanger.VPN_STATE_CHANGE";
    /**
     * Static, so isRunning answers without binding; true only while a tunnel is open.
     */
    private static boolean running;
    private ParcelFileDescriptor tunnel;
    /**
     * Answers an ACTION_STATE_CHANGE request with the current state as an ACTION_SERVICE_CHANGE
     * broadcast.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastState();
        }
    };

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's lifetime and unregistered in onDestroy.
        registerReceiver(stateReceiver, new IntentFilter(ACTION_STATE_CHANGE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stop_vpn is checked first; the tunnel itself is closed in onDestroy.
        if (intent != null && intent.getBooleanExtra("stop_vpn", false)) {
            stopSelf();
        } else if (intent != null && intent.getBooleanExtra("start_vpn", false) && tunnel == null) {
            startVpn();
        }
        // START_STICKY lets the system restart the service with a null intent, which changes
        // nothing here.
        return START_STICKY;
    }

    private void startVpn() {
        try {
            // A /32 prefix gives the tunnel a single host address.
            Builder builder = new Builder().setSession("DNS").addAddress(InetAddress.getByName("10.111.222.1"), 32);
            for (String dns : Config.dnsServers) {
                builder.addDnsServer(InetAddress.getByName(dns));
            }
            tunnel = builder.establish();
        } catch (IOException | IllegalArgumentException e) {
            tunnel = null;
        }
        // The flag follows the outcome, so a failed start still broadcasts false.
        running = tunnel != null;
        broadcastState();
    }

    private void broadcastState() {
        sendBroadcast(new Intent(ACTION_SERVICE_CHANGE).putExtra("vpn_running", running));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stateReceiver);
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException ignored) {
            }
            tunnel = null;
        }
        // Cleared and broadcast so listeners learn that the VPN has stopped.
        running = false;
        broadcastState();
        super.onDestroy();
    }
}
