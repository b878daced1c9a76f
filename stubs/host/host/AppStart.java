package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.talvolio.android.SplashActivity;
import org.talvolio.android.TalvoLio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (stubs/, not a test): starts the backend stand-in on the shipped
 * data, launches SplashActivity with Robolectric as the host, grants the VPN permission as the
 * user would, runs until the main screen shows, prints what it shows and writes a screenshot to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(new File(System.getProperty("backend.data", "stubs/backend")), 0);
        org.talvolio.android.Config.serverUrl = backend.url();
        try {
            Host host = new Host(true);
            // Launched with no intent, so SplashActivity sees none of the MAIN action and LAUNCHER
            // category that a device's launcher sends.
            host.launch(SplashActivity.class, null);
            if (!host.runUntil(() -> host.find(TalvoLio.class) != null && TalvoLio.isDataLoaded, 60000)) {
                throw new AssertionError("The main screen did not show");
            }
            host.runUntil(() -> false, 1000);
            View root = host.find(TalvoLio.class).getWindow().getDecorView();
            System.out.println("== main screen ==");
            print(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isFocused() ? "[focused] " : "") + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
