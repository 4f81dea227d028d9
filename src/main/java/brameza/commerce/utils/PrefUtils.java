/*
 * Thin wrappers over the app's default SharedPreferences, resolved through the application Context
 * on every call, so they work only after the application's onCreate has run.
 */
package brameza.commerce.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import brameza.commerce.application.XuePayApplication;

/**
 * SharedPreferences 工具
 */
public class PrefUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(XuePayApplication.getContext());
    }

    public static String get(String key) {
        // Missing keys read as "", which callers treat as not set.
        return get(key, "");
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so an immediate get
        // already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
