/*
 * Wraps one SharedPreferences file named local_store with static getters and setters for strings,
 * booleans and byte arrays. Bytes are stored as Base64 text without line breaks, so a key written
 * by putBytes must be read back with getBytes.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import base.app.AppContext;

/**
 * The app's persistent key-value store, kept in the application's SharedPreferences.
 */
public final class LocalStore {
    private static SharedPreferences prefs() {
        // Looked up on every call, so AppContext.get() must return a context before first use.
        return AppContext.get().getSharedPreferences("local_store", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * @return the stored bytes, or defaultValue when the key was never written
     */
    public static byte[] getBytes(String key, byte[] defaultValue) {
        String value = prefs().getString(key, null);
        return value == null ? defaultValue : Base64.decode(value, Base64.NO_WRAP);
    }

    public static void putBytes(String key, byte[] value) {
        prefs().edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }
}
