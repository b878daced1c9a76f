/*
 * Static preference storage in the private "settings" SharedPreferences, plus DELTA_TIME for a
 * clock offset and a byte-rate formatter. init must be called before any getter or setter.
 */
package org.talvolio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/** Preferences and formatting. */
public class Utils {
    /** Server clock minus local clock, in milliseconds. */
    public static long DELTA_TIME = 0;
    /**
     * Null until init runs. Every accessor below dereferences it.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void setBooleanValue(String key, boolean value) {
        // apply writes to disk in the background. The new value is readable from prefs right after
        // the call.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static int getIntegerValue(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void setIntegerValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static String getStringValue(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void setStringValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Uses 1024-based units with one decimal. Locale.US keeps the decimal point a dot on every
     * device.
     */
    public static String formatBandwidth(long bytesPerSecond) {
        // Example: 1023 gives "1023 B/s", 1536 gives "1.5 KB/s" and 1048576 gives "1.0 MB/s".
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " B/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024f);
        }
        return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024f * 1024f));
    }
}
