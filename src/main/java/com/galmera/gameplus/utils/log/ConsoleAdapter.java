package com.galmera.gameplus.utils.log;

/**
 * Writes the SDK's log lines of at least the given priority (0: all) to the Android log.
 */
public class ConsoleAdapter {
    final int level;

    public ConsoleAdapter(int level) {
        this.level = level;
    }

    void print(int priority, String tag, String message) {
        if (priority >= level) {
            android.util.Log.println(priority, tag, message);
        }
    }
}
