/*
 * Gives static access to one SharedPreferences file, chosen by the latest getInstance call.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具，getInstance 打开指定名字的存储，之后的静态读写都作用于它
 */
public class PrefUtil {

    private static PrefUtil sInstance;

    private static SharedPreferences sPreferences;

    private PrefUtil() {
    }

    public static PrefUtil getInstance(Context context, String name) {
        if (sInstance == null) {
            sInstance = new PrefUtil();
        }
        // Runs on every call, so the last name passed wins for all static reads and writes; those
        // calls fail until this has run once.
        sPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sInstance;
    }

    public static String getString(String key) {
        // A missing key reads as an empty string here, or as 0 for longs.
        return sPreferences.getString(key, "");
    }

    public static long getLong(String key) {
        return sPreferences.getLong(key, 0);
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        sPreferences.edit().putLong(key, value).apply();
    }
}
