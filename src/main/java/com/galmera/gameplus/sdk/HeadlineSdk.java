/*
 * Forwards the game's lifecycle and business events to the AppLog analytics library.
 * onApplicationCreate reads the app id and market code from the manifest, builds an InitConfig,
 * starts a device-id lookup through OaidSDKHelper and then calls AppLog.init. find uses the same
 * manifest key to decide whether this SDK is active at all. pay, register, createRole and
 * updateRoleLevel turn string maps into typed arguments for GameReportHelper, while onPause and
 * onResume are passed to AppLog. The OAID that the lookup callback delivers is kept in a static
 * field and also copied into Config and GLog.
 */
package com.galmera.gameplus.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.oaid.OaidSDKHelper;
import com.galmera.gameplus.utils.ManifestUtil;
import com.tellanix.glog.GLog;

import java.util.Map;

import org.json.JSONObject;

public class HeadlineSdk extends Sdk {

    private String TAG = "HeadlineSdk";
    /**
     * Holds the OAID from the last onOaidCallback and stays "" until that callback has run, so
     * getJrttOaid can return "" early on.
     */
    private static String mOaid = "";

    /**
     * Nothing is set up here and the callback is not invoked; all setup for this SDK happens in
     * onApplicationCreate.
     */
    @Override
    public void init(Activity activity, IGHomeApi.Callback callback) {
    }

