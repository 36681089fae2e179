/*
 * Sends stored log records to HTTP endpoints as JSON POST bodies and deletes a record file once
 * the server answers 200. One shared instance, made on the first getInstance call, keeps the
 * Context and an isUploading flag. upload checks that flag before it starts, and every request
 * method clears it in its finally block. The three IfNeeded entry points pass a record type (1, 2
 * or 666) to upload, which lists the files FileHelper allows for that type, reads each one into a
 * bracketed JSON array and posts it. A separate path posts content given by the caller and, on
 * failure, retries it on a timer.
 */
package com.tellanix.glog;

import android.content.Context;
import android.util.Log;

import com.tellanix.glog.util.NetworkChecker;
import com.tellanix.glog.util.Utils;
import com.tellanix.util.GLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UploadManager {
    /**
     * Volatile, so the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile UploadManager instance;
    private static final Object lock = new Object();
    /**
     * Comes from the first getInstance call and is used for the app id lookup, the network check
     * and the record directories.
     */
    private Context context;

    /**
     * Neither volatile nor locked; upload sets it, and each request method resets it, including
     * retries running on timer threads.
     */
    private boolean isUploading;

    /**
     * Read timeout in milliseconds: the server has one second to answer after the body is sent.
     */
    private static final int UPLOAD_READ_TIMEOUT = 1000;
    /**
     * Used as the connect timeout (ten seconds) by every request method.
     */
    private static final int UPLOAD_WRITE_TIMEOUT = 10000;

    /**
     * Posts reportContent, wrapped in brackets, to url, adding the app id for types 1, 2 and 666.
     * A 200 removes fileName, while any other code or an IOException hands the same url and
     * content to doUploadRetry.
     */
    void doUpload(String url, int uploadType, String fileName, String reportContent) {
        HttpURLConnection conn = null;
        URL remoteUrl;
        try {

            switch (uploadType) {
                case 1:
                case 2:
                case 666: {
                    remoteUrl = new URL(url + Utils.getAppIdFromMetaData(context));
                    break;
                }
                default: {
                    remoteUrl = new URL(url);
                }
            }

            conn = (HttpURLConnection) remoteUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
            conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");


            OutputStream out = conn.getOutputStream();

            BufferedOutputStream writer = new BufferedOutputStream(out);
            String recordStr = "[" + reportContent + "]";

            GLog.v("GLog", "uploadRecord: " + recordStr);
            // getBytes() with no argument encodes in the platform default charset.
            writer.write(recordStr.getBytes());
            writer.flush();
            writer.close();

            GLog.w("GLog", "upload returned:" + conn.getResponseCode());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GLog.d("GLog", "upload success 200");
                // Only this path removes files; a retry that later succeeds leaves fileName in
                // place.
                FileHelper.removeRecordFilesAndClearSp(context, uploadType, fileName);
            } else {
                GLog.w("GLog", "upload fail:" + conn.getResponseCode());

                doUploadRetry(url, reportContent);
            }


            if (out != null) {
                out.close();
            }

        } catch (IOException e) {
            e.printStackTrace();

            doUploadRetry(url, reportContent);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            isUploading = false;
        }
    }

    /**
     * Sends the same request as doUpload but reports the outcome instead of scheduling retries or
     * removing files. Any non-200 code or IOException gives false.
     */
    private boolean doUploadForRetry(String url, String reportContent) {
        HttpURLConnection conn = null;
        URL remoteUrl;
        boolean success = true;
        try {
            remoteUrl = new URL(url); //重试没有后缀
            conn = (HttpURLConnection) remoteUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
            conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");

            OutputStream out = conn.getOutputStream();

            BufferedOutputStream writer = new BufferedOutputStream(out);
            String recordStr = "[" + reportContent + "]";

            GLog.v("GLog", "uploadRecord: " + recordStr);
            writer.write(recordStr.getBytes());
            writer.flush();
            writer.close();

            GLog.w("GLog", "upload returned:" + conn.getResponseCode());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GLog.d("GLog", "upload success 200");
            } else {
                GLog.w("GLog", "upload fail:" + conn.getResponseCode());
                success = false;
            }


            if (out != null) {
                // a failure while closing keeps the upload result
                try {
                    out.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            isUploading = false;
        }
        return success;
    }


    /**
     * Each call starts its own Timer thread. The first attempt runs at once, then one runs every
     * ten seconds until one succeeds or six have failed.
     */
    private void doUploadRetry(final String url, final String reportContent) {
        Timer timer = new Timer();

        // A one-element array, so the anonymous TimerTask can change a counter captured from the
        // enclosing method.
        final int[] loopTimes = {0};

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Example: attempts at counts 0 to 5 all fail, the count reaches 6, and the
                // seventh tick cancels without sending.
                if (loopTimes[0] >= 6) {// 包括首次执行在内 会有(6+1)次发起请求
                    timer.cancel();
                    return;
                }

                Log.e("GLog", "doUploadRetry start111: " + loopTimes[0]);
                if (doUploadForRetry(url, reportContent)) {
                    Log.e("GLog", "doUploadRetry start222");
                    // Cancelling inside run stops later ticks; this run still finishes normally.
                    timer.cancel();
                } else {
                    loopTimes[0]++;
                }

            }
        }, 0, 10 * 1000);

    }


    private UploadManager(Context context) {
        this.context = context;
    }

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads from both creating it. A context passed on later calls is ignored.
     */
    static UploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Type 1 selects the error-record directory and the error URL prefix plus app id.
     */
    void uploadErrorRecordsIfNeeded() {
        upload(1);
    }

    /**
     * Type 666 selects the general record directory and UPLOAD_URL with no app id.
     */
    void uploadRecordsIfNeeded() {
        upload(666);
    }

    /**
     * Type 2 selects the ANR record directory and the ANR URL plus app id.
     */
    void uploadAnrRecordsIfNeeded() {
        upload(2);
    }

    private void upload(int type) {
        if (isUploading || NetworkChecker.isOffline(context)
            ) {
            Log.e("GLog", "UploadManager->upload isUploading|offline return");
            return;
        }

        // Returning on an empty list before the flag is set leaves isUploading false.
        List<String> canUploadExistFiles = FileHelper.getCanUploadExistsFile(context, type);
        if (canUploadExistFiles.size() == 0) {
            return;
        }
        // The first doUpload's finally block resets this, so it stays true only until the first
        // file's request ends.
        isUploading = true;

        // Files go one at a time on the caller's thread; a failed file is logged and the loop
        // moves on.
        for (String file : canUploadExistFiles) {
            doUpload(type, file);
        }

    }


    /**
     * Builds the URL for the type, posts the file's contents and deletes the file on a 200.
     * Failures are only logged, with no retry.
     */
    private void doUpload(int type, String fileName) {
        HttpURLConnection conn = null;
        URL remoteUrl;
        try {

            // Case 666 falls into default, so any unknown type also posts to UPLOAD_URL.
            switch (type) {
                case 1:
                    remoteUrl = new URL(GLogConfig.UPLOAD_ERROR_URL_PREFIX + Utils.getAppIdFromMetaData(context));
                    break;
                case 2:
                    remoteUrl = new URL(GLogConfig.UPLOAD_URL_ANR + Utils.getAppIdFromMetaData(context));
                    break;
                case 666:
                default: {
                    remoteUrl = new URL(GLogConfig.UPLOAD_URL);
                }
            }

            conn = (HttpURLConnection) remoteUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(UPLOAD_WRITE_TIMEOUT);
            conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");

            // The file is read before the output stream is opened, so a read failure skips the
            // post and keeps the file.
            String reportContent = getReportContent(type, fileName);
            GLog.v("GLog", "reportContent: " + reportContent);
            OutputStream out = conn.getOutputStream();

            // With no charset argument, the writer encodes in the platform default.
            OutputStreamWriter writer = new OutputStreamWriter(out);
            writer.write(reportContent);
            writer.flush();
            writer.close();

            GLog.w("GLog", "upload returned:" + conn.getResponseCode());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GLog.d("GLog", "upload success");
                // Deleting only after a 200 keeps the file for the next upload call otherwise.
                FileHelper.removeRecordFilesAndClearSp(context, type, fileName);
            } else {
                GLog.w("GLog", "upload fail code :" + conn.getResponseCode() + "response message: "+conn.getResponseMessage());
            }


            if (out != null) {
                out.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            isUploading = false;
        }
    }

    //读取日志内容，去掉json文件中第一行的"["
    private String getReportContent(int type, String fileName) throws IOException {
        File file = null;
        // Only types 1, 2 and 666 choose a directory.
        switch (type) {
            case 1:
                file = new File(FileHelper.getErrorRecordDir(context), fileName);
                break;
            case 2:
                file = new File(FileHelper.getAnrRecordDir(context), fileName);
                break;
            case 666:
                file = new File(FileHelper.getRecordDir(context), fileName);
                break;
        }

        return readWithoutFirstLineFirstChar(file);
    }

    /**
     * Joins all lines with no separator and drops the first character of the first line. Example:
     * a file holding "[{a}," and "{b}" gives "{a}," + "{b}", returned as "[{a},{b}]".
     */
    private String readWithoutFirstLineFirstChar(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder results = new StringBuilder();
        boolean isFirstLine = true;
        try {
            for (; ; ) {
                String line = reader.readLine();
                if (line == null)
                    break;

                if (isFirstLine) {
                    line = line.substring(1);
                    isFirstLine = false;
                }

                results.append(line);
            }
        } finally {
            reader.close();
            inputStream.close();
        }
        GLog.d("GLog", "-------------------------111");
        GLog.d("GLog", results.toString());
        GLog.d("GLog", "-------------------------222");

        // An empty file yields "[]".
        return "[" + results.toString() + "]";
    }

    /**
     * Copies the file's lines into writer back to back, dropping line breaks; the writer is left
     * open for the caller.
     */
    private void write(OutputStreamWriter writer, File file) throws IOException {


        FileInputStream inputStream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            for (; ; ) {
                String line = reader.readLine();
                if (line == null)
                    break;
                writer.write(line);
            }
        } finally {
            reader.close();
            inputStream.close();
        }

    }
}
