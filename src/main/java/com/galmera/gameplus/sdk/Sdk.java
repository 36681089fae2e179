/*
 * Abstract hook set for one third-party reporting SDK. Subclasses forward app lifecycle callbacks
 * and game events, each given as a string map, to that SDK.
 */
package com.galmera.gameplus.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrizo.sdk.common.IGHomeApi;

import java.util.Map;

/**
 * One reporting SDK that SdkProvider forwards to once find has found it in the manifest.
 */
public abstract class Sdk {
    /**
     * Null until setUserID runs; protected so subclasses can read it.
     */
    protected String userId;

    public abstract void init(Activity activity, IGHomeApi.Callback callback);

    public abstract void onApplicationCreate(Context context);

    public abstract void onCreate(Activity activity);

    public abstract void login(Activity activity, Map<String, String> data);

    /**
     * The only hook with a body: it stores the id and ignores the activity, so an override that
     * skips super leaves the field unchanged.
     */
    public void setUserID(Activity activity, String userId) {
        this.userId = userId;
    }

    public abstract void pay(Activity activity, Map<String, String> data);

    public abstract void checkOutOrder(Activity activity, Map<String, String> data);

    public abstract void register(Activity activity, Map<String, String> data);

    public abstract void createRole(Activity activity, Map<String, String> data);

    public abstract void updateRoleLevel(Activity activity, Map<String, String> data);

    public abstract void enterServer(Activity activity, Map<String, String> data);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    /**
     * Returns whether this SDK is present, judged from the given context.
     */
    public abstract boolean find(Context context);
}
