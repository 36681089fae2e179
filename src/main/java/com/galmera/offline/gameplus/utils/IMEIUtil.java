package com.galmera.offline.gameplus.utils;

import android.content.Context;
import android.provider.Settings;

public class IMEIUtil {

    /** The device id that Android gives (Settings.Secure.ANDROID_ID), "" when there is none. */
    public static String getDeviceIdAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
