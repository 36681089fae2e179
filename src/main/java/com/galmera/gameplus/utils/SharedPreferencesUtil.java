/*
 * Writes boolean flags into the SDK's private preferences file, the one GamePlus also keeps
 * sdk_version in.
 */
package com.galmera.gameplus.utils;

import android.content.Context;

public class SharedPreferencesUtil {
    public static final String PREFS = "gl_sdk";

    public static void setSharedPreferences(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
