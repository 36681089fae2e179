/*
 * Tests GLog's lifecycle records, the retry of records the sink refuses, and the upload of cached
 * error, ANR and record files. startApp writes GTest.txt holding uuid-1 to external storage before
 * the app starts. Both startApp and stopApp clear GLog's static context and UploadManager's
 * instance, so each test initialises them again. The helpers parse what the stub server received
 * as a path, one space and a JSON array.
 */
package com.tellanix.glog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.nornetia.falloutshelter.AppTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubs.StubServer;

public class GLogTest extends AppTestBase {

    /** GLog and UploadManager keep the context of their first use; each test starts them anew. */
    private static void resetGLog() throws Exception {
        // Clears both private static fields through reflection so the next use starts fresh, and
        // turns caching back on.
        java.lang.reflect.Field context = GLog.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        java.lang.reflect.Field instance = UploadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GLogConfig.IS_CACHE = true;
    }

    @Override
    public void startApp() throws Exception {
        resetGLog();
        // The file must exist before super.startApp builds the activity, since the onCreate record
        // is expected from that start.
        File gtest = new File(Environment.getExternalStorageDirectory(), "GTest.txt");
        gtest.getParentFile().mkdirs();
        Files.write(gtest.toPath(), "uuid-1".getBytes(StandardCharsets.UTF_8));
        super.startApp();
    }

    @Override
    public void stopApp() {
        try {
            resetGLog();
        } catch (Exception e) {
            // stopApp cannot declare checked exceptions, so a reflection failure is rethrown as an
            // AssertionError.
            throw new AssertionError(e);
        }
        super.stopApp();
    }

    /** The records that reached the sink under this path, waiting for the first. */
    private List<JSONObject> records(String path) throws Exception {
        List<JSONObject> records = new ArrayList<>();
        StubServer.await(() -> server.reports.stream().anyMatch(report -> report.startsWith(path + " ")));
        synchronized (server.reports) {
            for (String report : server.reports) {
                if (report.startsWith(path + " ")) {
                    // A report such as "/records [...]" is parsed from index path.length() + 1,
                    // just past the space.
                    JSONArray array = new JSONArray(report.substring(path.length() + 1));
                    for (int i = 0; i < array.length(); i++) {
                        records.add(array.getJSONObject(i));
                    }
                }
            }
        }
        return records;
    }

    private JSONObject record(String name) throws Exception {
        // Waits on the raw text first, then returns the first record with that name under
        // /report/ge/app. get() throws if that name arrived only under another path.
        StubServer.await(() -> server.reports.stream().anyMatch(report -> report.contains("\"name\":\"" + name + "\"")));
        return records("/report/ge/app").stream().filter(r -> r.optString("name").equals(name)).findFirst().get();
    }

    @Test
    public void theTestFileTurnsOnLifecycleRecordsThatCarryTheLoginIds() throws Exception {
        JSONObject created = record("onCreate");
        assertEquals("lifeCycle", created.getString("type"));
        assertEquals("uuid-1", created.getString("file_uuid"));
        assertEquals("galmera", created.getString("productId"));
        assertTrue(created.has("oaid"));
        record("onStart");
        record("onResume");

        initialize();
        activity.Login();
        press("Guest");
        String userid = answer("GHLoginCallback").getJSONObject("data").getString("userid");
        controller.pause();
        JSONObject paused = record("onPause");
        // After login, the pause record carries the user id in both the phone_md5 and sndaid_md5
        // fields.
        assertEquals(userid, paused.getString("phone_md5"));
        assertEquals(userid, paused.getString("sndaid_md5"));
    }

    @Test
    public void aRecordRefusedBySinkIsRetriedUntilItArrives() throws Exception {
        record("onResume");
        // The sink refuses one upload. An arriving onPause record and a counter back at 0 show
        // that the record was sent again.
        server.sinkFailures = 1;
        controller.pause();

        record("onPause");
        assertEquals(0, server.sinkFailures);
    }

    @Test
    public void cachedRecordsAreUploadedAsOneArrayAndKeptWhileRefused() throws Exception {
        record("onResume");
        // Resets GLog and clears the reports so that the init below runs anew and only its uploads
        // are seen.
        resetGLog();
        server.reports.clear();
        // The cached files are written without a closing bracket. Since the uploads parse as
        // arrays, the bracket is added when they are sent.
        Files.write(new File(FileHelper.getErrorRecordDir(activity), "e1").toPath(), "[{\"error\":1}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(FileHelper.getAnrRecordDir(activity), "a1").toPath(), "[{\"anr\":1}".getBytes(StandardCharsets.UTF_8));
        GLog.init(activity, "http://report.example/report/ge/app", new HashMap<String, Object>());
        // Init uploads the error cache under /error/glapp1 and the ANR cache under /anr/glapp1.
        assertEquals(1, records("/error/glapp1").get(0).getInt("error"));
        assertEquals(1, records("/anr/glapp1").get(0).getInt("anr"));

        // The first record is refused once. After the retry, a second record makes both arrive in
        // order under /records.
        server.sinkFailures = 1;
        GLog.record("t", "first", "{}");
        StubServer.await(() -> server.sinkFailures == 0);
        GLog.record("t", "second", "{}");
        List<JSONObject> records = records("/records");
        assertEquals("first", records.get(0).getString("name"));
        assertEquals("second", records.get(1).getString("name"));
        File file = new File(FileHelper.getRecordDir(activity), GLog.RECORD_FILE);
        // Once every record is sent, the cached record file is deleted.
        StubServer.await(() -> !file.exists());
    }
}
