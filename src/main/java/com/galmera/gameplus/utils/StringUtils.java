/*
 * Null-or-empty checks; text made only of spaces counts as not empty.
 */
package com.galmera.gameplus.utils;

public class StringUtils {

    public static boolean isNull(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isNull(text);
    }
}
