/*
 * Serializes each event on the caller's thread and then starts a new thread to post it. The sender
 * never retries and gives the caller no result; the outcome is only logged.
 */
package com.tellanix;

import android.content.Context;

import com.tellanix.util.GLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event reports: each event is posted as {"eventId":..,"params":{..}} off the main thread; a
 * failure is only logged.
 */
public class TellaNix {
    public static final String REPORT_URL = "http://tellanix.example/event";
    private static final String TAG = "TellaNix";

    /**
     * The entries of params become string fields of the nested "params" object.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        final JSONObject event = new JSONObject();
        try {
            event.put("eventId", eventId);
            // A JSONException is rethrown to the caller as an unchecked exception, before any
            // thread starts.
            event.put("params", new JSONObject(params));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // A fresh thread is started for each call; no pool or queue is used.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(REPORT_URL).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(event.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode completes the exchange; the status is only logged.
                    GLog.d(TAG, "event " + event + " answered " + conn.getResponseCode());
                    conn.disconnect();
                } catch (IOException e) {
                    // After this warning the event is dropped.
                    GLog.w(TAG, "event " + event + " not sent: " + e);
                }
            }
        }).start();
    }
}
