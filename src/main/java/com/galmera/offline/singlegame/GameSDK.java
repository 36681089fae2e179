/*
 * Keeps one shared login session in a lazily created singleton and wraps the game's network calls
 * around it, reporting every outcome through a GameSDKCallback. login stores appId, areaId and
 * groupId, then fills userid, gtoken and docurl from the server reply; logout clears most of them
 * again. The save-data methods need docurl and the order and award methods need gtoken, so login
 * must succeed before any of them, or they report -1 at once without a request. Each request is
 * handed to GLRequestExecutor.doAsync as an anonymous request subclass whose onSuccess and
 * onFailure overrides build the callback. Every failure handler starts from code -1 and a
 * method-specific message, replaced by the failure map's "code" and "message" entries when
 * present.
 */
package com.galmera.offline.singlegame;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.galmera.offline.gameplus.callback.GameSDKCallback;
import com.galmera.offline.gameplus.utils.CacheDirectoryUtils;
import com.galmera.offline.gameplus.utils.GLRequestExecutor;
import com.galmera.offline.gameplus.utils.IMEIUtil;
import com.galmera.offline.gameplus.utils.JsonUtils;
import com.galmera.offline.gameplus.utils.ManifestUtil;
import com.galmera.offline.gameplus.utils.log.ConsoleAdapter;
import com.galmera.offline.gameplus.utils.log.Log;
import com.galmera.offline.gameplus.utils.network.GLGetRequest;
import com.galmera.offline.gameplus.utils.network.GLPostRequest;
import com.galmera.offline.gameplus.utils.network.GLPutRequest;
import com.galmera.offline.gameplus.utils.network.Http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * GameSDK 对外公共类
 */
public class GameSDK implements GameSDKInterface {

    private static String TAG = "GameSDK";
    //声明 GameSDK 单例对象
    private static GameSDK instance;

    //声明和登陆有关系的一些属性
    private String appId;
    private String groupId;
    private String areaId;
    /**
     * Read from the manifest during login and sent as a query parameter of the login URL, together
     * with version_sdk.
     */
    private String version_gameapp;//游戏版本号
    private String version_sdk;//SDK版本号
    /**
     * Session token taken from the login reply; the order and award methods refuse to run while it
     * is null or empty, and the save-data methods send it as the X-Auth-Token header.
     */
    private String gtoken;
    private String userid;//用户ID
    /**
     * Save-data address from the login reply; both save-data methods check it for null or empty
     * before doing anything and use it as the request URL.
     */
    private String docurl;//登录接口返回的存档 URL

    /**
     * 单例模式
     */
    public static GameSDK getInstance() {
        // Created on first use; every later call returns the same object, so the session fields
        // written by login are seen by all callers until logout clears them.
        if (instance == null) {
            instance = new GameSDK();
        }
        return instance;
    }

    //====================================================================================================
    //=========================================GameSDKInterface Method====================================
    //====================================================================================================

    @Override
    public void initialize(Activity activity, final String appId, GameSDKCallback callback) {
        // 1.添加控制台日志输出，便于调试
        Log.addAdapter(new ConsoleAdapter(0));

        // 2.开始进行初始化
        Log.info(TAG, "initialize start");

        // 3.检查 appId 的合法性
        if (appId == null || appId.equals("")) {
            // A null or empty appId reports -1 and leaves the stored appId untouched.
            Log.info(TAG, "initialize -> appId do not exit.");
            callback.callback(-1, "appId do not exit.", null);
        } else {
            // 4.初始化成功
            this.appId = appId;
            // Only this branch stores appId, but login replaces it with its own appid argument, so
            // the value set here lasts only until the next login.
            callback.callback(0, "initialize success.", null);
            Log.info(TAG, "initialize success");
        }
    }

