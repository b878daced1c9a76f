package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;


import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Stand-in (stubs/) for the Android host under Robolectric: it starts the activities and services
 * the app asks for, answers the system's VPN permission dialog as the user would, and runs the
 * main looper (with its clock) while the app's worker threads talk to the backend.
 */
public final class Host {
    public final List<Activity> activities = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final boolean grantVpn;
    private Activity lastLaunched;

    /** grantVpn: what the user answers when the system asks for the VPN permission. */
    public Host(boolean grantVpn) {
        this.grantVpn = grantVpn;
        // a TV has a remote, no touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    public <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // Earlier activities stay resumed; Android would pause and stop them when a new one
        // starts.
        T started = Robolectric.buildActivity(activity, intent).setup().windowFocusChanged(true).get();
        activities.add(started);
        lastLaunched = started;
        return started;
    }

    /** The newest running activity of that class, or null. */
    public <T extends Activity> T find(Class<T> activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activity.isInstance(activities.get(i)) && !activities.get(i).isFinishing()) {
                return activity.cast(activities.get(i));
            }
        }
        return null;
    }

    /** Starts what was asked for since the last call. */
    @SuppressWarnings("unchecked")
    public void pump() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (name.startsWith("org.talvolio.")) {
                try {
                    launch((Class<Activity>) Class.forName(name), i);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (lastLaunched != null) {
                // the system's VPN permission dialog: the user's answer
                if (grantVpn) {
                    ShadowVpnService.setPrepareResult(null);
                }
                // Any other activity is answered as the VPN dialog; Android would show it.
                shadowOf(lastLaunched).receiveResult(i, grantVpn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(cls);
                if (controller == null) {
                    controller = Robolectric.buildService(cls, i).create();
                    services.put(cls, controller);
                }
                // startId is always 1; Android gives each start a new, increasing id.
                controller.withIntent(i).startCommand(0, 1);
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    controller.destroy();
                    services.remove(cls);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the host (main looper, its clock at 10x, the app's requests) until done holds; false on timeout. */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
