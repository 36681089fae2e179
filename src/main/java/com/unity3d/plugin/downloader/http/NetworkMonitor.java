package com.unity3d.plugin.downloader.http;

import android.util.Log;

/**
 * Logs the downloader's requests under a tag at a level, while that tag logs at that level.
 */
public class NetworkMonitor {
    private final String tag;
    private final int level;

    public NetworkMonitor(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }

    static boolean isLoggable(NetworkMonitor monitor) {
        return Log.isLoggable(monitor.tag, monitor.level);
    }

    static void log(NetworkMonitor monitor, String text) {
        Log.println(monitor.level, monitor.tag, text);
    }
}
