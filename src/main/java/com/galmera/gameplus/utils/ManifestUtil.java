package com.galmera.gameplus.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class ManifestUtil {
    public static final String CHANNEL = "channel";
    public static final String SUPER_CHANNEL = "super_channel";

    private static Context context;

    /** Keeps the context that the no-argument getters read. */
    public static void init(Context appContext) {
        context = appContext;
    }

    /** The meta-data value as text, or null when the manifest has none under that name. */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A numeric value comes back as a number, so it is read as an object.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMarketCode(Context context) {
        return getMetaData(context, CHANNEL);
    }

    public static String getApplicationChannel() {
        return getMetaData(context, CHANNEL);
    }

    public static String getApplicationSuperChannel() {
        return getMetaData(context, SUPER_CHANNEL);
    }
}
