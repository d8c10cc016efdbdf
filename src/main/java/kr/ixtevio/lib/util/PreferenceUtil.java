/*
 * Reads and writes strings in the app's default preferences; each getInstance call builds a new
 * wrapper, but all of them share one preferences file.
 */
package kr.ixtevio.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences (the framework keeps one per file).
 */
public class PreferenceUtil {
    protected final SharedPreferences preferences;

    protected PreferenceUtil(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PreferenceUtil getInstance(Context context) {
        return new PreferenceUtil(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply saves to disk in the background, and a read right after already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }
}
