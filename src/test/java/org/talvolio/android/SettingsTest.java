/*
 * Checks the settings page: auto start after boot, D-pad focus, switching players while a channel
 * plays, clearing data and the update flow. start signs in and keeps the settings fragment's view
 * for lookups. checkUpdate clicks the update card, waits until TalvoLio.isUpdating is false and
 * returns the latest dialog. boot sends BOOT_COMPLETED to the application and returns the next
 * activity start it recorded, or null. Update tests set the server's answer by writing update.json
 * before calling checkUpdate.
 */
package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lzy.okgo.db.CacheManager;
import com.studio.horizonbeta.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.talvolio.android.backend.BSChannel;
import org.talvolio.android.backend.BSHistory;
import org.talvolio.android.utils.Utils;

import java.io.File;

public class SettingsTest extends AppTestBase {
    /**
     * Root view of the settings fragment, set by start and null before it runs.
     */
    private View settings;

    private TalvoLio start() throws Exception {
        TalvoLio main = startSignedIn();
        settings = main.settingsFragment.getView();
        return main;
    }

    /**
     * The result of runUntil is ignored, so a check still running after 10000 leaves the caller
     * with whichever dialog is the latest.
     */
    private Dialog checkUpdate() {
        settings.findViewById(R.id.update_card).performClick();
        host.runUntil(() -> !TalvoLio.isUpdating, 10000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call only sees starts made
     * since the call before.
     */
    private Intent boot() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Boot starts nothing until the auto-start card is clicked. After that the switch is on, the
     * flag is stored and a boot starts SplashActivity.
     */
    @Test
    public void autoStartIsStoredAndStartsAppAfterBoot() throws Exception {
        start();
        assertNull(boot());
        settings.findViewById(R.id.auto_start_card).performClick();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.auto_start_switch)).isChecked());
        assertTrue(Utils.getBooleanValue(BsConf.SP_IS_AUTO_START, false));
        assertEquals(SplashActivity.class.getName(), boot().getComponent().getClassName());
    }

    /**
     * Code 113 puts focus on the settings menu button. RIGHT moves into the page and RIGHT again
     * reaches the player card, LEFT goes back, and BACK returns focus to the menu button.
     */
    @Test
    public void keysMoveFocusAndBackGoesToMenu() throws Exception {
        TalvoLio main = start();
        View autoStart = settings.findViewById(R.id.auto_start_card);
        TalvoLio.handler.sendEmptyMessage(113);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(autoStart.isFocused());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(settings.findViewById(R.id.player_switch_card).isFocused());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(autoStart.isFocused());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(main.rbSettings.isFocused());
    }

    /**
     * Clicking the player card while a live channel plays stores player 1 and labels it Exo. The
     * same stream is expected to go on in EXO_PLAYER with the system player stopped.
     */
    @Test
    public void playerSwitchGoesOnInOtherPlayer() throws Exception {
        TalvoLio main = start();
        main.liveFragment.playLive(BSChannel.channelListByID.get("news1"));
        idle();
        settings.findViewById(R.id.player_switch_card).performClick();
        assertEquals(1, Utils.getIntegerValue(BsConf.SP_PLAYER, 0));
        assertEquals(main.getString(R.string.player_exo), ((TextView) settings.findViewById(R.id.player_text)).getText().toString());
        assertFalse(TalvoLio.SYS_PLAYER.isPlaying());
        assertTrue(TalvoLio.EXO_PLAYER.isPlaying());
        assertTrue(TalvoLio.EXO_PLAYER.getMediaUrl().endsWith("news1.m3u8"));
    }

    /**
     * Clearing data empties the live history, the HTTP cache and the recent channel group, then
     * shows the done toast.
     */
    @Test
    public void clearDataEmptiesCacheAndHistories() throws Exception {
        TalvoLio main = start();
        // A channel is played and a cache entry is put first, so there is data to clear.
        main.liveFragment.playLive(BSChannel.channelListByID.get("news1"));
        CacheManager.getInstance().put("x", "y");
        settings.findViewById(R.id.clear_data_card).performClick();
        idle();
        assertTrue(BSHistory.liveHistory.isEmpty());
        assertEquals(null, CacheManager.getInstance().get("x"));
        assertFalse(BSChannel.channelGroups.containsKey(BSChannel.RECENT_GROUP));
        assertEquals(main.getString(R.string.done), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The negative button downloads the offered 1.1.0. Once the dialog closes, an install intent
     * is expected with a content URI from the app's provider and the APK MIME type.
     */
    @Test
    public void updateIsDownloadedAndHandedToInstaller() throws Exception {
        start();
        Dialog dialog = checkUpdate();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("1.1.0\nFaster"));
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertTrue(host.runUntil(() -> !dialog.isShowing(), 10000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content://com.studio.horizonbeta.provider/updates/horizon-1.1.0.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateLaterForcedAndFailedDownload() throws Exception {
        start();
        // The positive button closes the dialog without updating.
        checkUpdate().findViewById(R.id.dialog_positive).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An incompatibleVersion of 1 makes the update forced, with the positive button gone.
        write("update.json", "{\"incompatibleVersion\":1,\"release\":{\"versionCode\":2,\"url\":\"missing.apk\"}}");
        Dialog forced = checkUpdate();
        assertEquals(View.GONE, forced.findViewById(R.id.dialog_positive).getVisibility());
        forced.onBackPressed();
        write("update.json", "{\"incompatibleVersion\":0,\"release\":{\"versionCode\":2,\"url\":\"missing.apk\"}}");
        Dialog failing = checkUpdate();
        assertTrue(failing.isShowing());
        failing.findViewById(R.id.dialog_negative).performClick();
        // While the download runs the positive button is not focusable. After the error toast it
        // is focusable again and the negative button is not.
        assertFalse(failing.findViewById(R.id.dialog_positive).isFocusable());
        assertTrue(host.runUntil(() -> "Download error, retry later!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(failing.findViewById(R.id.dialog_positive).isFocusable());
        assertFalse(failing.findViewById(R.id.dialog_negative).isFocusable());
    }

    /**
     * A release with versionCode 1 is not taken as newer, so the latest-version toast is shown.
     */
    @Test
    public void noNewerReleaseSaysLatest() throws Exception {
        start();
        write("update.json", "{\"release\":{\"versionCode\":1,\"url\":\"x.apk\"}}");
        checkUpdate();
        assertEquals(main().getString(R.string.latest_version_installed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * startApkInstall is private and is called by reflection. For a file in the cache directory no
     * provider URI can be made, and IllegalArgumentException is expected.
     */
    @Test(expected = IllegalArgumentException.class)
    public void fileOutsideProviderRootsIsRefused() throws Exception {
        start();
        ReflectionHelpers.callInstanceMethod(main().settingsFragment, "startApkInstall",
                ReflectionHelpers.ClassParameter.from(File.class, new File(main().getCacheDir(), "x.apk")));
    }
}
