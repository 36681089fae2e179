/*
 * Reads the glog_appid manifest meta-data through the gameplus manifest helper.
 */
package com.tellanix.glog.util;

import android.content.Context;

import com.galmera.gameplus.utils.ManifestUtil;

public class Utils {

    /** The manifest's glog_appid meta-data. */
    public static String getAppIdFromMetaData(Context context) {
        return ManifestUtil.getMetaData(context, "glog_appid");
    }
}
