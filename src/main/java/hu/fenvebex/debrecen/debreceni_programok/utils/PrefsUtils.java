/*
 * Every read and write opens the same private preferences file by name, so values written through
 * one setter are seen by the matching getter from any Context of the app.
 */
package hu.fenvebex.debrecen.debreceni_programok.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's single SharedPreferences file. The getters never return null:
 * an absent string is "", an absent long 0 and an absent boolean false.
 */
public class PrefsUtils {

    /**
     * Renaming this file name orphans all values stored under the old name.
     */
    private static final String PREFS_NAME = "debrecen_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSingleString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void setSingleString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes the file in the background, so a
        // get right after sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static long getSingleLong(Context context, String key) {
        // Reading a key that was stored with another type throws ClassCastException rather than
        // returning the default.
        return getPrefs(context).getLong(key, 0);
    }

    public static void setSingleLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getSingleBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setSingleBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
