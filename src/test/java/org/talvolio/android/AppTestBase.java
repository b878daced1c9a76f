/*
 * Base for Robolectric tests run on a 960 by 540 dp landscape screen. Before each test it copies
 * the stub files into a temporary folder, starts a BackendServer on that copy, points Config at it
 * and resets the app statics listed below, because statics otherwise carry over between tests in
 * one JVM. Helpers then edit backend files, launch the splash screen and wait for the loaded main
 * screen, send remote keys through the window and step the main looper. The backend is stopped
 * after every test.
 */
package org.talvolio.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.talvolio.android.backend.BSChannel;
import org.talvolio.android.backend.BSHistory;
import org.talvolio.android.backend.BSProfile;
import org.talvolio.android.backend.BSUpdate;
import org.talvolio.android.backend.BSUser;
import org.talvolio.android.backend.BSVodChannel;
import org.talvolio.android.dnschanger.DNSVpnService;
import org.talvolio.android.utils.CustomQueue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;

import host.BackendServer;
import host.Host;

/** Each test: its own copy of the shipped backend data, the backend stand-in on it, fresh app statics. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land")
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File data;
    protected BackendServer backend;
    protected Host host;

    @Before
    public void startBackend() throws Exception {
        // Working on a copy keeps write and activeAccount from changing the shared stub files.
        // TemporaryFolder removes the copy after the test.
        data = tmp.newFolder("backend");
        for (File f : new File("stubs/backend").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        backend = new BackendServer(data, 0);
        // Must be set before the app is launched so every request the app builds goes to this
        // test's backend.
        Config.serverUrl = backend.url();
        Config.enableVodFragment = true;
        Config.defaultFragment = BsConf.MAIN_FRAGMENT_DASHBOARD;
        TalvoLio.isDataLoaded = false;
        TalvoLio.epgLoaded = false;
        TalvoLio.isUpdating = false;
        // Process-wide statics: without these resets, data loaded by one test would carry into the
        // next.
        BSUser.authInfo = null;
        BSChannel.channelListBySID = null;
        BSChannel.channelListByID = null;
        BSChannel.channelGroups = new LinkedHashMap<>();
        BSVodChannel.vodGroups = new LinkedHashMap<>();
        BSHistory.liveHistory = new CustomQueue<>(100);
        BSHistory.vodHistory = new CustomQueue<>(1000);
        BSUpdate.updateInfo = null;
        // The field is private, so reflection clears it. checkVPNServiceRunning then reports false
        // at the start of each test.
        java.lang.reflect.Field running = DNSVpnService.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(null, false);
        // Every media source reports a duration of 600000 ms and no preparation delay, so players
        // can prepare without real streams.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        host = new Host(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Writes a file of this test's backend data. */
    protected void write(String name, String json) throws Exception {
        Files.write(new File(data, name).toPath(), json.getBytes("UTF-8"));
    }

    protected void activeAccount() throws Exception {
        // Turns the quoted expired status into active in the copied account file. It has to run
        // before the app loads the account.
        write("account.json", new String(Files.readAllBytes(new File(data, "account.json").toPath()), "UTF-8")
                .replace("\"expired\"", "\"active\""));
    }

    /** An active account with an active profile: the main screen opens on the dashboard. */
    protected TalvoLio startSignedIn() throws Exception {
        activeAccount();
        BSProfile.getInstance().createProfile("Ann", null, false, 1);
        return startApp();
    }

    /** Splash to the main screen, the user granting the VPN permission. */
    protected TalvoLio startApp() {
        host.launch(SplashActivity.class, null);
        // runUntil is given a limit of 30000. If the main screen has not appeared with its data
        // loaded by then, the test fails with an AssertionError.
        if (!host.runUntil(() -> host.find(TalvoLio.class) != null && TalvoLio.isDataLoaded, 30000)) {
            throw new AssertionError("the main screen did not show");
        }
        return host.find(TalvoLio.class);
    }

    protected TalvoLio main() {
        return host.find(TalvoLio.class);
    }

    /** Keys of the remote, through the window: keys that nothing takes move the focus. */
    protected void press(int... codes) {
        View root = main().getWindow().getDecorView();
        for (int code : codes) {
            // ACTION_DOWN and ACTION_UP are consecutive constants, so each code sends one press
            // and one release. Idling after each lets posted work run before the next event.
            for (int action = KeyEvent.ACTION_DOWN; action <= KeyEvent.ACTION_UP; action++) {
                long t = SystemClock.uptimeMillis();
                // Sent through the view root's dispatchInputEvent, reached by reflection, so the
                // event takes the window's full input path, including focus moves. Calling
                // onKeyDown directly would skip that path.
                ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "dispatchInputEvent", ReflectionHelpers.ClassParameter.from(InputEvent.class,
                        new KeyEvent(t, t, action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD)));
                idle();
            }
            // Draws the whole window into a throwaway bitmap after each key so a draw pass runs
            // before the next one.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Runs the main looper's clock on by ms. */
    protected void advance(long ms) {
        // idleFor runs every task that falls due within that span on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
