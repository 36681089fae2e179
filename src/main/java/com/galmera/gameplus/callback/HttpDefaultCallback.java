package com.galmera.gameplus.callback;

/**
 * A server answer read into a response object; the object is null when the request failed.
 */
public interface HttpDefaultCallback<T> {
    void callback(int code, String msg, T data);
}
