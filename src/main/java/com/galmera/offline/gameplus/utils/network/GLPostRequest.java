/*
 * Sends a string body, encoded as UTF-8, through the base class's exchange. Only writeBody is
 * overridden, so answers are routed the same way as for any GLGetRequest.
 */
package com.galmera.offline.gameplus.utils.network;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A POST of a text body, form-encoded unless a content type is given. */
public class GLPostRequest extends GLGetRequest {
    /**
     * The body is encoded only when the request runs, and it must not be null.
     */
    private final String body;
    private final String contentType;

    public GLPostRequest(Context context, Map<String, String> headers, String url, String body, String contentType) {
        super(context, headers, url, "POST");
        this.body = body;
        this.contentType = contentType;
    }

    public GLPostRequest(Context context, String url, String body, String contentType) {
        this(context, null, url, body, contentType);
    }

    @Override
    protected void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        // Because writeBody runs after the headers are applied, this replaces any Content-Type
        // passed in headers.
        conn.setRequestProperty("Content-Type", contentType == null ? "application/x-www-form-urlencoded" : contentType);
        // Closing the stream ends the body before execute reads the response code.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }
}
