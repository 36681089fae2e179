/*
 * Does blocking HTTP exchanges with the offline backend and turns each answer into a deferred
 * callback. execute performs the whole exchange on the calling thread and returns a Runnable,
 * which the caller posts wherever onSuccess or onFailure should run. Subclasses choose the HTTP
 * method through the protected constructor and supply a body by overriding writeBody. execute
 * calls writeBody after the headers are set and before the status is read. Every exchange, whether
 * it worked or not, is then passed to HttpUtil.reportTimeCost with its start time, HTTP status and
 * network error flag.
 */
package com.galmera.offline.gameplus.utils.network;

import android.content.Context;

import com.galmera.offline.gameplus.utils.JsonUtils;
import com.galmera.offline.gameplus.utils.ManifestUtil;
import com.galmera.offline.gameplus.utils.log.Log;
import com.galmera.offline.singlegame.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the offline backend, GET unless a subclass says otherwise. Its JSON answer becomes
 * a map of strings; "code" "0" goes to onSuccess, anything else to onFailure (null when no answer
 * came). With a download folder, the body of a 200 answer is written there instead.
 */
public class GLGetRequest {
    private static final String TAG = "GLRequest";

    /**
     * Used for the time-cost report, and readable by subclasses.
     */
    protected final Context context;
    private final Map<String, String> headers;
    private final String url;
    private final String method;
    private final boolean append;
    /**
     * When this is null, the answer body is parsed as JSON instead of being saved.
     */
    private final String downloadDir;

    private GLGetRequest(Context context, Map<String, String> headers, String url, String method, boolean append,
                         String downloadDir) {
        this.context = context;
        this.headers = headers;
        this.url = url;
        this.method = method;
        this.append = append;
        this.downloadDir = downloadDir;
    }

    /**
     * For subclasses, which name the HTTP method; requests built this way never download to a
     * file.
     */
    protected GLGetRequest(Context context, Map<String, String> headers, String url, String method) {
        this(context, headers, url, method, false, null);
    }

    public GLGetRequest(Context context, Map<String, String> headers, String url) {
        this(context, headers, url, "GET");
    }

    /** append: the download is added to the end of an existing file instead of replacing it. */
    public GLGetRequest(Context context, Map<String, String> headers, String url, boolean append, String downloadDir) {
        this(context, headers, url, "GET", append, downloadDir);
    }

    /**
     * A plain GET with no extra headers and no download.
     */
    public GLGetRequest(Context context, String url) {
        this(context, null, url);
    }

    /**
     * The default only logs; execute always passes 0 as code.
     */
    protected void onSuccess(int code, Map<?, ?> map) {
        Log.info(TAG, method + " " + url + " succeeded");
    }

    /**
     * map is null when no answer was parsed, as after an IOException.
     */
    protected void onFailure(Map<?, ?> map) {
        Log.info(TAG, method + " " + url + " failed: " + map);
    }

    /** Sends the request body; a GET has none. */
    protected void writeBody(HttpURLConnection conn) throws IOException {
    }

    /**
     * Runs the request on the calling thread, reports its time cost, and returns what hands the
     * answer to onSuccess or onFailure.
     */
    public Runnable execute() {
        // Taken before connecting, so the reported cost covers connecting, sending the body and
        // reading the answer.
        long startTime = System.currentTimeMillis();
        // Stays 0 when the exchange fails before a status arrives, and is then reported as "0".
        int httpCode = 0;
        // Set to -1 to flag an IOException in the time-cost report.
        int netErrorCode = 0;
        Map<String, String> answer = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // This must come before getResponseCode, which sends the request; once the status has
            // been read, the body can no longer be written.
            writeBody(conn);
            httpCode = conn.getResponseCode();
            // A status of 400 or above carries its body in the error stream, and a lower status
            // carries it in the input stream.
            try (InputStream in = httpCode < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (httpCode == HttpURLConnection.HTTP_OK && downloadDir != null) {
                    // The file is named after the last path segment of the connection's URL; for
                    // example, a path ending in /files/save.dat gives save.dat inside downloadDir.
                    try (OutputStream out = new FileOutputStream(new File(downloadDir, new File(conn.getURL().getPath()).getName()), append)) {
                        copy(in, out);
                    }
                    // A download has no JSON answer, so a map holding "code" "0" is built here so
                    // that the Runnable routes it to onSuccess.
                    answer = new HashMap<>();
                    answer.put("code", "0");
                } else {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(in, body);
                    // All other requests, and downloads that did not get 200, parse the body as
                    // JSON; the routing then depends only on its "code" and not on the HTTP
                    // status.
                    answer = JsonUtils.getMapFromJsonString(body.toString("UTF-8"));
                }
            }
            conn.disconnect();
        } catch (IOException e) {
            // answer stays null, so the Runnable calls onFailure(null).
            netErrorCode = -1;
            Log.error(TAG, method + " " + url + ": " + e);
        }
        // This runs for every outcome, on the calling thread, and sends the channel meta-data
        // along with the timing.
        HttpUtil.reportTimeCost(context, url, ManifestUtil.getMetaData(context, ManifestUtil.CHANNEL), startTime,
                String.valueOf(httpCode), netErrorCode);
        // The value is copied into a final local so the anonymous Runnable can capture it.
        final Map<String, String> map = answer;
        return new Runnable() {
            @Override
            public void run() {
                // code must be the string "0"; a null map, a missing code or any other value goes
                // to onFailure.
                if (map != null && "0".equals(map.get("code"))) {
                    onSuccess(0, map);
                } else {
                    onFailure(map);
                }
            }
        };
    }

    /**
     * GLPutRequest shares this helper; a null stream writes nothing.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The loop stops when read returns -1 at the end of the stream.
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
