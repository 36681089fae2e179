package com.velrizo.sdk.common;

/**
 * Codes that the SDK's own requests give when no server answer could be read.
 */
public class Constants {
    public static final int NETWORK_ERROR = -1;
    public static final int HTTP_ERROR = -2;
    public static final int PARSE_ERROR = -3;

    public static String getErrorMsg(int code) {
        switch (code) {
            case NETWORK_ERROR:
                return "network error";
            case HTTP_ERROR:
                return "server error";
            case PARSE_ERROR:
                return "bad server answer";
            default:
                return "request failed: " + code;
        }
    }
}
