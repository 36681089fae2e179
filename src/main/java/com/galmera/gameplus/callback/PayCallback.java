/*
 * Receives an order request's code, message and flat data map.
 */
package com.galmera.gameplus.callback;

import java.util.Map;

public interface PayCallback {
    void callback(int code, String msg, Map<String, String> data);
}
