package com.tellanix.glog;

public class GLogConfig {
    /** True: records go to the record file and are uploaded from there; false: each is posted at once. */
    public static boolean IS_CACHE = true;

    public static final String UPLOAD_URL = "http://glog.example/records";
    public static final String UPLOAD_ERROR_URL_PREFIX = "http://glog.example/error/";
    public static final String UPLOAD_URL_ANR = "http://glog.example/anr/";
}