    @Override
    public void onApplicationCreate(Context context) {
        Log.i(TAG, "HeadlineSdk->onApplicationCreate->context: " );
        String headline_appid = ManifestUtil.getMetaData(context, "headline_appid");
        String channel = ManifestUtil.getMarketCode(context);

        Log.i(TAG, "headline_appid: " + headline_appid);
        Log.i(TAG, "channel: " + channel);

        // appid 缺失时使用空字符串
        InitConfig config;
        // With no headline_appid the config is still built with an empty id, so AppLog.init below
        // runs in both cases; when this is reached through SdkProvider.onApplicationCreate, find
        // has already required the key.
        if (headline_appid != null) {
            config = new InitConfig(headline_appid, channel);
        } else {
            config = new InitConfig("", channel);
        }

        config.setEnablePlay(true);

        // The values arrive only when the helper invokes onOaidCallback; until then mOaid,
        // Config.DEVICE_OAID and the GLog key keep their previous values.
        OaidSDKHelper oaidSDKHelper = new OaidSDKHelper(new OaidSDKHelper.AppIdsUpdater() {
            @Override
            public void onOaidCallback(String param) {
                Log.e(TAG,"oaidResult： "+param);
                mOaid = param;
                Config.DEVICE_OAID = param;
                GLog.setOaidKey( param );
            }

            @Override
            public void OnIdsAvalid(@NonNull String param) {
                Log.e(TAG,"allIdsResult： "+param);
            }
        });
        oaidSDKHelper.getDeviceIds(context);

        // AppLog is initialized last, once the config is complete and the device-id lookup has
        // been started.
        AppLog.init(context, config);
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void login(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->login");
        Log.i(TAG, "data: " + data);
    }

    @Override
    public void setUserID(Activity activity, String userId) {
        // The base implementation runs first, and then the same id goes to AppLog as the unique
        // user id; a null userId is passed on unchanged.
        super.setUserID(activity, userId);
        Log.i(TAG, "HeadlineSdk->setUserID");
        Log.i(TAG, "userId: " + userId);

        AppLog.setUserUniqueID(userId);
    }

    @Override
    public void pay(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->pay");
        Log.i(TAG, "data: " + data);
        // These defaults apply when data is null: empty strings, zero counts and isSuccess true.
        // With a non-null map, isSuccess is recomputed from is_success.
        String goodsType = "";
        String goodsName = "";
        String goodsId = "";
        String payChannel = "";
        String currencyType = "";
        boolean isSuccess = true;
        int currencyAmount = 0;
        int goodsNum = 0;
        if (data != null) {
            goodsType = data.get("goods_type");
            goodsName = data.get("goods_name");
            goodsId = data.get("goods_id");
            String tempNum = data.get("goods_num");
            payChannel = data.get("pay_channel");
            currencyType = data.get("currency_type");
            String tempCurrencyAmount = data.get("currency_amount");
            String tempIsSuccess = data.get("is_success");
            // Only the exact string "true" counts as success, so "TRUE", "1" or a missing key all
            // report a failed purchase; SdkProvider.requestPayInfoAndNotify writes this key from a
            // boolean, which gives "true" or "false".
            if (tempIsSuccess != null && tempIsSuccess.equals("true")) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            if (goodsType == null) goodsType = "";
            if (goodsName == null) goodsName = "";
            if (goodsId == null) goodsId = "";
            // When present, goods_num must be a decimal integer: "2" gives 2, but "" or "2.0"
            // makes Integer.parseInt throw NumberFormatException out of pay, because nothing here
            // catches it.
            if (tempNum != null) {
                goodsNum = Integer.parseInt(tempNum);
            }
            if (payChannel == null) payChannel = "";
            if (currencyType == null) currencyType = "";
            // The amount is parsed as a float and rounded to the nearest int, so "6.00" becomes 6
            // and "0.5" becomes 1; an empty string is skipped and leaves 0, and non-numeric text
            // throws NumberFormatException.
            if (tempCurrencyAmount != null && !"".equals(tempCurrencyAmount)) {
                currencyAmount = Math.round(Float.parseFloat(tempCurrencyAmount));
            }
        }
        // 金额为 0 时按 1 上报
        if (currencyAmount == 0) {
            currencyAmount = 1;
        }
        Log.i(TAG, "goodsType:" + goodsType + ", goodsName: " + goodsName
                + ", goodsId: " + goodsId + ", goodsNum: " + goodsNum
                + "payChannel: " + payChannel
                + ", currencyType:" + currencyType
                + ", isSuccess: " + isSuccess + ", currencyAmount: " + currencyAmount);

        GameReportHelper.onEventPurchase(goodsType, goodsName, goodsId, goodsNum, payChannel,
                currencyType, isSuccess, currencyAmount);
    }

    @Override
    public void checkOutOrder(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->checkOutOrder");
        Log.i(TAG, "data: " + data);
    }

    @Override
    public void register(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->notifyAfterRegisterFinished");
        Log.i(TAG, "data: " + data);
        // With a null map the event reports "mobile" and success; with a map, success needs
        // result_code to be exactly "0", so a missing result_code counts as failure.
        String method = "mobile";
        boolean isSuccess = true;
        if (data != null) {
            method = data.get("method");
            String resultCode = data.get("result_code");
            if (method == null) method = "mobile";
            if ("0".equals(resultCode)) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        }

        Log.i(TAG, "register GameReportHelper onEventRegister method : " + method +"data: "+data );
        GameReportHelper.onEventRegister(method, isSuccess);
    }

    @Override
    public void createRole(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->createRole");
        Log.i(TAG, "data: " + data);
        // Expects data["data"] to be a JSON object string whose roleId is a string. A null map, a
        // missing or malformed entry, or a numeric roleId (which fails the cast) throws inside the
        // try, so it is only logged and no event is sent.
        try {
            String jRoles = data.get("data");
            JSONObject jsonObject = new JSONObject(jRoles);
            String roleId = (String) jsonObject.get("roleId");
            GameReportHelper.onEventCreateGameRole(roleId);
        } catch (Exception e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void updateRoleLevel(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->updateRoleLevel");
        Log.i(TAG, "data: " + data);
        // roleLevel must be a JSON string that holds a decimal integer: {"roleLevel":"12"} reports
        // level 12, while a numeric JSON value fails the cast and "12.5" fails parseInt, and both
        // end in the log below.
        try {
            String jRoles = data.get("data");
            JSONObject jsonObject = new JSONObject(jRoles);
            String roleLevel = (String) jsonObject.get("roleLevel");
            int level = Integer.parseInt(roleLevel);
            GameReportHelper.onEventUpdateLevel(level);
        } catch (Exception e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void enterServer(Activity activity, Map<String, String> data) {
        Log.i(TAG, "HeadlineSdk->enterServer");
        Log.i(TAG, "data: " + data);
        Log.i(TAG, "submitDataForEnterServer interface not need implement");
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "HeadlineSdk->onPause");
        AppLog.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "HeadlineSdk->onResume");
        AppLog.onResume(activity);
    }

    @Override
    public boolean find(Context context) {
        Log.i(TAG, "HeadlineSdk->find");
        String headline_appid = ManifestUtil.getMetaData(context, "headline_appid");
        Log.i(TAG, "HeadlineSdk->find->headline_appid: " + headline_appid);
        // Any non-null value from getMetaData marks this SDK as configured, including an empty
        // one.
        if (headline_appid != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads the static mOaid, so it works without an instance and returns the same value for every
     * HeadlineSdk; it returns "" until onOaidCallback has run.
     */
    public static String getJrttOaid(){
        Log.i("HeadlineSdk", "HeadlineSdk getJrttOaid :" + mOaid);
        return mOaid;
    }
}
