/*
 * Covers sign-in from the splash screen to the main activity: an active account's menu, the
 * expired page, no network, a refresh that turns the session expired, a failing sign-in, a refused
 * VPN permission and the splash's single launch. The account answer comes from account.json,
 * written by a test or by activeAccount. Tests wait with host.runUntil until the asserted state
 * appears. Code 18 is expected to stay queued on TalvoLio.handler before and after a refresh, and
 * advancing five minutes lets it run.
 */
package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.studio.horizonbeta.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.talvolio.android.backend.BSUser;
import org.talvolio.android.dnschanger.DNSVpnService;
import org.talvolio.android.dnschanger.api.API;

import host.Host;

public class SignInTest extends AppTestBase {
    private TextView text(TalvoLio main, int id) {
        return main.findViewById(id);
    }

    /**
     * Fields of account.json set up the menu. enabledLive shows the live button and enabledVoD
     * false hides both VoD and history. wm and wmsize set the watermark's text and size, and the
     * loading text is gone once signed in.
     */
    @Test
    public void activeAccountSignsInAndSetsUpMenu() throws Exception {
        write("account.json", "{\"status\":\"active\",\"service\":{\"name\":\"P\",\"enabledLive\":true,\"enabledVoD\":false,"
                + "\"wm\":\"WM\",\"wmsize\":9},\"user\":{\"user_name\":\"u\",\"EndTime\":0}}");
        TalvoLio main = startApp();
        assertEquals("P", BSUser.authInfo.service.name);
        assertEquals(View.VISIBLE, main.rootFrameLayout.getVisibility());
        assertEquals(View.VISIBLE, main.rbLive.getVisibility());
        assertEquals(View.GONE, main.rbVod.getVisibility());
        assertEquals(View.GONE, main.rbHistory.getVisibility());
        assertEquals(View.VISIBLE, main.watermark.getVisibility());
        assertEquals("WM", main.watermark.getText().toString());
        assertEquals(9f, main.watermark.getTextSize(), 0.01f);
        assertEquals(View.GONE, main.loadingTextView.getVisibility());
        // no active profile: the profile selection
        assertEquals(BsConf.MAIN_FRAGMENT_LOGIN, TalvoLio.mainVp.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_page_profiles).getVisibility());
    }

    /**
     * With no account written, startApp is expected to land on the expired page with only the
     * logout button shown and focused. DPAD_CENTER on it finishes the activity and clears
     * authInfo.
     */
    @Test
    public void splashOpensExpiredAccountPageWhereLogoutClosesApp() {
        TalvoLio main = startApp();
        assertTrue(host.find(SplashActivity.class) == null);
        assertEquals(BsConf.MAIN_FRAGMENT_LOGIN, TalvoLio.mainVp.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.expired_acc_message).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.create_profile_card).getVisibility());
        assertFalse(main.findViewById(R.id.profile_list).isShown());
        assertFalse(main.mainRb.isShown());
        assertFalse(main.loadingTextView.isShown());
        View logout = main.findViewById(R.id.account_logout);
        assertTrue(logout.isShown());
        assertTrue(logout.isFocused());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(main.isFinishing());
        assertNull(BSUser.authInfo);
    }

    /**
     * Network info is set to null before launch, so the no-network error shows and nothing loads.
     * Putting the saved info back lets the app load and hide the error without a new launch.
     */
    @Test
    public void noNetworkShowsErrorAndChecksAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        host.launch(SplashActivity.class, null);
        assertTrue(host.runUntil(() -> main() != null && text(main(), R.id.error_text).isShown(), 20000));
        assertEquals(main().getString(R.string.error_no_network), text(main(), R.id.error_text).getText().toString());
        assertFalse(TalvoLio.isDataLoaded);
        shadowOf(cm).setActiveNetworkInfo(network);
        assertTrue(host.runUntil(() -> TalvoLio.isDataLoaded, 20000));
        assertFalse(text(main(), R.id.error_text).isShown());
    }

    /**
     * After sign-in, the account answer is replaced with the file under stubs/backend. Five
     * minutes on the clock run the refresh, which is expected to show the expired page and queue
     * code 18 again.
     */
    @Test
    public void sessionRefreshTakesExpiredPath() throws Exception {
        activeAccount();
        TalvoLio main = startApp();
        assertTrue(TalvoLio.handler.hasMessages(18));
        write("account.json", new String(java.nio.file.Files.readAllBytes(new java.io.File("stubs/backend/account.json").toPath()), "UTF-8"));
        advance(5 * 60 * 1000);
        assertTrue(host.runUntil(() -> main.findViewById(R.id.expired_acc_message).isShown(), 20000));
        assertEquals(BsConf.MAIN_FRAGMENT_LOGIN, TalvoLio.mainVp.getCurrentItem());
        assertTrue(TalvoLio.handler.hasMessages(18));
    }

    /**
     * With account.json moved aside the sign-in fails and shows its error. Moving the file back
     * and advancing five minutes lets the refresh sign in and hide the error.
     */
    @Test
    public void failingSignInShowsErrorAndRefreshSignsIn() throws Exception {
        activeAccount();
        java.io.File account = new java.io.File(data, "account.json"), aside = new java.io.File(data, "aside");
        account.renameTo(aside);
        host.launch(SplashActivity.class, null);
        assertTrue(host.runUntil(() -> main() != null && text(main(), R.id.error_text).isShown(), 20000));
        assertEquals(main().getString(R.string.error_sign_in), text(main(), R.id.error_text).getText().toString());
        aside.renameTo(account);
        advance(5 * 60 * 1000);
        assertTrue(host.runUntil(() -> TalvoLio.isDataLoaded && !text(main(), R.id.error_text).isShown(), 20000));
    }

    /**
     * Host(false) is expected to refuse the VPN permission. No VPN then runs, the refusal toast
     * shows, and the splash stays without starting TalvoLio.
     */
    @Test
    public void refusedVpnPermissionKeepsSplash() {
        host = new Host(false);
        SplashActivity splash = host.launch(SplashActivity.class, null);
        // A condition that never holds makes runUntil just run the looper for 2000.
        host.runUntil(() -> false, 2000);
        assertFalse(API.checkVPNServiceRunning(splash));
        assertEquals(splash.getString(R.string.vpn_refused), ShadowToast.getTextOfLatestToast());
        assertNull(host.find(TalvoLio.class));
        assertFalse(splash.isFinishing());
    }

    /**
     * Once TalvoLio is up the splash is finishing. A state request is answered with vpn_running
     * set to true, and late LIBTV_CONNECTED and VPN_STARTED messages start no second activity.
     */
    @Test
    public void launchHappensOnceAndStateIsAnswered() {
        SplashActivity splash = host.launch(SplashActivity.class, null);
        // The handler is kept so the late messages can still be sent to the splash after it
        // finishes.
        android.os.Handler splashHandler = SplashActivity.handler;
        assertTrue(host.runUntil(() -> host.find(TalvoLio.class) != null, 20000));
        assertTrue(splash.isFinishing());
        boolean[] running = {false};
        splash.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                running[0] = intent.getBooleanExtra("vpn_running", false);
            }
        }, new android.content.IntentFilter(DNSVpnService.ACTION_SERVICE_CHANGE));
        splash.sendBroadcast(new Intent(DNSVpnService.ACTION_STATE_CHANGE));
        splashHandler.sendEmptyMessage(SplashActivity.LIBTV_CONNECTED);
        splashHandler.sendEmptyMessage(SplashActivity.VPN_STARTED);
        idle();
        assertTrue(running[0]);
        // No activity start is pending after the late messages.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
