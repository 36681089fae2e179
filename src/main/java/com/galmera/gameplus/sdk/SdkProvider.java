/*
 * Keeps one shared list of active analytics SDKs and sends each game event out to all of them.
 * onApplicationCreate has to run first: it rebuilds mSdkList from the candidates in sdks(),
 * keeping those whose find accepts the app's manifest, and then calls onApplicationCreate on each
 * one it kept. Most other public methods simply loop over that list in order. init merges the
 * per-SDK answers into one callback. Payment notifications first go through
 * ServerApi.queryPurchaseInfo, and its response fills the map before each SDK's pay runs.
 */
package com.galmera.gameplus.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.QueryPurchaseInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkProvider {
    private static final String TAG = "GHome";
    /**
     * Filled only by onApplicationCreate; every dispatch method iterates it, so an SDK takes part
     * only if it was kept there.
     */
    private List<Sdk> mSdkList = new ArrayList<>();
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final SdkProvider INSTANCE = new SdkProvider();

    private SdkProvider() {

    }

    /**
     * Returns new instances on every call, so a repeated onApplicationCreate replaces the objects
     * in mSdkList rather than reusing them; a new SDK becomes a candidate by being added to this
     * array.
     */
    private static Sdk[] sdks() {
        Sdk[] sdks = {
            new HeadlineSdk()
        };
        return sdks;
    }

    public static SdkProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Merges the per-SDK init callbacks into one result. The first nonzero code is passed on once
     * as -1. Success (0) is passed on only after every SDK in mSdkList has answered with 0, or at
     * once when mSdkList is empty. The one-element arrays give the anonymous callback mutable
     * state, and notifyCount also serves as the lock.
     */
    public void init(final Activity activity, final IGHomeApi.Callback callback) {
        Log.i(TAG, "SdkProvider->initialize");

        final int[] notifyCount = {0};
        final boolean[] result = {true};
        // With an empty list the loop below never runs, so this is the only place success is
        // reported in that case.
        if (mSdkList.isEmpty()) {
            callback.callback(0, "sdk init success", new HashMap<String, String>());
        }
        for (Sdk i : mSdkList) {
            i.init(activity, new IGHomeApi.Callback() {
                @Override
                public void callback(int code, final String message, final Map<String, String> data) {
                    synchronized (notifyCount) {
                        // result[0] flips to false only once, so the caller sees a single failure:
                        // with three SDKs answering 0, 5 and 7, it receives only -1 with the
                        // second SDK's message.
                        if (code != 0 && result[0]) {
                            result[0] = false;
                            Log.i(TAG, "SdkProvider->init->fail code:" + code +
                                    ", message: " + message + ", data: " + data);
                            callback.callback(-1, message, data);
                        }
                        ++notifyCount[0];
                        if (result[0] == true) {
                            // notifyCount counts failures too, but success fires only while result
                            // is still true; with three SDKs answering 0, 0 and 0, it fires on the
                            // third callback.
                            if (notifyCount[0] == mSdkList.size()) {
                                Map<String, String> dataNew = new HashMap<>();
                                Log.i(TAG, "SdkProvider->init->success code:" + code +
                                        ", message: sdk init success, data: " + dataNew);
                                callback.callback(0, "sdk init success", dataNew);
                            }
                        }
                    }
                }
            });
        }
    }

    public void onApplicationCreate(Context context) {
        Log.i(TAG, "SdkProvider->onApplicationOnCreate");
        // Clearing first lets a repeated call replace the list instead of adding duplicates.
        mSdkList.clear();
        for (Sdk i :sdks()) {
            //添加在清单中找到配置的sdk
            if (i.find(context)) {
                mSdkList.add(i);
            }
        }
        // The loops are separate, so find runs for every candidate before any SDK's
        // onApplicationCreate is called.
        for (Sdk i :mSdkList) {
            i.onApplicationCreate(context);
        }
    }

    public void setUserID(Activity activity, String userID) {
        Log.i(TAG, "SdkProvider->setUserID");
        for (Sdk i : mSdkList) {
            i.setUserID(activity, userID);
        }
    }

    public void notifyAfterPayFinished(final Activity activity, Map<String, String> data) {
        Log.i(TAG, "SdkProvider->notifyAfterPayFinished");
        requestPayInfoAndNotify(activity, data);
    }

    /**
     * mapInfo must be non-null and mutable, because order_id is read from it and the server
     * response is written back into it. If the response data is null, each SDK still gets pay with
     * the caller's map unchanged. currency_type is never written here, so it comes only from the
     * caller.
     */
    private void requestPayInfoAndNotify(final Activity activity, final Map<String, String> mapInfo) {
        Log.i(TAG, "SdkProvider->requestPayInfo->mapInfo: " + mapInfo);
        String orderId = mapInfo.get("order_id");
        ServerApi.queryPurchaseInfo(this, activity,
                orderId, new HttpDefaultCallback<QueryPurchaseInfoResponse>() {
                    @Override
                    public void callback(int code, String msg,
                                         QueryPurchaseInfoResponse data) {
                        Log.i(TAG, "SdkProvider->requestPayInfo->callback->code: " + code
                                + ", message: " + msg + ", data: " + data);
                        if (data != null) {
                            // A true isIs_success becomes "true", which is the exact string
                            // HeadlineSdk.pay checks for.
                            mapInfo.put("is_success", "" + data.isIs_success());
                            mapInfo.put("result_code", "" + data.getResult());
                            mapInfo.put("goods_type", data.getContent_type());
                            mapInfo.put("goods_name", data.getContent_name());
                            mapInfo.put("goods_id", data.getContent_id());
                            mapInfo.put("goods_num", data.getContent_num() + "");
                            mapInfo.put("pay_channel", data.getPayment_channel());
                            mapInfo.put("currency_amount", data.getCurrency_amount());
                        }
                        // mSdkList is read when the server callback runs, not when the payment was
                        // notified.
                        for (Sdk i : mSdkList) {
                            i.pay(activity, mapInfo);
                        }
                    }
                });
    }

    /**
     * data is passed through untouched; HeadlineSdk.register reads its method and result_code
     * keys.
     */
    public void notifyAfterRegisterFinished(Activity activity, Map<String, String> data) {
        Log.i(TAG, "SdkProvider->notifyAfterRegisterFinished");
        for (Sdk i : mSdkList) {
            i.register(activity, data);
        }
    }

    public void submitDataForCreateRole(Activity activity, Map<String, String> data) {
        Log.i(TAG, "SdkProvider->submitDataForCreateRole");
        for (Sdk i : mSdkList) {
            i.createRole(activity, data);
        }
    }

    public void submitDataForUpdateRoleLevel(Activity activity, Map<String, String> data) {
        Log.i(TAG, "SdkProvider->submitDataForUpdateRoleLevel");
        for (Sdk i : mSdkList) {
            i.updateRoleLevel(activity, data);
        }
    }

    /**
     * Every SDK still receives the call, even one that, like HeadlineSdk, only logs it.
     */
    public void submitDataForEnterServer(Activity activity, Map<String, String> data) {
        Log.i(TAG, "SdkProvider->submitDataForEnterServer");
        for (Sdk i : mSdkList) {
            i.enterServer(activity, data);
        }
    }

    /**
     * This and the lifecycle forwarders below keep mSdkList order and have no effect before
     * onApplicationCreate has filled the list.
     */
    public void onStart(Activity activity) {
        Log.i(TAG, "SdkProvider->onStart");
        for (Sdk i : mSdkList) {
            i.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "SdkProvider->onRestart");
        for (Sdk i : mSdkList) {
            i.onRestart(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "SdkProvider->onNewIntent");
        for (Sdk i : mSdkList) {
            i.onNewIntent(activity, intent);
        }
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "SdkProvider->onStop");
        for (Sdk i : mSdkList) {
            i.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "SdkProvider->onDestroy");
        for (Sdk i : mSdkList) {
            i.onDestroy(activity);
        }
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "SdkProvider->onPause");
        for (Sdk i : mSdkList) {
            i.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "SdkProvider->onResume");
        for (Sdk i : mSdkList) {
            i.onResume(activity);
        }
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "SdkProvider->onCreate");
        for (Sdk i : mSdkList) {
            i.onCreate(activity);
        }
    }

}
