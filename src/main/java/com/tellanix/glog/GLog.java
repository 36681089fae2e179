package com.tellanix.glog;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's record log. Off until init; every record then carries the init parameters, the OAID
 * and the ids of reportAppInfo. Records are written and uploaded on one background thread.
 */
public class GLog {
    static final String RECORD_FILE = "records.json";

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private static Context context;
    private static String url;
    private static Map<String, Object> params = new HashMap<>();
    private static String oaid = "";
    private static String phoneMd5 = "";
    private static String midMd5 = "";
    private static String sndaidMd5 = "";

    /** Turns the log on, then uploads the record, error and ANR files left from earlier runs. */
    public static void init(Context appContext, String reportUrl, Map<String, Object> initParams) {
        context = appContext.getApplicationContext();
        url = reportUrl;
        params = new HashMap<>(initParams);
        final UploadManager manager = UploadManager.getInstance(context);
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                manager.uploadRecordsIfNeeded();
                manager.uploadErrorRecordsIfNeeded();
                manager.uploadAnrRecordsIfNeeded();
            }
        });
    }

    public static void setOaidKey(String key) {
        oaid = key;
    }

    public static void reportAppInfo(String phoneMd5, String midMd5, String sndaidMd5) {
        GLog.phoneMd5 = phoneMd5;
        GLog.midMd5 = midMd5;
        GLog.sndaidMd5 = sndaidMd5;
    }

    /**
     * One record. With GLogConfig.IS_CACHE it is appended to the record file, which is then
     * uploaded; otherwise it is posted to the init URL at once.
     */
    public static void record(String type, String name, String recordParams) {
        if (context == null) {
            return;
        }
        final String record;
        try {
            JSONObject json = new JSONObject(params);
            json.put("type", type);
            json.put("name", name);
            json.put("params", recordParams);
            json.put("oaid", oaid);
            json.put("phone_md5", phoneMd5);
            json.put("mid_md5", midMd5);
            json.put("sndaid_md5", sndaidMd5);
            json.put("time", System.currentTimeMillis());
            record = json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        final UploadManager manager = UploadManager.getInstance(context);
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (GLogConfig.IS_CACHE) {
                    appendRecord(record);
                    manager.uploadRecordsIfNeeded();
                } else {
                    manager.doUpload(url, 0, null, record);
                }
            }
        });
    }

    /** The file's first line starts with "[" and records are joined by commas, as UploadManager reads it. */
    private static void appendRecord(String record) {
        File file = new File(FileHelper.getRecordDir(context), RECORD_FILE);
        boolean first = !file.exists() || file.length() == 0;
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(first ? "[" + record : ",\n" + record);
        } catch (IOException e) {
            com.tellanix.util.GLog.w("GLog", "record not written: " + e);
        }
    }
}
