package com.velrizo.sdk.common;

import java.util.Map;

public interface IGHomeApi {

    /**
     * One answer of an SDK call: code 0 is success, the map carries the call's values.
     */
    interface Callback {
        void callback(int code, String message, Map<String, String> data);
    }
}
