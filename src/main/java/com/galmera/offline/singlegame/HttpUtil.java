/*
 * Sends one analytics event per request with its endpoint name, elapsed time and status codes,
 * unless the shared static sandbox flag is set. setSandbox flips that flag for every later call.
 */
package com.galmera.offline.singlegame;

import android.content.Context;

import com.tellanix.TellaNix;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
    /**
     * Defaults to false, so events are sent until setSandbox(true) is called.
     */
    private static boolean isSandbox;

    public static void setSandbox(boolean sandbox) {
        isSandbox = sandbox;
    }

    public static void reportTimeCost(Context context, String url, String channelCode, long startTime, String httpCode,
                                      int netErrorCode) {
        if (isSandbox){
            return;
        }
        if (url == null || url.length() == 0) {
            return;
        }
        String methodName = url;
        int index = url.lastIndexOf('/');
        if (index >= 0 && index < url.length()) {
            // 取最后一段路径并去掉查询参数
            methodName = url.substring(index + 1);
            index = methodName.indexOf('?');
            if (index >= 0 && index < methodName.length()) {
                methodName = methodName.substring(0, index);
            }
        }
        Map<String, String> param = new HashMap<>();
        param.put("methodName", methodName);
        param.put("bizCode", "" + (channelCode == null ? "" : channelCode));
        // Elapsed milliseconds, provided startTime was taken from System.currentTimeMillis.
        param.put("timeCost", "" + (System.currentTimeMillis() - startTime));
        param.put("httpCode", "" + (httpCode == null ? "" : httpCode));
        param.put("exceptionCode", netErrorCode + "");
        param.put("url", url);
        TellaNix.onEvent(context, "ApiStatics", param);
    }
}
