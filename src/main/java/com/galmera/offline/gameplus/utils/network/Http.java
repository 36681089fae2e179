/*
 * Builds application/x-www-form-urlencoded text from a map of parameters.
 */
package com.galmera.offline.gameplus.utils.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Http {

    /** key=value pairs, URL-encoded, joined by &, in the map's order. */
    public static String getHttpPostStr(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                // Values go through String.valueOf, so a null value is sent as "null"; for
                // example, {a=1, b=x y} gives a=1&b=x+y.
                text.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return text.toString();
    }
}
