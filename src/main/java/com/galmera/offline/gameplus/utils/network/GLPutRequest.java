/*
 * Uploads the bytes of a local file as the body of a PUT, reusing the base class's exchange and
 * answer routing.
 */
package com.galmera.offline.gameplus.utils.network;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/** A PUT that sends a file, streamed in chunks when asked. */
public class GLPutRequest extends GLGetRequest {
    private final String filePath;
    private final boolean chunked;

    public GLPutRequest(Context context, Map<String, String> headers, String url, String filePath, boolean chunked) {
        super(context, headers, url, "PUT");
        this.filePath = filePath;
        this.chunked = chunked;
    }

    @Override
    protected void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        if (chunked) {
            // 0 lets HttpURLConnection choose the chunk size; without streaming mode, the whole
            // body is buffered before it is sent.
            conn.setChunkedStreamingMode(0);
        }
        // A missing file throws FileNotFoundException, an IOException, which execute reports as a
        // network error.
        try (InputStream in = new FileInputStream(filePath); OutputStream out = conn.getOutputStream()) {
            copy(in, out);
        }
    }
}
