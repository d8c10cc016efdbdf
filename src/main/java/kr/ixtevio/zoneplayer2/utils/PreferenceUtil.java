package kr.ixtevio.zoneplayer2.utils;

import android.content.Context;

/**
 * The app's default SharedPreferences, with the boolean values the app also keeps there.
 */
public class PreferenceUtil extends kr.ixtevio.lib.util.PreferenceUtil {
    private PreferenceUtil(Context context) {
        super(context);
    }

    /**
     * Each call makes a new wrapper. Values are shared through the preferences store, not through
     * the object.
     */
    public static PreferenceUtil getInstance(Context context) {
        return new PreferenceUtil(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk asynchronously, but a read right after on the same preferences
        // already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