    @Override
    public void isNetworkAvailable(Context context, GameSDKCallback callback) {
        // 1.开始判断网络是否可用
        Log.info(TAG, "isNetworkAvailable start");

        // 2.检查网络连接
        Map<String, String> map = new HashMap<>();
        // getSystemService can return null; that case falls to the last else and is reported the
        // same way as having no connection.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // Both isConnected and a CONNECTED state are required; a null active network also
            // counts as unavailable.
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                // 2.1.网络可用(这里还区分WiFi还是移动网络)
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    map.put("networkState", "WiFi");
                } else {
                    // Any connected type other than Wi-Fi, such as mobile data, is reported as
                    // "WWAN".
                    map.put("networkState", "WWAN");
                }
                callback.callback(0, "Network Is Available", map);
                //返回结果打印日志
                Log.info(TAG, "isNetworkAvailable networkState->" + map);
            } else {
                //2.2.网络不可用
                map.put("networkState", "noNetwork");
                // Code -1 with networkState "noNetwork" here and in the branch below, so callers
                // get the same result whether the service is missing or no network is up.
                callback.callback(-1, "Network Is Not Available", map);
                //返回结果打印日志
                Log.info(TAG, "isNetworkAvailable networkState->Network Is Not Available");
            }
        } else {
            //2.3.网络不可用
            map.put("networkState", "noNetwork");
            callback.callback(-1, "Network Is Not Available", map);
            //返回结果打印日志
            Log.info(TAG, "isNetworkAvailable networkState->Network Is Not Available");
        }
    }

    @Override
    public void login(final Context context, String appid, String areaid, String groupid, String ticket, final GameSDKCallback callback) {
        // 1.开始登陆
        Log.info(TAG, "login start");

        // 2.检查 appId 的合法性
        if (appid == null || appid.equals("")) {
            // An empty or null appid reports -2, not the -1 used elsewhere, and no session field
            // is changed.
            callback.callback(-2, "appid is empty,please initialize appid", null);

            Log.info(TAG, "login ->appid is empty,please initialize appid");
        } else {
            // These fields are overwritten before the request is sent, so they keep the new values
            // even if the login request then fails.
            this.appId = appid;
            this.areaId = areaid;
            this.groupId = groupid;
            //获取游戏版本号
            this.version_gameapp = ManifestUtil.getApkVersionCode(context);
            //获取SDK版本号
            this.version_sdk = "1.0.0.1";
            //获取当前设备device id
            String deviceid = IMEIUtil.getDeviceIdAndroidId(context);

            // 3.封装参数，发送网络请求
            String url = Config.LOGIN_URL + "?ticket=" + Uri.encode(ticket) + "&appid=" + Uri.encode(appid) + "&areaid=" + Uri.encode(areaid) + "&deviceid=" + deviceid + "&version_gameapp=" + version_gameapp + "&version_sdk=" + version_sdk;
            // Only the base URL is logged; the full URL carries the ticket and device id. ticket,
            // appid and areaid are escaped with Uri.encode, while deviceid and both version
            // strings are appended as they are.
            Log.info(TAG, "login url->" + Config.LOGIN_URL);
            // Passes a null header map, so this request carries no X-Auth-Token.
            GLRequestExecutor.doAsync(
                    new GLGetRequest(context, null, url) {

                        @Override
                        protected void onSuccess(int code, Map<?, ?> map) {
                            super.onSuccess(code, map);
                            // 3.1.处理登陆返回结果
                            Log.info(GameSDK.TAG, "login success callback->code = " + code);
                            //获取用户字符串通行证，用于调用相应的接口使用
                            Map<?, ?> dataMap = JsonUtils.getMapFromJsonString((String) map.get("data"));
                            // The reply's "data" entry is a JSON string; it is parsed, and userid,
                            // gtoken and docurl are kept on the singleton, which is what unlocks
                            // the save-data, order and award methods. The parsed map is handed to
                            // the caller with the server's code.
                            userid = (String) dataMap.get("userid");
                            gtoken = (String) dataMap.get("gtoken");
                            docurl = (String) dataMap.get("docurl");
                            // 3.2.登陆成功
                            callback.callback(code, "login success", (Map<String, String>) dataMap);
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            super.onFailure(map);
                            // 3.3.登录失败
                            int errorCode = -1;
                            String errorMsg = "login fail";
                            if (map != null) {
                                if (map.containsKey("code")) {
                                    // The "code" entry is read as a numeric string; without it the
                                    // result stays -1.
                                    errorCode = Integer.parseInt((String) map.get("code"));
                                }
                                if (map.containsKey("message")) {
                                    errorMsg = (String) map.get("message");
                                }
                            }
                            // 3.4.登录结果返回
                            callback.callback(errorCode, errorMsg, (Map<String, String>) map);
                            // The callback runs before this log line, so the log comes after
                            // anything the caller does in its callback.
                            Log.info(GameSDK.TAG, "login success callback->errorCode = " + errorCode + "errorMsg = " + errorMsg + ",data=" + (map != null ? map.toString() : "null"));
                        }
                    }
            );
        }
    }

    @Override
    public void logout(GameSDKCallback callback) {
        //清除 userid，gtoken 的缓存
        userid = null;
        // groupId and the two version fields are not cleared. With gtoken and docurl now null,
        // every save-data, order and award call reports -1 until the next login.
        areaId = null;
        appId = null;
        gtoken = null;
        docurl = null;
        callback.callback(0, "logout success!", null);
        Log.info(TAG, "logout success ");
    }

    @Override
    public void downloadSavedata(Context context, GameSDKCallback callback) {
        // 1.开始下载存档
        Log.info(TAG, "downloadSavedata start ");

        Map<String, String> map = new HashMap<>();
        // The header map and cache path are built before the login check, so gtoken may still be
        // null here; the map is only used once docurl is known to be set.
        map.put("X-Auth-Token", gtoken);
        // Download target inside the "data" cache directory; the same path goes into the request
        // and is returned to the caller as "filePath".
        final String downfilepath = CacheDirectoryUtils.getCacheDirectory(context, "data").getPath();

        // 2.判断是否已经登录
        if (docurl == null || docurl.equals("")) {
            // Not logged in is judged by docurl alone, unlike the order and award methods, which
            // check gtoken.
            callback.callback(-1, "user not login,please login before any operation", null);

            Log.info(TAG, "downloadSavedata -> user not login,please login before any operation");
        } else {
            // 3.开始下载
            Log.info(TAG, "downloadSavedata start run GLGetRequest-> docurl=" + docurl + ",downfilepath=" + downfilepath);

            // The five-argument GLGetRequest constructor takes the token header, the save-data
            // URL, a false flag and the local file path.
            GLRequestExecutor.doAsync(
                    new GLGetRequest(context, map, docurl, false, downfilepath) {
                        @Override
                        protected void onSuccess(int code, Map<?, ?> map) {
                            super.onSuccess(code, map);
                            // 4.处理下载结果
                            HashMap dataMap = (HashMap) map;
                            //将存档路径一并返回
                            dataMap.put("filePath", downfilepath);
                            // filePath has been added into the response map itself before it is
                            // passed on. The code reported is always 0, whatever the request's
                            // code is.
                            callback.callback(0, "down success", dataMap);
                            // Logs the map after filePath was added, so the logged data includes
                            // the local path.
                            Log.info(GameSDK.TAG, "downloadSavedata  GLGetRequest success callback->code=" + code + ",data=" + (map != null ? map.toString() : "null"));
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            super.onFailure(map);
                            int errorCode = -1;
                            String errorMsg = "down fail";
                            if (map != null) {
                                if (map.containsKey("code")) {
                                    // Same error mapping as in login: a numeric "code" entry
                                    // overrides -1 and a "message" entry overrides "down fail".
                                    errorCode = Integer.parseInt((String) map.get("code"));
                                }
                                if (map.containsKey("message")) {
                                    errorMsg = (String) map.get("message");
                                }
                            }
                            // A null failure map is handed to the callback as null.
                            callback.callback(errorCode, errorMsg, map == null ? null : (Map<String, String>) map);
                            Log.info(GameSDK.TAG, "downloadSavedata  GLGetRequest onFailure callback->errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                        }
                    }
            );
            // Logged as soon as doAsync returns; the result itself arrives only through onSuccess
            // or onFailure.
            Log.info(TAG, "downloadSavedata finished");
        }

    }

    @Override
    public void uploadSavedata(Context context, String filePath, GameSDKCallback callback) {
        // 1.开始上传存档
        Log.info(TAG, "uploadSavedata start ");

        // 2.判断是否已经登录
        if (docurl == null || docurl.equals("")) {
            callback.callback(-1, "user not login,please login before any operation", null);

            Log.info(TAG, "uploadSavedata -> user not login,please login before any operation");
        } else {
            // 3.开始上传
            Map<String, String> map = new HashMap<>();
            // The token from login authorises the upload, the same as for the download.
            map.put("X-Auth-Token", gtoken);

            Log.info(TAG, "uploadSavedata start run GLGetRequest-> docurl=" + docurl + ",filePath=" + filePath);
            // The PUT goes to the same docurl used for download, sending the caller's filePath,
            // which is not checked here.
            GLRequestExecutor.doAsync(
                    new GLPutRequest(context, map, docurl, filePath, false) {
                        @Override
                        protected void onSuccess(int code, Map<?, ?> map) {
                            super.onSuccess(code, map);
                            // The code reported is 0 regardless of the request's code.
                            callback.callback(0, "file upload success", (Map<String, String>) map);
                            // Logs the server's code, while the callback above reports 0.
                            Log.info(GameSDK.TAG, "uploadSavedata  GLPutRequest success callback->code=" + code + ",data=" + (map != null ? map.toString() : "null"));
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            super.onFailure(map);
                            int errorCode = -1;
                            String errorMsg = "file upload failed";
                            if (map != null) {
                                if (map.containsKey("code")) {
                                    // A missing "code" keeps -1; a missing "message" keeps "file
                                    // upload failed".
                                    errorCode = Integer.parseInt((String) map.get("code"));
                                }
                                if (map.containsKey("message")) {
                                    errorMsg = (String) map.get("message");
                                }
                            }
                            // As in the download handler, a null failure map reaches the callback
                            // as null.
                            callback.callback(errorCode, errorMsg, map == null ? null : (Map<String, String>) map);
                            Log.info(GameSDK.TAG, "uploadSavedata  GLPutRequest onFailure callback->errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                        }
                    }
            );
            Log.info(TAG, "uploadSavedata finished");
        }
    }

    @Override
    public void requestUndeliveredOrderInfo(Context context, GameSDKCallback callback) {
        // 1.开始请求未领取的礼包；
        Log.info(TAG, "requestUndeliveredOrderInfo start ");

        // 2.判断是否已经登录；
        if (gtoken == null || gtoken.equals("")) {
            // Gated on gtoken rather than docurl; the request itself is built from gtoken, appId
            // and areaId.
            callback.callback(-1, "user not login,please login before any operation", null);

            Log.info(TAG, "requestUndeliveredOrderInfo -> user not login,please login before any operation");
        } else {
            // 3.拼接请求参数；
            TreeMap<String, String> param = new TreeMap<>();
            // TreeMap iterates its keys in sorted order, so the parameters come out as appId,
            // areaId, gtoken, platform no matter the order of the put calls.
            param.put("gtoken", gtoken);
            param.put("appId", appId);
            param.put("areaId", areaId);
            // platform is always sent as "1".
            param.put("platform", "1");

            // Query string built from the sorted map and appended after "?"; gtoken travels in the
            // URL, not in a header.
            final String url = Config.REQUEST_UNDELIVERED_ORDERINFO_URL + "?" + Http.getHttpPostStr(param);

            // Only the base URL is logged, keeping gtoken out of the log.
            Log.info(TAG, "requestUndeliveredOrderInfo start run GLGetRequest-> url=" + Config.REQUEST_UNDELIVERED_ORDERINFO_URL);
            GLRequestExecutor.doAsync(
                    new GLGetRequest(context, url) {
                        @Override
                        protected void onSuccess(int code, Map<?, ?> map) {
                            super.onSuccess(code, map);
                            // 4.取出 productList，并返回给接入方；
                            Map<String, String> data = new HashMap<>();
                            //取出data中的productList，作为礼包信息返回
                            if (map != null && map.containsKey("data")) {
                                // The "data" entry is a JSON string; its productList value is
                                // returned under the key "orderList". A reply without "data" still
                                // reports 0 with an empty map.
                                String orderList = JsonUtils.getValue((String) map.get("data"), "productList");
                                data.put("orderList", orderList);
                            }
                            // Always reports 0, not the request's code, once onSuccess runs.
                            callback.callback(0, "request success", data);
                            Log.info(GameSDK.TAG, "requestUndeliveredOrderInfo GLGetRequest success callback->code=" + code + ",data=" + (map != null ? map.toString() : "null"));
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            super.onFailure(map);
                            int errorCode = -1;
                            String errorMsg = "request failed";
                            if (map != null) {
                                if (map.containsKey("code")) {
                                    // Same error mapping as the other handlers: numeric "code" and
                                    // "message" entries override -1 and "request failed".
                                    errorCode = Integer.parseInt((String) map.get("code"));
                                }
                                if (map.containsKey("message")) {
                                    errorMsg = (String) map.get("message");
                                }
                            }
                            // The failure map is cast and passed as is, so a null map reaches the
                            // callback as null.
                            callback.callback(errorCode, errorMsg, (Map<String, String>) map);
                            Log.info(GameSDK.TAG, "requestUndeliveredOrderInfo GLGetRequest onFailure callback->errorCode=" + errorCode + ",errorMsg=" + errorMsg + ",data=" + (map != null ? map.toString() : "null"));
                        }
                    }
            );
            Log.info(TAG, "requestUndeliveredOrderInfo finished");
        }
    }

    @Override
    public void reportOrderResult(Context context, List<String> orderId, GameSDKCallback callback) {
        // 1.开始上报领取礼包的结果
        Log.info(TAG, "reportOrderResult start ");

        // 2.判断用户是否已经登录
        if (gtoken == null || gtoken.equals("")) {
            callback.callback(-1, "user not login,please login before any operation", null);
            Log.info(TAG, "reportOrderResult ->appid is empty,please initialize appid");
        } else {
            // 3.拼接请求参数
            String orderIdStr = JsonUtils.getJsonFromList("orderId", orderId);

            TreeMap<String, String> param = new TreeMap<>();
            param.put("gtoken", gtoken);
            param.put("appId", appId);
            param.put("orderList", orderIdStr);

            // Sorted parameters in the order appId, gtoken, orderList, built into the body text of
            // the POST rather than a query string.
            final String postStr = Http.getHttpPostStr(param);

            Log.info(TAG, "reportOrderResult start run GLPostRequest-> url=" + Config.REPORT_ORDER_RESULT_URL);
            // The five-argument GLPostRequest constructor is given a null header map and a null
            // last argument.
            GLRequestExecutor.doAsync(
                    new GLPostRequest(context, null, Config.REPORT_ORDER_RESULT_URL, postStr, null) {
                        @Override
                        protected void onSuccess(int code, Map<?, ?> map) {
                            super.onSuccess(code, map);
                            // 4.上报成功后，将返回的 code 码回调给接入方
                            callback.callback(code, "request success", (Map<String, String>) map);
                            Log.info(GameSDK.TAG, "reportOrderResult GLPostRequest success callback->code=" + code + ",data=" + (map != null ? map.toString() : "null"));
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            super.onFailure(map);
                            //获取数据失败返回的信息
                            int errorCode = -1;
                            String errorMsg = "request failed";
                            if (map != null) {
                                if (map.containsKey("code")) {
                                    // A numeric "code" entry replaces the default -1.
                                    errorCode = Integer.parseInt((String) map.get("code"));
                                }
                                if (map.containsKey("message")) {
                                    errorMsg = (String) map.get("message");
                                }
                            }
                            // The failure map is passed through, so its code and message fields
                            // reach the caller alongside the mapped values.
                            callback.callback(errorCode, errorMsg, (Map<String, String>) map);
                            Log.info(GameSDK.TAG, "reportOrderResult GLPostRequest failed callback->data=" + (map != null ? map.toString() : "null"));
                        }
                    }
            );
            Log.info(TAG, "reportOrderResult finished");
        }
    }

    @Override
    public void requestAwardInfo(Context context, GameSDKCallback callback) {
        //请求奖励信息
        Log.info(TAG, "requestAwardInfo start ");
        // Same gtoken check as the order methods; without a token no request is built.
        if (gtoken == null || gtoken.equals("")) {
            callback.callback(-1, "user not login,please login before any operation", null);
            Log.info(TAG, "requestAwardInfo ->appid is empty,please initialize appid");
        } else {
            TreeMap<String, String> param = new TreeMap<>();
            param.put("gtoken", gtoken);
            param.put("appId", appId);
            // areaId is the value stored by login and is null after logout, though the gtoken
            // check stops that case first.
            param.put("areaId", areaId);
            param.put("platform", "1"); //默认为1

            // Same sorted parameters and URL shape as requestUndeliveredOrderInfo, against the
            // award endpoint.
            final String url = Config.REQUEST_AWARDINFO_URL + "?" + Http.getHttpPostStr(param);

            Log.info(TAG, "requestAwardInfo start run GLGetRequest-> url=" + Config.REQUEST_AWARDINFO_URL);
            GLRequestExecutor.doAsync(
                    new GLGetRequest(context, url) {
                        @Override
                        protected void onSuccess(int code, Map<?, ?> map) {
                            super.onSuccess(code, map);
                            // Logged before the callback here, unlike the order query, where the
                            // log follows it.
                            Log.info(GameSDK.TAG, "requestAwardInfo GLGetRequest success callback->code=" + code + ",data=" + (map != null ? map.toString() : "null"));
                            Map<String, String> data = new HashMap<>();
                            if (map != null && map.containsKey("data")) {
                                // The award reply is read like the order reply: productList from
                                // the "data" JSON is returned under "orderList", and a reply
                                // without "data" gives an empty map.
                                String orderList = JsonUtils.getValue((String) map.get("data"), "productList");
                                data.put("orderList", orderList);
                            }
                            // Reports 0 regardless of the request's code.
                            callback.callback(0, "request success", data);
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            super.onFailure(map);
                            //获取数据失败返回的信息
                            int errorCode = -1;
                            String errorMsg = "request failed";
                            if (map != null) {
                                if (map.containsKey("code")) {
                                    // A numeric "code" entry replaces the default -1.
                                    errorCode = Integer.parseInt((String) map.get("code"));
                                }
                                if (map.containsKey("message")) {
                                    errorMsg = (String) map.get("message");
                                }
                            }
                            // The failure map goes to the caller unchanged, or null if there was
                            // none.
                            callback.callback(errorCode, errorMsg, (Map<String, String>) map);
                            Log.info(GameSDK.TAG, "requestAwardInfo GLGetRequest failed callback->data=" + (map != null ? map.toString() : "null"));
                        }
                    }
            );
            Log.info(TAG, "requestAwardInfo finished");
        }
    }

    @Override
    public void reportAwardResult(Context context, List<String> orderId, GameSDKCallback callback) {
        Log.info(TAG, "reportAwardResult start ");
        // 判断用户是否已经登录
        if (gtoken == null || gtoken.equals("")) {
            callback.callback(-1, "user not login,please login before any operation", null);
            Log.info(TAG, "reportAwardResult ->appid is empty,please initialize appid");
        } else {
            // The id list is wrapped as JSON under "orderId" and sent as orderList, the same shape
            // reportOrderResult uses.
            String orderIdStr = JsonUtils.getJsonFromList("orderId", orderId);

            TreeMap<String, String> param = new TreeMap<>();
            param.put("gtoken", gtoken);
            param.put("appId", appId);
            param.put("orderList", orderIdStr);

            final String postStr = Http.getHttpPostStr(param);

            Log.info(TAG, "reportAwardResult start run GLPostRequest-> url=" + Config.REPORT_AWARD_RESULT_URL);
            // Uses the four-argument GLPostRequest constructor, with no header map, unlike the
            // five-argument call in reportOrderResult.
            GLRequestExecutor.doAsync(
                    new GLPostRequest(context, Config.REPORT_AWARD_RESULT_URL, postStr, null) {
                        @Override
                        protected void onSuccess(int code, Map<?, ?> map) {
                            super.onSuccess(code, map);
                            // Logged before the callback, so the log appears even if the caller's
                            // callback throws.
                            Log.info(GameSDK.TAG, "reportAwardResult GLPostRequest success callback->code=" + code + ",data=" + (map != null ? map.toString() : "null"));
                            // The request's own code is passed through, as in reportOrderResult.
                            callback.callback(code, "request success", (Map<String, String>) map);
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            super.onFailure(map);
                            //获取数据失败返回的信息
                            int errorCode = -1;
                            String errorMsg = "request failed";
                            if (map != null) {
                                if (map.containsKey("code")) {
                                    // A missing "code" leaves -1, and a missing "message" leaves
                                    // "request failed".
                                    errorCode = Integer.parseInt((String) map.get("code"));
                                }
                                if (map.containsKey("message")) {
                                    errorMsg = (String) map.get("message");
                                }
                            }
                            // The failure map goes to the caller unchanged.
                            callback.callback(errorCode, errorMsg, (Map<String, String>) map);
                            Log.info(GameSDK.TAG, "reportAwardResult GLPostRequest failed callback->data=" + (map != null ? map.toString() : "null"));
                        }
                    }
            );
            // Logged once doAsync returns; the outcome arrives later through the handlers above.
            Log.info(TAG, "reportAwardResult finished");
        }
    }
}
