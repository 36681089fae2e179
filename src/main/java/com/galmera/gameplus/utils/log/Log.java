/*
 * Sends each log line to every registered ConsoleAdapter, which applies its own priority
 * threshold; with no adapters, nothing is printed.
 */
package com.galmera.gameplus.utils.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's log: each line goes to every adapter added, one adapter a level.
 */
public class Log {
    public static boolean isDebug = false;

    private static final Map<Integer, ConsoleAdapter> ADAPTERS = new ConcurrentHashMap<>();

    public static void addAdapter(ConsoleAdapter adapter) {
        // Keyed by level, so a second adapter with the same level replaces the first.
        ADAPTERS.put(adapter.level, adapter);
    }

    /** Only while isDebug. */
    public static void debug(String tag, String message) {
        if (isDebug) {
            // DEBUG is 3, so an adapter at INFO (4) drops these lines even while isDebug holds.
            print(android.util.Log.DEBUG, tag, message);
        }
    }

    public static void info(String tag, String message) {
        print(android.util.Log.INFO, tag, message);
    }

    public static void error(String tag, String message) {
        print(android.util.Log.ERROR, tag, message);
    }

    private static void print(int priority, String tag, String message) {
        for (ConsoleAdapter adapter : ADAPTERS.values()) {
            adapter.print(priority, tag, message);
        }
    }
}
