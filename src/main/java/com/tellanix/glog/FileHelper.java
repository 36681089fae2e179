package com.tellanix.glog;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The record files: records (type 666), error records (type 1) and ANR records (type 2), each kind
 * in its own folder.
 */
public class FileHelper {

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    /** The file's text, "" when it can't be read. */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static File getRecordDir(Context context) {
        return dir(context, "record");
    }

    public static File getErrorRecordDir(Context context) {
        return dir(context, "error");
    }

    public static File getAnrRecordDir(Context context) {
        return dir(context, "anr");
    }

    /** The names of the files of that type waiting for upload. */
    public static List<String> getCanUploadExistsFile(Context context, int type) {
        File dir = dirOfType(context, type);
        String[] names = dir == null ? null : dir.list();
        return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
    }

    /** Removes an uploaded file; a report posted without a file (fileName null) leaves nothing. */
    public static void removeRecordFilesAndClearSp(Context context, int type, String fileName) {
        File dir = dirOfType(context, type);
        if (dir != null && fileName != null) {
            new File(dir, fileName).delete();
        }
    }

    private static File dirOfType(Context context, int type) {
        switch (type) {
            case 1:
                return getErrorRecordDir(context);
            case 2:
                return getAnrRecordDir(context);
            case 666:
                return getRecordDir(context);
            default:
                return null;
        }
    }

    private static File dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), "glog/" + name);
        dir.mkdirs();
        return dir;
    }
}
