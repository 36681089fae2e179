/*
 * Declares the offline SDK's whole surface: setup, a network check, login and logout, save data
 * transfer in both directions, and paired fetch-then-report calls for undelivered orders and for
 * awards.
 */
package com.galmera.offline.singlegame;

import android.app.Activity;
import android.content.Context;

import com.galmera.offline.gameplus.callback.GameSDKCallback;

import java.util.List;

/**
 * The calls that a game makes on the offline SDK; each answers through its callback.
 */
public interface GameSDKInterface {

    /**
     * This is the only call that takes an Activity; the others take a Context or nothing.
     */
    void initialize(Activity activity, String appId, GameSDKCallback callback);

    void isNetworkAvailable(Context context, GameSDKCallback callback);

    void login(Context context, String appid, String areaid, String groupid, String ticket, GameSDKCallback callback);

    /**
     * This is the only call with no Context.
     */
    void logout(GameSDKCallback callback);

    void downloadSavedata(Context context, GameSDKCallback callback);

    void uploadSavedata(Context context, String filePath, GameSDKCallback callback);

    void requestUndeliveredOrderInfo(Context context, GameSDKCallback callback);

    /**
     * One call reports a whole list of ids.
     */
    void reportOrderResult(Context context, List<String> orderId, GameSDKCallback callback);

    void requestAwardInfo(Context context, GameSDKCallback callback);

    void reportAwardResult(Context context, List<String> orderId, GameSDKCallback callback);
}
