/*
 * Sends every SDK request over HTTP from a new background thread. It turns each outcome, including
 * network failures, non-200 statuses and unreadable answers, into a code and message. request is
 * the single path: it builds the body on the calling thread, post does the blocking exchange, and
 * a main-looper Handler delivers the result. activate and queryPurchaseInfo wrap request, and the
 * latter parses the data object into a typed response.
 */
package com.galmera.gameplus.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.object.QueryPurchaseInfoResponse;
import com.galmera.gameplus.utils.JsonUtils;
import com.galmera.offline.gameplus.utils.IMEIUtil;
import com.velrizo.sdk.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's server requests. Each posts its parameters, with the session's, as a JSON object off
 * the main thread; the answer {"code":..,"msg":..,"data":{..}} reaches the callback on the main
 * thread.
 */
public class ServerApi {

    public static void activate(Object caller, Activity activity, HttpCallback callback) {
        request(activity, Config.SERVER_URL + "activate", new HashMap<String, String>(), callback);
    }

    public static void queryPurchaseInfo(Object caller, Activity activity, String orderId,
                                         final HttpDefaultCallback<QueryPurchaseInfoResponse> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        request(activity, Config.PAY_URL + "purchase/info", params, new HttpCallback() {
            @Override
            public void callback(int code, String msg, Map<?, ?> map) {
                QueryPurchaseInfoResponse data = null;
                // Only a success is parsed. A missing data entry becomes the text null, which is
                // no JSON object, so it also ends as a parse error with null data, while msg stays
                // the server's.
                if (code == 0) {
                    try {
                        data = new QueryPurchaseInfoResponse(new JSONObject(String.valueOf(map.get("data"))));
                    } catch (JSONException e) {
                        code = Constants.PARSE_ERROR;
                    }
                }
                callback.callback(code, msg, data);
            }
        });
    }

    /** A null callback sends the request and drops its answer. */
    public static void request(Activity activity, final String url, Map<String, String> params, final HttpCallback callback) {
        // Built on the calling thread, so the body holds the Config values at the moment of the
        // call, not those current when the thread runs.
        final JSONObject body = new JSONObject(params);
        try {
            // These session fields replace any caller parameter of the same name, except gameId,
            // where a caller's value is kept.
            body.put("deviceId", IMEIUtil.getDeviceIdAndroidId(activity));
            body.put("sdkVersion", Config.SDK_VERSION);
            if (!body.has("gameId")) {
                body.put("gameId", Config.GAME_ID);
            }
            body.put("userId", Config.USER_ID);
            body.put("token", Config.TOKEN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Each request gets a new thread, with no queue or limit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> map = new HashMap<>();
                int code;
                try {
                    String answer = post(url, body.toString());
                    map.putAll(JsonUtils.getMapFromJsonString(answer));
                    // A non-200 answer is null and adds nothing to the map, which gives the HTTP
                    // error code. A body with no numeric code makes parseInt fail, which gives the
                    // parse error code. For example, {"code":0,"msg":"ok","data":{"a":1}} yields
                    // code 0, msg ok and data as the text {"a":1}.
                    code = answer == null ? Constants.HTTP_ERROR : Integer.parseInt(map.get("code"));
                } catch (IOException e) {
                    code = Constants.NETWORK_ERROR;
                } catch (NumberFormatException e) {
                    code = Constants.PARSE_ERROR;
                }
                final int answerCode = code;
                // A server message wins even with an error code; otherwise the message for the
                // code chosen above is used.
                final String answerMsg = map.containsKey("msg") ? map.get("msg") : Constants.getErrorMsg(code);
                if (callback != null) {
                    // Delivered through the main looper, so callbacks may touch views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(answerCode, answerMsg, map);
                        }
                    });
                }
            }
        }).start();
    }

    /** The answer's body, null when the server answers other than 200. */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Allows ten seconds each for connecting and for reading.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // A non-200 status returns before the body is read; disconnect in finally still runs.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
