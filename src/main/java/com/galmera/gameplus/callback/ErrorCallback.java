/*
 * Receives a server request's code and message, without any data.
 */
package com.galmera.gameplus.callback;

public interface ErrorCallback {
    void callback(int code, String msg);
}
