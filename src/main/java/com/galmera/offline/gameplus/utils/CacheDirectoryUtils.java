package com.galmera.offline.gameplus.utils;

import android.content.Context;

import java.io.File;

public class CacheDirectoryUtils {

    /** The named folder in the app's cache, made when missing. */
    public static File getCacheDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
