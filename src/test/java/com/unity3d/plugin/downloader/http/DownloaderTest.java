/*
 * Checks that Downloader saves a fetched file and logs a request as one line only when a
 * NetworkMonitor is set at a level its tag allows. Each test starts StubServer, which serves any
 * cdn.example path as the text "asset " plus that path.
 */
package com.unity3d.plugin.downloader.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import stubs.AppTestRunner;
import stubs.StubServer;

@RunWith(AppTestRunner.class)
public class DownloaderTest {
    private StubServer server;
    private final Downloader downloader = new Downloader();
    private File file;

    @Before
    public void start() throws Exception {
        // start() points the JVM's http.proxyHost and http.proxyPort at the loopback server, so
        // cdn.example URLs reach it.
        server = StubServer.start();
        file = File.createTempFile("download", ".bin");
        // Downloads logs from INFO up, so the DEBUG monitor below is expected to log nothing.
        ShadowLog.setLoggable("Downloads", Log.INFO);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aMonitoredDownloadIsLoggedAsOneLine() throws Exception {
        downloader.networkMonitor = new NetworkMonitor("Downloads", Log.INFO);
        assertEquals(200, downloader.download("http://cdn.example/pack/a.bin", file));

        // The stub serves "/pack/a.bin" as "asset /pack/a.bin".
        assertEquals("asset /pack/a.bin", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Downloads");
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).msg.startsWith("GET http://cdn.example/pack/a.bin"));
    }

    @Test
    public void nothingIsLoggedWithoutAMonitorOrWhenItsTagDoesNotLog() throws Exception {
        downloader.download("http://cdn.example/pack/a.bin", file);
        downloader.networkMonitor = new NetworkMonitor("Downloads", Log.DEBUG);
        downloader.download("http://cdn.example/pack/b.bin", file);

        assertTrue(ShadowLog.getLogsForTag("Downloads").isEmpty());
    }
}
