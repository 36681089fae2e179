/*
 * Sends TellaNix events carrying the app id and the last reported user and guest type. While
 * isLogin holds, it also keeps one repeating online report on the main looper.
 */
package com.galmera.gameplus.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tellanix.TellaNix;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's TellaNix events: launch, login, logout, and an online event at an interval while the
 * user is logged in.
 */
public class DataReport {
    /**
     * Read at each tick: false ends the chain at its next tick rather than cancelling it at once.
     */
    public static boolean isLogin = false;

    /**
     * 5 × 60 × 1000 = 300000 ms between online reports.
     */
    static final long ONLINE_INTERVAL_MS = 5 * 60 * 1000;

    private static String appId = "";
    private static String userId;
    private static String guestType;
    private static Handler handler;
    private static Runnable onlineReport;

    public static void setAppId(String id) {
        appId = id;
    }

    /** A null user reports the launch, a user its login. */
    public static void tellanix(Activity activity, String userId, String guestType) {
        // The user and guest type stay for every later event, logout included, until the next
        // call.
        DataReport.userId = userId;
        DataReport.guestType = guestType;
        report(activity, userId == null ? "launch" : "login");
    }

    public static void scheduleTellanix(final Activity activity) {
        // Cancelling first keeps a single chain running; the first online report comes one
        // interval after scheduling, not at once.
        cancelTellanix(activity);
        handler = new Handler(Looper.getMainLooper());
        onlineReport = new Runnable() {
            @Override
            public void run() {
                if (isLogin) {
                    report(activity, "online");
                    handler.postDelayed(this, ONLINE_INTERVAL_MS);
                }
            }
        };
        handler.postDelayed(onlineReport, ONLINE_INTERVAL_MS);
    }

    public static void cancelTellanix(Activity activity) {
        if (onlineReport != null) {
            // handler is set whenever onlineReport is, since scheduleTellanix assigns it first.
            handler.removeCallbacks(onlineReport);
            onlineReport = null;
        }
    }

    public static void logOut(Activity activity) {
        report(activity, "logout");
    }

    private static void report(Context context, String eventId) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userId", userId == null ? "" : userId);
        params.put("guestType", guestType == null ? "" : guestType);
        TellaNix.onEvent(context, eventId, params);
    }
}
