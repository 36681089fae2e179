package com.galmera.gameplus.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages of the error-code list that the server gives at initialisation.
 */
public class ErrorCodeUtil {
    private static final Map<String, String> MESSAGES = new ConcurrentHashMap<>();

    public static void setErrorCodes(Map<String, String> messages) {
        MESSAGES.putAll(messages);
    }

    public static String getMessageByErrorCode(String code, String fallback) {
        String message = MESSAGES.get(code);
        return message == null ? fallback : message;
    }
}
