package org.talvolio.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.studio.horizonbeta.R;

import org.talvolio.android.dnschanger.BackgroundVpnConfigureActivity;
import org.talvolio.android.dnschanger.DNSVpnService;
import org.talvolio.android.dnschanger.api.API;

/**
 * Holds the splash screen until both the VPN is running and LibTv reports it is connected, then
 * opens TalvoLio once.
 */
public class SplashActivity extends Activity {

    public static final String TAG = "SplashActivity";
    public static final int VPN_STARTED = 20;
    public static final int LIBTV_CONNECTED = 21;
    /**
     * Handlers have no effect until onStart replaces this one; messages sent before then are
     * ignored.
     */
    public static Handler handler = new Handler();

    private boolean libtvReady = false;
    private boolean vpnRunning;
    private boolean talvolioLaunched = false;
    /**
     * Receives VPN state broadcasts; a running VPN posts VPN_STARTED so the launch condition is
     * checked again.
     */
    private BroadcastReceiver serviceStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            vpnRunning = intent.getBooleanExtra("vpn_running", false);
            if (vpnRunning) {
                    handler.sendEmptyMessage(VPN_STARTED);
            }
            setIndicatorState(vpnRunning);
        }
    };

    private void setIndicatorState(boolean running) {
    }

    private void startService() {
        // The VPNService.prepare() call might return an Intent that will be used by
        // Android to show a dialog asking the user to grant the VPN permission.
        Intent intent = VpnService.prepare(SplashActivity.this);

        // A non-null intent means permission is not yet granted, so the configure screen asks for
        // it before starting.
        if (intent != null) {
            // ask user for permission of state change then START
            BackgroundVpnConfigureActivity.startBackgroundConfigure(this, true);

        } else {
            startService(new Intent(this, DNSVpnService.class).putExtra("start_vpn", true));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Later senders must check for null, since the static handler is cleared here.
        handler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; each pause must follow a resume or
        // unregistering throws.
        unregisterReceiver(serviceStateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        vpnRunning = API.checkVPNServiceRunning(this);
        setIndicatorState(vpnRunning);
        registerReceiver(serviceStateReceiver,
                new IntentFilter("org.talvolio.android.dnschanger.VPN_SERVICE_CHANGE"));

        // Asks the VPN service to report its state so the receiver, already registered, gets an
        // answer.
        sendBroadcast(new Intent("org.talvolio.android.dnschanger.VPN_STATE_CHANGE"));

        startService();
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onStart() {
        super.onStart();
        SopApplication.initLibTv();
        // Replaces the static handler so LibTv and the VPN receiver post to this activity's launch
        // check.
        handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(msg.what == LIBTV_CONNECTED) {
                            libtvReady = true;
                        }
                        // Either message can arrive first; launching waits until both flags are
                        // set, and talvolioLaunched keeps it to one start.
                        if(libtvReady && vpnRunning && !talvolioLaunched) { // if main conditions are met
                            Intent i = new Intent(SplashActivity.this, TalvoLio.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            talvolioLaunched = true; // prevent launch again
                            finish();
                        }
                }
            };
    }

}
