/*
 * Hooks into outgoing HTTP requests and, when the downloader's network monitor exists and allows
 * logging, logs a description of each URI request.
 */
package com.unity3d.plugin.downloader.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

final class RequestInterceptor implements HttpRequestInterceptor {
    final Downloader downloader;

    private RequestInterceptor(final Downloader downloader) {
        this.downloader = downloader;
    }

    /**
     * The byte argument is ignored; construction goes through the private constructor.
     */
    RequestInterceptor(final Downloader downloader, byte unused) {
        this(downloader);
    }

    @Override
    public final void process(HttpRequest request, HttpContext context) {
        NetworkMonitor monitor = this.downloader.networkMonitor;
        // Requests that are not HttpUriRequest pass through unlogged, since describe needs the URI
        // form.
        if (monitor != null && NetworkMonitor.isLoggable(monitor) &&
                request instanceof HttpUriRequest) {
            NetworkMonitor.log(monitor, Downloader.describe(
                    (HttpUriRequest) request));
        }
    }
}
