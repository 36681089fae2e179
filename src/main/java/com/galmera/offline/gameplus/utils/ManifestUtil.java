/*
 * Adds the app's version code to the inherited manifest helpers, as decimal text read from the
 * package info of the app's own package, or "" when that package is not found.
 */
package com.galmera.offline.gameplus.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** The gameplus manifest reader, with the app's version code. */
public class ManifestUtil extends com.galmera.gameplus.utils.ManifestUtil {

    public static String getApkVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
