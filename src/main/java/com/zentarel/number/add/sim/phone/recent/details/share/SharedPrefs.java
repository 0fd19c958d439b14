/*
 * Typed get and save helpers over one private SharedPreferences file, plus the key names used with
 * them. Missing keys read as "", 0 or false unless a default is passed.
 */
package com.zentarel.number.add.sim.phone.recent.details.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class SharedPrefs {

    public static final String COUNT = "COUNT";
    public static final String LAST_BACKUP = "LAST_BACKUP";
    public static final String AUTO_BACKUP = "AUTO_BACKUP";
    public static final String LAST_BACKUP_CALLS = "LAST_BACKUP_CALLS";

    private static SharedPreferences prefs(Context context) {
        // Every helper opens the same "contacts_backup" file, so all keys share one namespace.
        return context.getSharedPreferences("contacts_backup", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Returns "" rather than null for a key that was never saved.
        return prefs(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void save(Context context, String key, String value) {
        // apply writes to disk asynchronously, but a read right after it on the same preferences
        // already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void savePref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
