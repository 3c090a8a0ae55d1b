/*
 * A static front for one private SharedPreferences file named after the package. Getters fall back
 * to a default, and each put applies a single-key edit. sPrefs is shared by all calls and is set
 * only by initPrefs.
 */
package com.talritro.zf.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. initPrefs must run before any other call.
 */
public class Prefs {
    /**
     * Null until initPrefs runs, so any getter or put before that throws a NullPointerException.
     */
    private static SharedPreferences sPrefs;

    public static void initPrefs(Context context) {
        sPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * A key that was never written yields "".
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    /**
     * apply makes the value visible to later gets at once and writes the file in the background,
     * so a put followed by a get on the same path sees the new value.
     */
    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        sPrefs.edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void remove(String key) {
        sPrefs.edit().remove(key).apply();
    }
}
