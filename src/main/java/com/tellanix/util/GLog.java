/*
 * Passes the tag and message unchanged to Android's Log at verbose, debug or warning level.
 */
package com.tellanix.util;

import android.util.Log;

/** The log of the report libraries. */
public class GLog {

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
