/*
 * Reads and writes one boolean flag at a time, by key, in the default shared preferences of the
 * given context. Every caller therefore shares one store.
 */
package com.talridex.videotomp3;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean flags kept in the app's default shared preferences.
 */
public class PreferencesUtils {

    public static boolean readPreferences(Context context, String key, boolean defaultValue) {
        // A key never stored gives defaultValue. A key stored with another type makes getBoolean
        // throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void savePreferences(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
