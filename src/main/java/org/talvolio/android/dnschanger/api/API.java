package org.talvolio.android.dnschanger.api;

import android.content.Context;

import org.talvolio.android.dnschanger.DNSVpnService;

/**
 * Static queries on the DNS VPN service for other parts of the app.
 */
public class API {
    /** Whether the DNS VPN service runs. */
    public static boolean checkVPNServiceRunning(Context context) {
        return DNSVpnService.isRunning();
    }
}
