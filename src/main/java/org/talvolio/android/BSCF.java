/*
 * Keeps the installed package's version name and code in static fields, filled by init. Before
 * init runs they stay empty and 0.
 */
package org.talvolio.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's version, read from the package info at start. */
public class BSCF {
    public static String appVersionName = "";
    public static int appVersionCode = 0;

    static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = info.versionName;
            appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so a failure is raised as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
