/*
 * Receives a sign-in's code, message and user fields as strings.
 */
package com.galmera.gameplus.callback;

import java.util.Map;

public interface LoginCallback {
    void callback(int code, String msg, Map<String, String> data);
}
