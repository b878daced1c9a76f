package tvcore;

import android.os.Handler;
import android.os.Looper;

/** Stand-in (stubs/) for the TV-core library: once started it reports connected on the main looper. */
public final class TvCore {
    public interface Listener {
        void onConnected();
    }

    public static void start(Listener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onConnected);
    }
}
