package com.galmera.offline.gameplus.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The gameplus JSON helpers, with the list encoding of the offline reports. */
public class JsonUtils extends com.galmera.gameplus.utils.JsonUtils {

    /** {"key":[..]} as JSON text. */
    public static String getJsonFromList(String key, List<String> list) {
        try {
            return new JSONObject().put(key, new JSONArray(list)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
