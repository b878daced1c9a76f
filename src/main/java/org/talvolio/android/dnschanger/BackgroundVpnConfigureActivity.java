/*
 * Asks the system for VPN consent and, when it is granted and the start_service extra is true,
 * starts DNSVpnService with start_vpn. It finishes in every outcome, and shows a toast when
 * consent is refused.
 */
package org.talvolio.android.dnschanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.Toast;

import com.studio.horizonbeta.R;

/** Asks the VPN permission; when granted and asked to, starts the DNS VPN service. */
public class BackgroundVpnConfigureActivity extends Activity {
    private static final int REQUEST_VPN = 1;

    public static void startBackgroundConfigure(Context context, boolean startService) {
        // NEW_TASK lets it be started from a context that is not an activity, such as a service.
        context.startActivity(new Intent(context, BackgroundVpnConfigureActivity.class)
                .putExtra("start_service", startService)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepare returns null when consent is already held, otherwise an intent for the system
        // consent screen.
        Intent ask = VpnService.prepare(this);
        if (ask != null) {
            startActivityForResult(ask, REQUEST_VPN);
        } else {
            // Consent already held goes down the same result path directly, so both cases end in
            // onActivityResult.
            onActivityResult(REQUEST_VPN, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // With start_service false the activity only obtains consent.
            if (getIntent().getBooleanExtra("start_service", false)) {
                startService(new Intent(this, DNSVpnService.class).putExtra("start_vpn", true));
            }
        } else {
            Toast.makeText(this, R.string.vpn_refused, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
