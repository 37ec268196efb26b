/*
 * Wraps one SharedPreferences file for string and boolean values. Each put opens its own editor
 * and saves it at once, so puts made in separate calls are never batched; reads fall back to the
 * default passed in.
 */
package org.tellevo.ads.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one SharedPreferences file. The last put argument picks commit() (true) or
 * apply() (false).
 */
public final class SPUtils {

    private final SharedPreferences preferences;

    private SPUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Each call builds a new wrapper around the preferences the Context returns for that name and
     * mode.
     */
    public static SPUtils getInstance(Context context, String name, int mode) {
        return new SPUtils(context.getSharedPreferences(name, mode));
    }

    public void put(String key, String value, boolean isCommit) {
        save(preferences.edit().putString(key, value), isCommit);
    }

    public void put(String key, boolean value, boolean isCommit) {
        save(preferences.edit().putBoolean(key, value), isCommit);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void clear() {
        // Clearing always uses apply(), whatever the puts used: memory is cleared at once and the
        // disk write happens in the background.
        preferences.edit().clear().apply();
    }

    /**
     * commit() writes on the calling thread and returns a success flag, which is not used here;
     * apply() updates memory at once and writes to disk asynchronously.
     */
    private static void save(SharedPreferences.Editor editor, boolean isCommit) {
        if (isCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
