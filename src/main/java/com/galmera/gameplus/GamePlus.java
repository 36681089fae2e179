/*
 * Entry points a game calls. Each one starts a ServerApi request and handles the answer on the
 * main thread, copying settings, error messages or the session's user and token into Config and
 * ErrorCodeUtil before the game's callback runs. my_setSdkVersion and my_initGame set values that
 * ServerApi reads into every later request, so they come first. A successful sign-in through the
 * login view fills USER_ID and TOKEN, which later requests carry until my_logoutView blanks them.
 */
package com.galmera.gameplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.LoginCallback;
import com.galmera.gameplus.callback.PayCallback;
import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.AgreementUtilNew;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.utils.JsonUtils;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's calls to its servers, and its login view.
 */
public class GamePlus {

    public static void my_setSdkVersion(String version) {
        Config.SDK_VERSION = version;
    }

    /**
     * A false debug flag leaves Log.isDebug as it was, so an earlier true stays on.
     */
    public static void my_initGame(Activity activity, String gameId, boolean debug) {
        Config.GAME_ID = gameId;
        if (debug) {
            Log.isDebug = true;
        }
    }

    public static void my_getAppConfiguration(Object caller, Activity activity, String channelCode, final ErrorCallback callback) {
        ServerApi.request(activity, Config.SERVER_URL + "app/config", params("channelCode", channelCode), new HttpCallback() {
            @Override
            public void callback(int code, String msg, Map<?, ?> map) {
                // Only a success is parsed: the data value is the nested object as JSON text, read
                // here into a flat map. A missing needFloatWindowPermission leaves the field null,
                // and showAgreementDialog is true only for the exact text true.
                if (code == 0) {
                    Map<String, String> data = JsonUtils.getMapFromJsonString((String) map.get("data"));
                    Config.NEEDFLOATWINDOWAPERMISSION = data.get("needFloatWindowPermission");
                    Config.SHOW_AGREEMENT_DIALOG = "true".equals(data.get("showAgreementDialog"));
                }
                // Runs on every answer, failed or not, with the code and message that ServerApi
                // settled on.
                callback.callback(code, msg);
            }
        });
    }

    public static void my_initErrorCodeList(Object caller, Activity activity, String gameId, String channelCode) {
        // params returns a mutable map, so gameId can be added; ServerApi keeps this explicit
        // gameId instead of Config.GAME_ID.
        Map<String, String> params = params("channelCode", channelCode);
        params.put("gameId", gameId);
        ServerApi.request(activity, Config.SERVER_URL + "error/codes", params, new HttpCallback() {
            @Override
            public void callback(int code, String msg, Map<?, ?> map) {
                // There is no callback. A failed request changes nothing, and a success merges
                // into the stored messages, replacing codes already present.
                if (code == 0) {
                    ErrorCodeUtil.setErrorCodes(JsonUtils.getMapFromJsonString((String) map.get("data")));
                }
            }
        });
    }

    /**
     * A new SDK version asks for the agreements again: the stored versions are cleared.
     */
    public static void my_updateAgreement(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(SharedPreferencesUtil.PREFS, Context.MODE_PRIVATE);
        // A missing stored version reads as null, which never equals SDK_VERSION, so a first run
        // always rewrites the agreement record.
        if (!Config.SDK_VERSION.equals(prefs.getString("sdk_version", null))) {
            // The stored texts are written back unchanged with versions 0, so
            // isAgreementNeedUpdate is true for any server version above 0.
            AgreementUtilNew.updateAgreement(activity, 0, 0, AgreementUtilNew.getAgreementFirst(activity),
                    AgreementUtilNew.getAgreementSecond(activity));
            prefs.edit().putString("sdk_version", Config.SDK_VERSION).apply();
        }
    }

    public static void getAgreementUrl(Object caller, Activity activity, String gameId, HttpCallback callback) {
        // The raw answer map goes straight to the caller's callback.
        ServerApi.request(activity, Config.SERVER_URL + "agreement/version", params("gameId", gameId), callback);
    }

    public static void getAgreementContent(Object caller, Activity activity, String gameId, HttpCallback callback) {
        ServerApi.request(activity, Config.SERVER_URL + "agreement/content", params("gameId", gameId), callback);
    }

