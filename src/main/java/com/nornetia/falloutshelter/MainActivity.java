/*
 * Bridges a Unity game to the GHome SDK: each activity lifecycle callback is passed to the GHome
 * singleton after the superclass handles it, and the public methods Unity invokes post SDK calls
 * onto the UI thread. SDK results come back through IGHomeApi.Callback, are packed by
 * CallbackToJson into a JSON string, and are delivered with UnitySendMessage to the receiver
 * object named in UnityCallbackObj, each under its own GH...Callback method name. m_activity is
 * set in onCreate and passed to every SDK call, so the bridge methods rely on onCreate having run
 * first.
 */
package com.nornetia.falloutshelter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.utils.ManifestUtil;
import com.zenbevio.ln.AppStart;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Name of the Unity GameObject that receives every UnitySendMessage from this class; the scene
     * needs an object with exactly this name for results to arrive.
     */
    private static String UnityCallbackObj = "ghome_unity_message_receiver";
    /**
     * Key names of the top-level JSON object built by CallbackToJson.
     */
    private static String CODE = "code";
    private static String MESSAGE = "msg";
    private static String DATA = "data";
    /**
     * Copies of the latest arguments passed by Unity to Initalize, GetTicket, Pay and LoginArea;
     * the posted runnables read their final parameters, not these fields.
     */
    private String m_gameId;
    private String m_areaId;
    private String m_orderId;
    private String m_productId;
    private String m_extend;

    private Activity m_activity;
    private Context m_context;

    public static final int EVENT_ACCOUNT_LOGOUT = 1;
    public static final int EVENT_GAME_FORCE_CLOSE = 2;
    public static final int EVENT_ACCOUNT_CHANGED = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppStart.prepare is called before super.onCreate, ahead of any Unity or GHome setup in
        // this activity.
        AppStart.prepare(this);
        super.onCreate(savedInstanceState);
        // m_activity must be set before GHome.create and before Unity reaches any bridge method,
        // since every SDK call passes it.
        m_activity = this;
        m_context = getApplicationContext();
        GHome.getInstance().create(m_activity);

    }

    @Override
    protected void onResume(){
        super.onResume();
        GHome.getInstance().resume(m_activity);
        // The float icon is shown on every resume and hidden on every pause, so it appears only
        // while the activity is in the foreground; runOnUiThread runs the call at once here
        // because lifecycle methods already run on the UI thread.
        showFloatIcon();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GHome.getInstance().onStart(m_activity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GHome.getInstance().onRestart(m_activity);
    }

    @Override
    protected void onPause(){
        super.onPause();
        GHome.getInstance().pause(m_activity);
        hideFloatIcon();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GHome.getInstance().stop(m_activity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GHome.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        GHome.getInstance().onActivityResult(m_activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity passed here is this, the same object stored in m_activity.
        GHome.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        GHome.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    /**
     * Unity calls this off the UI thread, so the SDK call is posted with runOnUiThread; the
     * runnable reads the argument itself, so a later call cannot change it.
     */
    public void Initalize(final String gameId){
        m_gameId = gameId;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // gameId serves as the log tag, so it must be non-null or the runnable throws
                // before initialize is called.
                Log.d( gameId .toString(),"GHome run Initalize");
                //初始化结果回调
                GHome.getInstance().initialize(m_activity, gameId, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        String retJson = CallbackToJson(code, msg, data);

                        Log.i("com.nornetia.falloutshelter", "InitResult: " + retJson);
                        // The result reaches Unity as GHInitializeCallback with a JSON string such
                        // as {"code":0,"msg":"ok","data":{}}.
                        UnityPlayer.UnitySendMessage(UnityCallbackObj, "GHInitializeCallback", retJson);
                    }
                });
            }
        });
    }

    public void Destroy(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GHome.getInstance().destroy(m_activity);
            }
        });
    }

    /**
     * The login result arrives asynchronously as GHLoginCallback; Unity must wait for that
     * message, since this method returns before the SDK answers.
     */
    public void Login(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //登陆结果回调
                GHome.getInstance().login(m_activity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        String retJson = CallbackToJson(code, msg, data);

                        Log.i("com.nornetia.falloutshelter", "LoginResult: " + retJson);
                        UnityPlayer.UnitySendMessage(UnityCallbackObj, "GHLoginCallback", retJson);
                    }
                });
            }
        });
    }

    public void GetChannelCode(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Channel values are read from ManifestUtil and sent back at once, without a GHome
                // callback.
                String superChannel =  ManifestUtil.getApplicationSuperChannel();
                String subChannel =  ManifestUtil.getApplicationChannel();

                try {
                    JSONObject object = new JSONObject();
                    object.put("superChannel", superChannel);
                    object.put("subChannel", subChannel);

                    Map<String,String> data = new HashMap<>();
                    // The channel object is stored as a string value, so CallbackToJson escapes
                    // it: Unity receives data.channelcode as text like {\"superChannel\":...} and
                    // must parse it a second time.
                    data.put("channelcode", object.toString());
                    String retJson = CallbackToJson(0, "ok", data);

                    Log.i("com.nornetia.falloutshelter", "GetChannelCode: " + retJson);
                    UnityPlayer.UnitySendMessage(UnityCallbackObj, "GHGetChannelCodeCallback", retJson);
                } catch (JSONException e) {
                    // On a JSON error nothing is sent, so Unity gets no GHGetChannelCodeCallback
                    // at all.
                    e.printStackTrace();
                }
            }
        });
    }

    public void Logout(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GHome.getInstance().logout(m_activity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                    //注销结果回调
                    String retJson = CallbackToJson(code, msg, data);

                    Log.i("com.nornetia.falloutshelter", "LogoutResult: " + retJson);
                    UnityPlayer.UnitySendMessage(UnityCallbackObj, "GHLogoutCallback", retJson);
                    }
                });
            }
        });
    }

    public boolean IsNetworkAvailable (){
        return false;
    }

    /**
     * The four arguments are also kept in fields; the posted runnable reads its own arguments.
     */
    public void Pay(final String orderId,final String areaId,final String productId,final String extend){
        m_orderId = orderId;
        m_areaId = areaId;
        m_productId = productId;
        m_extend = extend;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The order, area, product and extend strings are passed through unchanged; the
                // SDK result reaches Unity as GHPayCallback.
                GHome.getInstance().pay(m_activity, orderId, areaId, productId, extend, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        String retJson = CallbackToJson(code, msg, data);

                        Log.i("com.nornetia.falloutshelter", "LogoutResult: " + retJson);
                        UnityPlayer.UnitySendMessage(UnityCallbackObj, "GHPayCallback", retJson);
                    }
                });
            }
        });
    }

    public void GetAreaConfig() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The area configuration result goes to GHGetAreaConfigCallback, with the SDK's
                // data map entries becoming keys of the JSON data object.
                GHome.getInstance().getAreaConfig(m_activity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        String retJson = CallbackToJson(code, msg, data);

                        Log.i("com.nornetia.falloutshelter", "GetAreaResult: " + retJson);
                        UnityPlayer.UnitySendMessage(UnityCallbackObj, "GHGetAreaConfigCallback", retJson);
                    }
                });
            }
        });
    }

    public void GetProductConfig() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as GetAreaConfig, delivered as GHGetProductConfigCallback.
                GHome.getInstance().getProductConfig(m_activity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        String retJson = CallbackToJson(code, msg, data);

                        Log.i("com.nornetia.falloutshelter", "GetAreaResult: " + retJson);
                        UnityPlayer.UnitySendMessage(UnityCallbackObj, "GHGetProductConfigCallback", retJson);
                    }
                });
            }
        });
    }

    public void GetTicket(final String gameId, final String areaId) {
        m_gameId = gameId;
        m_areaId = areaId;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // gameId and areaId are passed straight through; the ticket result reaches Unity
                // as GHGetTicketCallback.
                GHome.getInstance().getTicket(m_activity, gameId, areaId, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        String retJson = CallbackToJson(code, msg, data);

                        Log.i("com.nornetia.falloutshelter", "GetTicketResult: " + retJson);
                        UnityPlayer.UnitySendMessage(UnityCallbackObj, "GHGetTicketCallback", retJson);
                    }
                });
            }
        });
    }

    public void PayCheckOrder() {

    }


    public void LoginArea(final String areaId) {
        m_areaId = areaId;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loginArea takes no callback, so Unity receives no result message for it; the
                // third argument is always an empty string here.
                GHome.getInstance().loginArea(m_activity, areaId, "");
            }
        });
    }

    public void showFloatIcon(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showFloatIcon and hideFloatIcon differ only in the boolean argument, true here
                // and false in hideFloatIcon.
                GHome.getInstance().showFloatIcon(m_activity, true, 0);
            }
        });
    }

    public void hideFloatIcon(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GHome.getInstance().showFloatIcon(m_activity, false, 0);
            }
        });
    }

    /**
     * Unlike the other bridge methods, DoExtend calls the SDK directly on the calling thread
     * rather than posting to the UI thread.
     */
    public void DoExtend(int command, String key, String args, String data) {
        Map<String, String> params = new HashMap<String, String>();
        // key must be non-null since equals is called on it; an empty key sends null params,
        // otherwise params holds two entries, e.g. key "a", args "b", data "c" gives {a=b,
        // data=c}, and a key of "data" is overwritten by the data argument.
        if(key.equals("")) {
            params = null;
        }else {
            params.put(key, args);
            params.put("data", data);
        }
        GHome.getInstance().doExtend(m_activity, command, params, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                // Only these two result codes are forwarded to Unity
                if (code == 0 || code == -10869613) {
                    String retJson = CallbackToJson(code, msg, data);
                    Log.i("com.nornetia.falloutshelter", "GetAreaResult: " + retJson);
                    UnityPlayer.UnitySendMessage(UnityCallbackObj, "GHDoExtendCallback", retJson);
                }
            }
        });
    }

    /**
     * Builds a JSON object with code, msg and data keys from an SDK result, e.g. code 0, msg "ok",
     * data {k=v} gives {"code":0,"msg":"ok","data":{"k":"v"}}; a null map yields an empty data
     * object, and a JSONException leaves the empty string as the result, which callers still send
     * to Unity.
     */
    String CallbackToJson(int code, String msg, Map<String, String> data){
        String retJson = "";
        try {
            JSONObject object = new JSONObject();
            object.put(CODE, code);
            object.put(MESSAGE, msg);

            JSONObject dataObject = new JSONObject();
            if(data != null){
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    // Values stay strings, so numbers in the map arrive in Unity as JSON strings,
                    // not numbers.
                    dataObject.put(entry.getKey(), entry.getValue());
                }
            }
            object.put(DATA, dataObject);
            retJson = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retJson;
    }

}
