/*
 * Drives playback in the main activity by posting numbered messages to the static
 * TalvoLio.handler, then asserting on the two players, the menu frame and the overlays. The send
 * helper builds each message, and play signs in, requests a url with code 80 and runs queued work
 * before a test goes on. Messages are only queued, so each check that depends on one comes after
 * idle or advance. SYS_PLAYER, EXO_PLAYER, SP_PLAYER and isDataLoaded are static on TalvoLio, so a
 * value set in one step carries into the next.
 */
package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.studio.horizonbeta.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PlaybackTest extends AppTestBase {
    /**
     * Builds a message with the given code for TalvoLio.handler. When key is null the message has
     * no data; otherwise it carries a Bundle with the single string entry key=value, and value may
     * be null. The message is only queued, so callers must run the looper before checking its
     * effect.
     */
    private static void send(int what, String key, String value) {
        Message msg = TalvoLio.handler.obtainMessage(what);
        if (key != null) {
            Bundle data = new Bundle();
            data.putString(key, value);
            msg.setData(data);
        }
        msg.sendToTarget();
    }

    /**
     * Signs in, asks the handler to play the url with code 80 and a "url" entry, then runs queued
     * work, so the returned activity is already playing.
     */
    private TalvoLio play(String url) throws Exception {
        TalvoLio main = startSignedIn();
        send(80, "url", url);
        idle();
        return main;
    }

    /**
     * Follows one playback from start to switch. While playing, the menu frame is hidden and the
     * info overlay shows without the progress bar. The overlay goes after 6000 ms, a first BACK
     * shows the menu, a second BACK stops the player, and code 81 with "videoPath" switches to a
     * new stream.
     */
    @Test
    public void playShowsInfoThenStopRestoresMenu() throws Exception {
        TalvoLio main = play("http://localhost/a.mp4");
        assertTrue(TalvoLio.SYS_PLAYER.isPlaying());
        assertEquals(View.INVISIBLE, main.rootFrameLayout.getVisibility());
        assertTrue(main.findViewById(R.id.info_overlay).isShown());
        assertFalse(main.findViewById(R.id.progress_bar).isShown());
        // The test expects the info overlay to hide itself within 6000 ms of clock time.
        advance(6000);
        assertFalse(main.findViewById(R.id.info_overlay).isShown());
        // The first BACK only brings the menu back; playback goes on, as the next assertion shows.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, main.rootFrameLayout.getVisibility());
        assertTrue(TalvoLio.SYS_PLAYER.isPlaying());
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(TalvoLio.SYS_PLAYER.isPlaying());
        assertEquals(View.VISIBLE, main.rootFrameLayout.getVisibility());
        send(81, "videoPath", "http://localhost/b.mp4");
        idle();
        assertEquals("http://localhost/b.mp4", main.videoPath);
        assertTrue(TalvoLio.SYS_PLAYER.isPlaying());
        // before a full load the menu stays hidden on stop
        TalvoLio.isDataLoaded = false;
        // The menu is hidden first, so the check after stop shows it was not made visible again.
        main.toggleMenuVisibility(false);
        send(SopHandler.EVENT_STOP_PLAYER, null, null);
        idle();
        assertEquals(View.INVISIBLE, main.rootFrameLayout.getVisibility());
    }

    /**
     * Seek keys and code 93 move the position relative to where it is. The test expects it never
     * to go below zero, on the system player and, with SP_PLAYER set to 1, on EXO_PLAYER.
     */
    @Test
    public void seekIsRelativeAndClampedOnBothPlayers() throws Exception {
        TalvoLio main = play("http://localhost/a.mp4");
        // Pausing keeps the position fixed, so the value set on the shadow is where the seek
        // starts from.
        TalvoLio.SYS_PLAYER.pause();
        shadowOf(TalvoLio.SYS_PLAYER).setCurrentPosition(5000);
        main.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        // Fast forward is applied after a delay. Starting at 5000 ms, the test expects 15000 after
        // 600 ms, so one press adds 10000 ms here, and seekPending is back to 0 once applied.
        advance(600);
        assertEquals(15000, TalvoLio.SYS_PLAYER.getCurrentPosition());
        assertEquals(0, main.seekPending);
        // Code 93 is posted first with no arguments, then with -60 in arg1; the test expects the
        // position to end at 0 rather than negative.
        send(93, null, null);
        TalvoLio.handler.sendMessage(TalvoLio.handler.obtainMessage(93, -60, 0));
        idle();
        assertEquals(0, TalvoLio.SYS_PLAYER.getCurrentPosition());
        // Player 1 sends seeks to EXO_PLAYER. Starting from 3000, the offsets +10 and then -20 are
        // expected to leave it at 0.
        TalvoLio.SP_PLAYER = 1;
        TalvoLio.EXO_PLAYER.seekTo(0, 3000);
        TalvoLio.handler.sendMessage(TalvoLio.handler.obtainMessage(93, 10, 0));
        TalvoLio.handler.sendMessage(TalvoLio.handler.obtainMessage(93, -20, 0));
        idle();
        assertEquals(0, TalvoLio.EXO_PLAYER.getCurrentPosition());
    }

    /**
     * Buffering updates are fed straight into the listener the app set on the system player, read
     * by reflection from MediaPlayer's mOnBufferingUpdateListener field.
     */
    @Test
    public void bufferingShowsLevelAndRate() throws Exception {
        TalvoLio main = play("http://localhost/a.mp4");
        MediaPlayer.OnBufferingUpdateListener listener = ReflectionHelpers.getField(TalvoLio.SYS_PLAYER, "mOnBufferingUpdateListener");
        // At 42 percent, the duration text reads "42/100", the seek bar shows 42 and the rate text
        // ends in B/s.
        listener.onBufferingUpdate(TalvoLio.SYS_PLAYER, 42);
        idle();
        assertEquals("42/100", main.playerDurationTime.getText().toString());
        assertEquals(42, main.playerSeekbar.getProgress());
        assertTrue(((TextView) main.findViewById(R.id.rate_text)).getText().toString().endsWith("B/s"));
    }

    /**
     * After a reset, code 201 restarts the player only once a grace time counted from
     * systemStartTimeVod has passed. The PiP toggle pauses and resumes playback, and code 201 does
     * not undo a pause made by the user.
     */
    @Test
    public void checkRestartsAfterGraceAndPipToggles() throws Exception {
        TalvoLio main = play("http://localhost/a.mp4");
        send(84, null, null);
        idle();
        // Reset stops the player, so whether code 201 starts it again can be seen from isPlaying.
        TalvoLio.SYS_PLAYER.reset();
        send(201, null, null);
        idle();
        assertFalse("within the grace time", TalvoLio.SYS_PLAYER.isPlaying());
        // Setting the start time to now and advancing 5000 ms lets the grace time pass, after
        // which playback is expected to restart.
        main.systemStartTimeVod = System.nanoTime();
        advance(5000);
        assertTrue(TalvoLio.SYS_PLAYER.isPlaying());
        // onUserLeaveHint is not public, so it is called by reflection; the test expects it to
        // enter picture-in-picture.
        ReflectionHelpers.callInstanceMethod(main, "onUserLeaveHint");
        assertTrue(main.isInPictureInPictureMode());
        send(SopHandler.TOGGLE_PIP_PLAYER, null, null);
        idle();
        assertFalse(TalvoLio.SYS_PLAYER.isPlaying());
        // After a toggle pause, code 201 leaves the player stopped.
        send(201, null, null);
        idle();
        assertFalse("paused by the user", TalvoLio.SYS_PLAYER.isPlaying());
        send(SopHandler.TOGGLE_PIP_PLAYER, null, null);
        idle();
        assertTrue(TalvoLio.SYS_PLAYER.isPlaying());
    }

    /**
     * Code 75 clears videoPath and shows the menu. The app is then expected to load its data again
     * within the 20000 limit given to runUntil.
     */
    @Test
    public void networkLossStopsAndChecksAgain() throws Exception {
        TalvoLio main = play("http://localhost/a.mp4");
        send(75, null, null);
        idle();
        assertNull(main.videoPath);
        assertEquals(View.VISIBLE, main.rootFrameLayout.getVisibility());
        assertTrue(host.runUntil(() -> TalvoLio.isDataLoaded, 20000));
    }

    /**
     * Checks the overlay and message codes. 271 with "text" shows a subtitle and 270 hides it,
     * while 291 hides the watermark and 290 shows it. 250 shows a toast, and 99 with arg1 set to 1
     * sets the no-network error text.
     */
    @Test
    public void overlaysAndMessages() throws Exception {
        TalvoLio main = startSignedIn();
        TextView subtitle = main.findViewById(R.id.subtitle_text);
        send(271, "text", "Hello");
        idle();
        assertEquals("Hello", subtitle.getText().toString());
        assertTrue(subtitle.isShown());
        send(270, null, null);
        send(291, null, null);
        idle();
        assertFalse(subtitle.isShown());
        assertEquals(View.GONE, main.watermark.getVisibility());
        send(290, null, null);
        send(250, "text", "");
        idle();
        assertEquals(View.VISIBLE, main.watermark.getVisibility());
        // An empty text shows no toast.
        assertNull(ShadowToast.getLatestToast());
        send(250, "text", "hi");
        idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // A message with no data still shows a toast, which takes the count from 1 to 2.
        send(250, null, null);
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        TalvoLio.handler.sendMessage(TalvoLio.handler.obtainMessage(99, 1, 0));
        idle();
        assertEquals(main.getString(R.string.error_no_network), ((TextView) main.findViewById(R.id.error_text)).getText().toString());
    }

    @Test
    public void menuMessagesFocusAndShowPages() throws Exception {
        TalvoLio main = startSignedIn();
        // Pairs of a message code and the menu button that code must focus.
        int[][] buttons = {{105, R.id.rb_vod}, {111, R.id.rb_live}, {113, R.id.rb_settings}, {114, R.id.rb_dashboard}, {106, R.id.rb_apps}};
        for (int[] b : buttons) {
            send(b[0], null, null);
            idle();
            assertTrue(main.findViewById(b[1]).isFocused());
        }
        // Besides focusing the settings button, code 113 is expected to show page 4.
        send(113, null, null);
        idle();
        assertEquals(4, TalvoLio.mainVp.getCurrentItem());
        main.toggleUserDialog(true);
        // Code 100 hides the menu frame and closes the open user dialog.
        send(100, null, null);
        idle();
        assertEquals(View.INVISIBLE, main.rootFrameLayout.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Codes 101, profile selection and 115 are queued together; after they run, the
        // create-profile card has focus.
        send(101, null, null);
        send(SopHandler.GOTO_PROFILE_SELECTION, null, null);
        send(115, null, null);
        idle();
        assertTrue(main.findViewById(R.id.create_profile_card).isFocused());
        // A profile update returns to the dashboard with its menu button focused and the profile
        // name shown in the menu.
        send(SopHandler.PROFILE_UPDATED, null, null);
        idle();
        assertEquals(View.VISIBLE, main.rootFrameLayout.getVisibility());
        assertEquals(BsConf.MAIN_FRAGMENT_DASHBOARD, TalvoLio.mainVp.getCurrentItem());
        assertTrue(main.rbDashboard.isFocused());
        assertEquals("Ann", ((TextView) main.findViewById(R.id.menu_profile_name)).getText().toString());
    }

    /**
     * A play request posted before data has loaded is held and only runs once loading ends; code
     * 9999 then releases both players.
     */
    @Test
    public void pendingPlayRunsAfterLoadAndQuitReleases() throws Exception {
        activeAccount();
        host.launch(SplashActivity.class, null);
        // Waits until the handler exists and the splash has launched the main activity.
        assertTrue(host.runUntil(() -> TalvoLio.handler != null && host.find(TalvoLio.class) != null, 20000));
        TalvoLio main = host.find(TalvoLio.class);
        send(80, "url", "http://localhost/early.mp4");
        idle();
        // Loading is still under way, so videoPath stays null right after the request.
        assertNull(main.videoPath);
        assertTrue(host.runUntil(() -> main.videoPath != null, 20000));
        assertEquals("http://localhost/early.mp4", main.videoPath);
        send(9999, null, null);
        idle();
        assertFalse(TalvoLio.EXO_PLAYER.isPlaying());
        // The shadow reports the system player in its END state, which MediaPlayer enters after
        // release().
        assertEquals("END", shadowOf(TalvoLio.SYS_PLAYER).getState().name());
    }
}