    /**
     * Shows the login view. Login and guest sign in; a refused sign-in keeps the view and answers
     * its code, close answers -100. The upgrade form binds the account and password to the
     * logged-in guest instead.
     */
    public static void my_loginView(final Activity activity, final LoginCallback callback, boolean hideGuest,
                                    final boolean upgrade) {
        final Dialog dialog = new Dialog(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light"));
        dialog.setContentView(R.layout.gl_login_view);
        // Not cancelable, so the back key cannot close it; only a successful sign-in or the close
        // button dismisses it.
        dialog.setCancelable(false);
        final EditText account = dialog.findViewById(R.id.gl_account);
        final EditText password = dialog.findViewById(R.id.gl_password);
        final TextView message = dialog.findViewById(R.id.gl_message);
        Button login = dialog.findViewById(R.id.gl_login);
        Button guest = dialog.findViewById(R.id.gl_guest);
        if (upgrade) {
            login.setText(R.string.gl_bind);
        }
        guest.setVisibility(hideGuest ? View.GONE : View.VISIBLE);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length counts every character, so a field of spaces passes this check and goes
                // to the server.
                if (account.length() == 0 || password.length() == 0) {
                    message.setText(R.string.gl_empty_field);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("account", account.getText().toString());
                params.put("password", password.getText().toString());
                // The upgrade form posts the same fields to the upgrade path; ServerApi adds the
                // current USER_ID and TOKEN to the body.
                signIn(activity, dialog, message, upgrade ? "upgrade" : "login", params, callback);
            }
        });
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest sign-in sends no fields of its own, only what ServerApi adds.
                signIn(activity, dialog, message, "guest", new HashMap<String, String>(), callback);
            }
        });
        dialog.findViewById(R.id.gl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissed before the callback, which gets an empty data map.
                callback.callback(-100, "closed", new HashMap<String, String>());
            }
        });
        dialog.show();
    }

    public static void my_upgradeView(Object caller, Activity activity, LoginCallback callback) {
        // Hides the guest button, labels the login button as bind and makes it post to the upgrade
        // path.
        my_loginView(activity, callback, true, true);
    }

    /** The session ends whatever the server answers. */
    public static void my_logoutView(Object caller, Activity activity, final ResultCallback callback) {
        // ServerApi reads USER_ID and TOKEN while building the body, before they are blanked, so
        // the logout request still carries the session.
        ServerApi.request(activity, Config.PASSPORT_URL + "logout", new HashMap<String, String>(), new HttpCallback() {
            @Override
            public void callback(int code, String msg, Map<?, ?> map) {
                Config.USER_ID = "";
                Config.TOKEN = "";
                // A failed request has no data entry; null is no JSON object, so the callback gets
                // an empty map.
                callback.callback(code, msg, JsonUtils.getMapFromJsonString((String) map.get("data")));
            }
        });
    }

    public static void my_payInGameProduct(Object caller, Activity activity, String groupId, String orderId, String areaId,
                                           String productId, String extend, String jsonParams, final PayCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("orderId", orderId);
        params.put("areaId", areaId);
        params.put("productId", productId);
        params.put("extend", extend);
        params.put("params", jsonParams);
        ServerApi.request(activity, Config.PAY_URL + "order", params, new HttpCallback() {
            @Override
            public void callback(int code, String msg, Map<?, ?> map) {
                callback.callback(code, msg, JsonUtils.getMapFromJsonString((String) map.get("data")));
            }
        });
    }

    /** On success the view closes and the session keeps the user and its token. */
    private static void signIn(Activity activity, final Dialog dialog, final TextView message, String path,
                               Map<String, String> params, final LoginCallback callback) {
        ServerApi.request(activity, Config.PASSPORT_URL + path, params, new HttpCallback() {
            @Override
            public void callback(int code, String msg, Map<?, ?> map) {
                // The token is removed from data on every answer, so the game's callback never
                // sees it; it is kept only in Config.TOKEN.
                Map<String, String> data = JsonUtils.getMapFromJsonString((String) map.get("data"));
                String token = data.remove("token");
                // On failure the view stays open and shows the server's or ServerApi's message, so
                // the user can try again.
                if (code == 0) {
                    dialog.dismiss();
                    Config.USER_ID = data.get("userid");
                    Config.TOKEN = token;
                } else {
                    message.setText(msg);
                }
                // Called on success and failure alike, after the view and the session have been
                // updated.
                callback.callback(code, msg, data);
            }
        });
    }

    /**
     * Returns a new mutable one-entry map that callers may add to.
     */
    private static Map<String, String> params(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }
}
