package org.talvolio.android;

import android.app.Application;

import org.talvolio.android.utils.Utils;

import tvcore.TvCore;

public class SopApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Utils is set up before anything that reads preferences through it, such as
        // BootReceiver's auto-start check.
        Utils.init(this);
        BSCF.init(this);
    }

    /** Starts the TV core; once connected the splash is told, if it is still there. */
    public static void initLibTv() {
        TvCore.start(() -> {
            if (SplashActivity.handler != null) {
                SplashActivity.handler.sendEmptyMessage(SplashActivity.LIBTV_CONNECTED);
            }
        });
    }
}
