/*
 * Base class of a channel SDK. Subclasses implement the UI-driving steps and the abstract activity
 * hooks, while this class routes the public calls to them and itself handles the server data
 * calls, the float icon and event records. The state kept here is the last group id from
 * loginArea, which pay passes on, and the float icon view. Server answers come through ServerApi
 * and reach the game's callback on the UI thread through doCallback.
 */
package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmera.gameplus.R;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.utils.JsonUtils;
import com.galmera.gameplus.utils.ManifestUtil;
import com.tellanix.glog.GLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The public calls of the SDK. Each UI call hands on to the matching *UI method of the subclass;
 * the lifecycle hooks are there for the subclass to call through super.
 */
public abstract class GHomeApiBase {
    /**
     * Gravity START and END follow layout direction, so in a right-to-left layout the left and
     * right corners swap.
     */
    private static final int[] FLOAT_ICON_CORNERS = {Gravity.TOP | Gravity.START, Gravity.TOP | Gravity.END,
            Gravity.BOTTOM | Gravity.START, Gravity.BOTTOM | Gravity.END};

    /** The group that loginArea was last given; every order goes out with it. */
    private String groupId = "";
    /**
     * Kept so that the next showFloatIcon call can remove it; null while no icon is shown.
     */
    private View floatIcon;

    /**
     * The subclass decides whether the key event is consumed.
     */
    public abstract boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    public abstract boolean onKeyUp(Activity activity, int keyCode, KeyEvent event);

    /**
     * Abstract lifecycle steps, separate from the on* hooks below, which have empty defaults.
     */
    public abstract void create(Activity activity);

    public abstract void start(Activity activity);

    public abstract void pause(Activity activity);

    public abstract void resume(Activity activity);

    public abstract void stop(Activity activity);

    public abstract void restart(Activity activity);

    public abstract void destroy(Activity activity);

    public abstract void onAttachedToWindow();

    /**
     * Receives the game's callback unchanged from initialize.
     */
    protected abstract void initializeUI(Activity activity, String gameId, IGHomeApi.Callback callback);

    protected abstract void loginUI(Activity activity, IGHomeApi.Callback callback);

    protected abstract void logoutUI(Activity activity, IGHomeApi.Callback callback);

    /**
     * groupId comes from the last loginArea call rather than from the game, and is "" before one.
     */
    protected abstract void payUI(Activity activity, String groupId, String orderId, String areaId, String productId,
                                  String extend, IGHomeApi.Callback callback);

    public abstract String getChannelCode();

    public void onCreate(Activity activity) {
        // The no-argument channel getters read the context the SDK was created with.
        ManifestUtil.init(activity.getApplicationContext());
    }

    /**
     * Empty default hooks; a subclass overrides the ones its channel needs.
     */
    public void onStart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * Two overloads, with and without the activity; neither does anything here.
     */
    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onUserAgreement(Activity activity, boolean isUserAgreement, boolean isStaticsAgreement) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The default ignores the command and never calls callback.
     */
    public void doExtendUI(Activity activity, int command, Map<String, String> params, IGHomeApi.Callback callback) {
    }

    public void initialize(Activity activity, String gameId, IGHomeApi.Callback callback) {
        initializeUI(activity, gameId, callback);
    }

    public void login(Activity activity, IGHomeApi.Callback callback) {
        loginUI(activity, callback);
    }

    public void logout(Activity activity, IGHomeApi.Callback callback) {
        logoutUI(activity, callback);
    }

    public void pay(Activity activity, String orderId, String areaId, String productId, String extend,
                    IGHomeApi.Callback callback) {
        // Adds the stored group id, so calling pay before loginArea sends an empty one.
        payUI(activity, groupId, orderId, areaId, productId, extend, callback);
    }

    public void doExtend(Activity activity, int command, Map<String, String> params, IGHomeApi.Callback callback) {
        doExtendUI(activity, command, params, callback);
    }

