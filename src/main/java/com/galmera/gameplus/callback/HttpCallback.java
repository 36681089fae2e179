package com.galmera.gameplus.callback;

import java.util.Map;

/**
 * A server answer: its code and message, and its top-level values as strings (a nested object as
 * JSON text). The map is never null.
 */
public interface HttpCallback {
    void callback(int code, String msg, Map<?, ?> map);
}
