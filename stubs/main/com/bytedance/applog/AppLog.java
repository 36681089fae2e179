// Stand-in for the analytics SDK (not served by any registry): each call logs its name and
// arguments under the tag "AppLog" and does nothing else.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    public static final String TAG = "AppLog";

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init(" + config.appId + ", " + config.channel + ", " + config.enablePlay + ")");
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID(" + id + ")");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause()");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume()");
    }
}
