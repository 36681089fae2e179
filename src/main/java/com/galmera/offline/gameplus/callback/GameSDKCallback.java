/*
 * Receives each offline SDK call's result as a code, a message and string data.
 */
package com.galmera.offline.gameplus.callback;

import java.util.Map;

public interface GameSDKCallback {
    void callback(int code, String msg, Map<String, String> data);
}