    public void getAreaConfig(Activity activity, IGHomeApi.Callback callback) {
        // Sends no parameters; the entries of the answer's data object reach callback as a map.
        requestData(activity, Config.SERVER_URL + "area/config", new HashMap<String, String>(), callback);
    }

    public void getProductConfig(Activity activity, IGHomeApi.Callback callback) {
        requestData(activity, Config.SERVER_URL + "product/config", new HashMap<String, String>(), callback);
    }

    public void getTicket(Activity activity, String gameId, String areaId, IGHomeApi.Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("gameId", gameId);
        params.put("areaId", areaId);
        requestData(activity, Config.SERVER_URL + "ticket", params, callback);
    }

    public void loginArea(Activity activity, String areaId, String groupId) {
        // Stored before the request is sent, so pay uses the new group even if the request fails.
        this.groupId = groupId;
        Map<String, String> params = new HashMap<>();
        params.put("areaId", areaId);
        params.put("groupId", groupId);
        // With a null callback, the area login result is not reported to the game.
        ServerApi.request(activity, Config.SERVER_URL + "area/login", params, null);
    }

    /**
     * Adds the float icon to the activity's content in the corner that position picks (0 top left,
     * 1 top right, 2 bottom left, 3 bottom right), or removes it.
     */
    public void showFloatIcon(Activity activity, boolean show, int position) {
        // Any existing icon is removed first, so repeated calls never stack icons.
        if (floatIcon != null) {
            ((ViewGroup) floatIcon.getParent()).removeView(floatIcon);
            floatIcon = null;
        }
        if (show) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(R.drawable.gl_float_icon);
            // The content frame draws the icon above the game's views because the icon is added
            // last.
            FrameLayout content = activity.findViewById(android.R.id.content);
            // position & 3 keeps the index in 0..3; for example, 5 gives 1 (top right) and -1
            // gives 3 (bottom right).
            content.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, FLOAT_ICON_CORNERS[position & 3]));
            floatIcon = icon;
        }
    }

    public String getApplicationChannel() {
        // Relies on onCreate having initialized ManifestUtil.
        return ManifestUtil.getApplicationChannel();
    }

    public String getApplicationChannel(Context context) {
        // Reads the channel meta-data straight from the given context, so it works without
        // onCreate.
        return ManifestUtil.getMetaData(context, ManifestUtil.CHANNEL);
    }

    public String getApplicationSuperChannel() {
        return ManifestUtil.getApplicationSuperChannel();
    }

    public String getApplicationSuperChannel(Context context) {
        return ManifestUtil.getMetaData(context, ManifestUtil.SUPER_CHANNEL);
    }

    protected void doCallback(Activity activity, final IGHomeApi.Callback callback, final int code, final String message,
                              final Map<String, String> data) {
        // Runs the callback on the UI thread, right away when already on it and queued otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.callback(code, message, data);
            }
        });
    }

    /**
     * Hands the record to GLog, which ignores it until GLog.init has run.
     */
    protected void gLogPost(Activity activity, String type, String name, String params) {
        GLog.record(type, name, params);
    }

    protected void gLogPost(Activity activity, String type, String name) {
        // Records with an empty JSON object as params.
        gLogPost(activity, type, name, "{}");
    }

    protected String getJsonParams(Map<String, String> params, String fallback) {
        // A null map yields fallback; otherwise the map is returned as JSON text, for example
        // {a=1} gives {"a":"1"}.
        return params == null ? fallback : new JSONObject(params).toString();
    }

    /** Answers the server's code and message with the entries of its "data" object. */
    private void requestData(final Activity activity, String url, Map<String, String> params,
                             final IGHomeApi.Callback callback) {
        ServerApi.request(activity, url, params, new HttpCallback() {
            @Override
            public void callback(int code, String msg, Map<?, ?> map) {
                // The "data" entry is cast to String, so it must hold JSON text, which is parsed
                // again into a flat map.
                doCallback(activity, callback, code, msg, JsonUtils.getMapFromJsonString((String) map.get("data")));
            }
        });
    }
}
