package com.unity3d.plugin.downloader.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads files over HTTP (through the JVM's proxy settings). While networkMonitor is set, each
 * request is handed to it by RequestInterceptor.
 */
public class Downloader {
    public NetworkMonitor networkMonitor;

    private final HttpClient client;

    public Downloader() {
        client = HttpClientBuilder.create().useSystemProperties()
                .addInterceptorFirst(new RequestInterceptor(this, (byte) 0)).build();
    }

    /** Writes the body of a 200 answer to file; returns the HTTP status. */
    public int download(String url, File file) throws IOException {
        HttpResponse response = client.execute(new HttpGet(url));
        int status = response.getStatusLine().getStatusCode();
        if (status == 200) {
            try (OutputStream out = new FileOutputStream(file)) {
                response.getEntity().writeTo(out);
            }
        } else {
            EntityUtils.consume(response.getEntity());
        }
        return status;
    }

    /** The request as one line: method, URI and headers. */
    static String describe(HttpUriRequest request) {
        StringBuilder text = new StringBuilder(request.getMethod()).append(' ').append(request.getURI());
        for (Header header : request.getAllHeaders()) {
            text.append(' ').append(header.getName()).append(": ").append(header.getValue());
        }
        return text.toString();
    }
}
