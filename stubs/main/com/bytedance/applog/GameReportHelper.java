// Stand-in for the analytics SDK's game events: each call logs its name and arguments under the
// tag "AppLog" and does nothing else.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        Log.i(AppLog.TAG, "onEventPurchase(" + type + ", " + name + ", " + id + ", " + num + ", "
                + channel + ", " + currency + ", " + success + ", " + amount + ")");
    }

    public static void onEventRegister(String method, boolean success) {
        Log.i(AppLog.TAG, "onEventRegister(" + method + ", " + success + ")");
    }

    public static void onEventCreateGameRole(String roleId) {
        Log.i(AppLog.TAG, "onEventCreateGameRole(" + roleId + ")");
    }

    public static void onEventUpdateLevel(int level) {
        Log.i(AppLog.TAG, "onEventUpdateLevel(" + level + ")");
    }
}
