package org.talvolio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.talvolio.android.utils.Utils;

/** After the device boots, starts the app when auto-start is on. */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Off unless saved on, since Config.defaultAutoStart is false. NEW_TASK is needed to start
        // an activity from a receiver's context.
        if (Utils.getBooleanValue(BsConf.SP_IS_AUTO_START, Config.defaultAutoStart)) {
            context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
