package com.galmera.gameplus.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /** The value under key as text (an object or array as JSON text), or "" when there is none. */
    public static String getValue(String json, String key) {
        try {
            return new JSONObject(String.valueOf(json)).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The object's top-level values as strings, a nested object or array as JSON text. Text that
     * is no JSON object gives an empty map.
     */
    public static Map<String, String> getMapFromJsonString(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(String.valueOf(json));
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            // not a JSON object: no values
        }
        return map;
    }
}
