/*
 * Helpers that upper-case a string's first character and read and write boolean flags in the app's
 * private preferences file.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small helpers: text capitalization and boolean preferences.
 */
public class Utils {

    private static final String PREFERENCES = "Fan10Preferences";

    /**
     * Upper-cases the first letter.
     */
    public static String Capitalize(String text) {
        // Null and empty text are returned as given, so substring never runs on an empty string.
        if (text == null || text.isEmpty()) {
            return text;
        }
        // toUpperCase uses the default locale and only the first char changes: "fan10" becomes
        // "Fan10", and the rest keeps its case.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * False when the key was never saved.
     */
    public static boolean getInPreferenceBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveInPreferenceBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.putBoolean(key, value);
        editor.commit();
    }
}
