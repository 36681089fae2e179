/*
 * Connects the game's Activity lifecycle and account calls to the GamePlus and SdkProvider layers
 * through one shared GHome instance. Each lifecycle override runs the base class step, forwards
 * most events to SdkProvider, and posts a "lifeCycle" event through gLogPost. initializeUI must
 * finish before login: it chains an app-configuration request, an agreement-version request and,
 * when versions changed, an agreement-content request or dialog, and only a successful end of that
 * chain sets initFlag. loginUI, logoutUI, payUI and doExtendUI wrap GamePlus views, update
 * DataReport and SdkProvider state, and hand every result back through doCallback. State is shared
 * through the initFlag and hasLoginView fields, the stored Activity, and static Config and
 * DataReport fields.
 */
package com.velrizo.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.velrizo.sdk.common.Constants;
import com.velrizo.sdk.common.GHomeApiBase;
import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.GamePlus;
import com.galmera.gameplus.callback.ErrorCallback;
import com.galmera.gameplus.callback.HttpCallback;
import com.galmera.gameplus.callback.LoginCallback;
import com.galmera.gameplus.callback.PayCallback;
import com.galmera.gameplus.callback.ResultCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.AgreementOperationDialog;
import com.galmera.gameplus.impl.AgreementUtilNew;
import com.galmera.gameplus.impl.ErrorCodeUtil;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.oaid.OaidSDKHelper;
import com.galmera.gameplus.sdk.HeadlineSdk;
import com.galmera.gameplus.sdk.SdkProvider;
import com.galmera.gameplus.utils.DataReport;
import com.galmera.gameplus.utils.JsonUtils;
import com.galmera.gameplus.utils.PermissionMgrHelper;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.StringUtils;
import com.galmera.gameplus.utils.log.ConsoleAdapter;
import com.galmera.gameplus.utils.log.Log;
import com.tellanix.glog.FileHelper;
import com.tellanix.glog.GLog;
import com.tellanix.glog.GLogConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public create, start, pause, resume, stop, restart and destroy methods each delegate to the
 * matching on* method, so both call styles take the same path.
 */
public final class GHome extends GHomeApiBase {
    private static final String TAG = "GHome";

    /**
     * Sent with the configuration and error-code-list requests during initializeUI and returned by
     * getChannelCode, so all three use the same value.
     */
    private static final String CHANNEL_MARKET_CODE = "A1"; // Market entry code

    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static GHome instance = null;

    /**
     * Set only in initializeUI. checkPermissionFirst, onNewIntent(Intent) and the channel getters
     * read it, so it is null for them until initialization has started.
     */
    private Activity mActivity;

    /**
     * True only after the agreement chain in initializeUI ends in success. loginUI refuses to run
     * while it is false, and onDestroy clears it so the next initializeUI runs the full network
     * chain again.
     */
    private boolean initFlag = false;

    /**
     * Guards against opening a second login view. It is set just before my_loginView and cleared
     * when that view reports code 0 or -100, as well as in onCreate and onDestroy.
     */
    private boolean hasLoginView = false;

    /**
     * Set to true when the server reports newer agreement versions. It is cleared only when the
     * user accepts the agreement dialog.
     */
    public static boolean isAgreementUpdateForSelect = false;

    /**
     * singleton implementation.
     */
    public static GHome getInstance() {
        // The first call creates the instance. Every later call returns that same object.
        if (instance == null) {
            instance = new GHome();
        }
        return instance;
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Returns false for every key, so this class never reports a key event as handled. onKeyUp
        // does the same.
        return false;
    }

    @Override
    public boolean onKeyUp(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void create(Activity activity) {
        onCreate(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        // Registers console output for the SDK Log first, so the logging in the later steps of
        // onCreate has an adapter.
        Log.addAdapter(new ConsoleAdapter(0));
        super.onCreate(activity);
        SdkProvider.getInstance().onCreate(activity);
        // Cleared here so that a login view left open by a previous Activity does not block
        // loginUI in the new one.
        hasLoginView = false;

        try {
            // A GTest.txt file in the external storage root turns on GLog reporting. Its contents
            // become file_uuid, the other ids are fixed values, and caching is switched off before
            // init.
            if (FileHelper.isFileExist(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GTest.txt")) {
                GLogConfig.IS_CACHE = false;
                // Eight entries are stored, so the initial capacity of 10 holds them without
                // growing.
                Map<String, Object> paramMap = new HashMap<>(10);

                paramMap.put("gameId", 0);
                paramMap.put("appId", 0);
                paramMap.put("sdkAppId", 0);
                paramMap.put("sdkVersion", "");
                paramMap.put("channelId", "");
                paramMap.put("subChannelId", "");
                paramMap.put("productId", "galmera");
                paramMap.put("file_uuid", FileHelper.readFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GTest.txt"));
                GLog.init(activity, "http://report.example/report/ge/app", paramMap);
            }
        } catch (Exception e) {
            // android.util.Log rejects a null message, so an exception without a message is logged
            // as an empty string. onCreate then goes on to post its event.
            android.util.Log.e(TAG, e.getMessage() != null ? e.getMessage() : "");
        }

        // Every lifecycle method ends this way: the event name goes to gLogPost with
        // getJsonParams(null, "{}") as the payload, after the base class and SdkProvider have run.
        gLogPost(activity, "lifeCycle", "onCreate", getJsonParams(null, "{}"));
    }

    @Override
    public void start(Activity activity) {
        onStart(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        // SdkProvider gets onCreate, onStart, onPause, onResume, onDestroy and the Intent form of
        // onNewIntent. onStop and onRestart go only to the base class.
        SdkProvider.getInstance().onStart(activity);

        gLogPost(activity, "lifeCycle", "onStart", getJsonParams(null, "{}"));
    }

    @Override
    public void pause(Activity activity) {
        onPause(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        SdkProvider.getInstance().onPause(activity);

        gLogPost(activity, "lifeCycle", "onPause", getJsonParams(null, "{}"));
    }

    @Override
    public void resume(Activity activity) {
        onResume(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        SdkProvider.getInstance().onResume(activity);

        gLogPost(activity, "lifeCycle", "onResume", getJsonParams(null, "{}"));
    }

    @Override
    public void stop(Activity activity) {
        onStop(activity);
    }

    @Override
    public void onStop(Activity activity) {
        // Unlike onStart and onPause, this event is not forwarded to SdkProvider.
        super.onStop(activity);

        gLogPost(activity, "lifeCycle", "onStop", getJsonParams(null, "{}"));
    }

    @Override
    public void restart(Activity activity) {
        onRestart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);

        gLogPost(activity, "lifeCycle", "onRestart", getJsonParams(null, "{}"));
    }

    @Override
    public void destroy(Activity activity) {
        onDestroy(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        SdkProvider.getInstance().onDestroy(activity);

        // Clearing both flags means that after a destroy, loginUI fails with the not-initialized
        // code until initializeUI succeeds again.
        initFlag = false;
        hasLoginView = false;

        // Stops the periodic reporting that loginUI schedules after a successful login. The
        // isLogin flag is then reset to match.
        DataReport.cancelTellanix(activity);

        DataReport.isLogin = false;

        gLogPost(activity, "lifeCycle", "onDestroy", getJsonParams(null, "{}"));
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);

        gLogPost(activity, "lifeCycle", "onNewIntent", getJsonParams(null, "{}"));
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        super.onSaveInstanceState(activity, outState);

        gLogPost(activity, "lifeCycle", "onSaveInstanceState", getJsonParams(null, "{}"));
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        super.onRestoreInstanceState(activity, savedInstanceState);

        gLogPost(activity, "lifeCycle", "onRestoreInstanceState", getJsonParams(null, "{}"));
    }

    @Override
    public void onBackPressed(Activity activity) {
        super.onBackPressed(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        super.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onUserAgreement(Activity activity, boolean isUserAgreement, boolean isStaticsAgreement) {
        super.onUserAgreement(activity, isUserAgreement, isStaticsAgreement);
    }

    /**
     * If all three permissions are already granted, SdkProvider.onApplicationCreate runs at once.
     * Otherwise they are requested with request code 100, and onRequestPermissionsResult makes the
     * same call when that code comes back. Does nothing while mActivity is null.
     */
    private void checkPermissionFirst() {
        if (mActivity != null) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Log.debug("GHomeApplication", "sdk version <=23 SdkProvider.getInstance().onApplicationCreate");
                SdkProvider.getInstance().onApplicationCreate(mActivity);
            } else {
                String[] permissionList = new String[]{
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // Request code 100 must match the check in onRequestPermissionsResult, or
                // onApplicationCreate would never run after the prompt.
                PermissionMgrHelper.requestPermissions(mActivity, permissionList, 100);
            }
        }
    }

    /**
     * Sets up device ids and reporting on every call, then either returns success at once when
     * initFlag is already true or starts the configuration and agreement chain. The result reaches
     * the caller later, from inside the nested callbacks. Failures report -10869610, and success
     * reports 0 with an empty map.
     */
    @Override
    protected void initializeUI(final Activity activity, final String gameId, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.initialize() -> gameId=" + gameId);

        // Debug logging follows the app's manifest. An APK built with FLAG_DEBUGGABLE sets
        // Log.isDebug to true; a release build, or a null activity or ApplicationInfo, sets it to
        // false.
        if ((activity != null) && (activity.getApplicationInfo() != null) && ((ApplicationInfo.FLAG_DEBUGGABLE & activity.getApplicationInfo().flags) != 0)) {
            Log.isDebug = true;
        } else {
            Log.isDebug = false;
        }

        // Stored before checkPermissionFirst, which reads it, and before any later lifecycle or
        // channel call that logs against it.
        mActivity = activity;

        checkPermissionFirst();

        // 获取广告唯一标识符 oaid
        OaidSDKHelper.AppIdsUpdater listener = new OaidSDKHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                String result = "allIdsResult： " + ids;
                android.util.Log.i(TAG, result);
            }

            @Override
            public void onOaidCallback(String oaid) {
                String result = "oaidResult： " + oaid;
                android.util.Log.e(TAG, result);
                Config.DEVICE_OAID = oaid;
            }
        };

        //全局唯一设备id
        OaidSDKHelper mIdsHelper = new OaidSDKHelper(listener);
        // Starts the device-id lookup. Results arrive through the listener, which writes the oaid
        // into Config.DEVICE_OAID when it is delivered.
        mIdsHelper.getDeviceIds(activity);

        //测包读取机制
        if (FileHelper.isFileExist(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GTest.txt")) {
            // When the marker file exists, its contents become the GPOP GUID, just as onCreate
            // uses them as file_uuid.
            Config.GPOP_GUID = FileHelper.readFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GTest.txt");
        }

        android.util.Log.e("AppInfo", "file_gpopId:" + Config.GPOP_GUID);

        // The app id must be set before the first DataReport call. This pre-login report passes no
        // user id or guest type, and loginUI repeats it with real values.
        DataReport.setAppId(gameId);
        DataReport.tellanix(activity, null, null);

        // This overwrites Config.DEVICE_OAID right away, so if the OaidSDKHelper listener fires
        // later, its value replaces this one.
        Config.DEVICE_OAID = HeadlineSdk.getJrttOaid();

        // 已经完成初始化了，就直接返回
        if (initFlag) {

            // A repeat initialization skips the network chain. It only repeats the float-window
            // permission check and reports success with an empty map.
            String needFloatWindowPermission = Config.NEEDFLOATWINDOWAPERMISSION;

            // An unset value is treated as "1". So the permission page opens unless the
            // configuration says exactly "0"; for example, "1" or "2" both open it.
            if (StringUtils.isNull(needFloatWindowPermission)) {
                needFloatWindowPermission = "1";
            }

            if (!"0".equals(needFloatWindowPermission)) {
                PermissionMgrHelper.jumpToFloatWindowPermissionPage(activity);
            }

            Log.debug(TAG, "initializeUI() ->needFloatWindowPermission: " + needFloatWindowPermission);

            doCallback(activity, callback, 0, "", new HashMap<String, String>());
            return;
        }

        try {
            // The SDK version is set before my_initGame, so the game initialization and later
            // requests see it.
            GamePlus.my_setSdkVersion("7.0.4.1"); // SDK version

            // Game initialization
            GamePlus.my_initGame(activity, gameId, false);
            Log.addAdapter(new ConsoleAdapter(0));
            // Every later step runs inside this callback. A non-zero code stops the chain and
            // reports -10869610 with the text from Constants.getErrorMsg(code).
            GamePlus.my_getAppConfiguration(this, activity, CHANNEL_MARKET_CODE, new ErrorCallback() {
                @Override
                public void callback(int code, String msg) {
                    if (code != 0) {
                        doCallback(activity, callback, -10869610, Constants.getErrorMsg(code), new HashMap<String, String>());
                        return;
                    }

                    //  Initialize SDK callback error code returned
                    GamePlus.my_initErrorCodeList(this, activity, gameId, CHANNEL_MARKET_CODE);

                    // SDK version and protocol version updated
                    GamePlus.my_updateAgreement(activity);

                    Log.debug(TAG, "GHome.initializeUI() -> msg=" + msg);

                    // The same float-window rule as the early-return path, now applied to the
                    // configuration that was just fetched.
                    String needFloatWindowPermission = Config.NEEDFLOATWINDOWAPERMISSION;

                    if (StringUtils.isNull(needFloatWindowPermission)) {
                        needFloatWindowPermission = "1";
                    }

                    if (!"0".equals(needFloatWindowPermission)) {
                        PermissionMgrHelper.jumpToFloatWindowPermissionPage(activity);
                    }

                    // Loads the locally stored agreement texts first, so Config holds agreement
                    // text even if the server returns no data or no update.
                    Config.AGREEMENT_CONTENT_FIRST = AgreementUtilNew.getAgreementFirst(activity);
                    Config.AGREEMENT_CONTENT_SECOND = AgreementUtilNew.getAgreementSecond(activity);

                    // This response carries the two agreement versions as a JSON string under
                    // "data". A non-zero code or a null map ends initialization with -10869610.
                    GamePlus.getAgreementUrl(this, activity, gameId, new HttpCallback() {
                        @Override
                        public void callback(int code, String msg, Map<?, ?> map) {
                            if ((code != 0) || (map == null)) { // failed
                                initFlag = false;
                                Log.error(TAG, "用户服务协议接口返回失败, 初始化失败");
                                doCallback(activity, callback, -10869610, "用户服务协议接口返回失败, 初始化失败", new HashMap<String, String>());
                                return;
                            }

                            String data = (String) map.get("data");
                            // Missing data counts as nothing to confirm: the checkbox preference
                            // is stored as true and initialization succeeds.
                            if (data == null) {
                                SharedPreferencesUtil.setSharedPreferences(activity, "agreement_checkbox_selected", true);
                                initFlag = true;
                                doCallback(activity, callback, 0, "初始化成功", new HashMap<String, String>());
                                return;
                            }

                            try {
                                JSONObject json = new JSONObject(data);
                                // Both version keys must be present. A missing key throws
                                // JSONException, which the handler below turns into a failed
                                // initialization.
                                final int versionFirst = (int) json.get("serviceAgreementVersion");
                                final int versionSecond = (int) json.get("privacyPolicyVersion");
                                Log.debug(TAG, "getAgreementVersions success : " + versionFirst + ", " + versionSecond);

                                // 协议是否有更新
                                final boolean isUpdate = AgreementUtilNew.isAgreementNeedUpdate(activity, versionFirst, versionSecond);
                                // Newer versions trigger a content request before initialization
                                // can finish. Unchanged versions take the else branch and succeed
                                // at once.
                                if (isUpdate) {
                                    isAgreementUpdateForSelect = true;
                                    //When the agreement is updated, the content of agreement is got
                                    GamePlus.getAgreementContent(this, activity, gameId, new HttpCallback() {
                                        @Override
                                        public void callback(int code, String msg, Map<?, ?> map) {
                                            // Only code 0 with a "data" string goes on to parse
                                            // the texts. A null map is treated like missing data,
                                            // and any other code reports plain "初始化失败".
                                            if (code == 0) { // success
                                                String data = (map == null) ? null : (String) map.get("data");
                                                if (data == null) {
                                                    initFlag = false;
                                                    Log.error(TAG, "用户服务协议接口协议内容为空, 初始化失败");
                                                    doCallback(activity, callback, -10869610, "用户服务协议接口协议内容为空, 初始化失败", new HashMap<String, String>());
                                                    return;
                                                }

                                                try {
                                                    JSONObject json = new JSONObject(data);
                                                    final String agreementFirst = (String) json.get("servicerAgreement");
                                                    final String agreementSecond = (String) json.get("privacyPolicy");
                                                    Log.info(TAG, "getAgreementContents success : " + agreementFirst + ", " + agreementSecond);

                                                    // Without the dialog, the new texts and versions are
                                                    // saved right away and the checkbox preference is
                                                    // stored as false. This differs from the no-update
                                                    // and no-data paths, which store true.
                                                    if (!Config.SHOW_AGREEMENT_DIALOG) {
                                                        Config.AGREEMENT_CONTENT_FIRST = agreementFirst;
                                                        Config.AGREEMENT_CONTENT_SECOND = agreementSecond;
                                                        AgreementUtilNew.updateAgreement(activity, versionFirst, versionSecond, agreementFirst, agreementSecond);
                                                        SharedPreferencesUtil.setSharedPreferences(activity, "agreement_checkbox_selected", false);
                                                        initFlag = true;
                                                        doCallback(activity, callback, 0, "初始化成功", new HashMap<String, String>());
                                                    } else {
                                                        // With the dialog, the callback waits for the user's
                                                        // choice. The dialog loads the privacy-policy text
                                                        // from agreementSecond, and the theme is looked up
                                                        // by resource name.
                                                        AgreementOperationDialog mAgreementDialog = new AgreementOperationDialog(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light"));
                                                        mAgreementDialog.setContentUrl(agreementSecond, "隐私政策");
                                                        mAgreementDialog.setOperationListener(new AgreementOperationDialog.AgreementOperationListener() {
                                                            @Override
                                                            public void onOperateCallback(boolean isAgree) {
                                                                if (isAgree) {
                                                                    // Accepting reports both agreements as accepted,
                                                                    // saves the new texts and versions, and only then
                                                                    // sets initFlag and reports success.
                                                                    onUserAgreement(activity, true, true);

                                                                    // 用户同意用户协议
                                                                    isAgreementUpdateForSelect = false;

                                                                    Config.AGREEMENT_CONTENT_FIRST = agreementFirst;
                                                                    Config.AGREEMENT_CONTENT_SECOND = agreementSecond;
                                                                    AgreementUtilNew.updateAgreement(activity, versionFirst, versionSecond, agreementFirst, agreementSecond);
                                                                    Log.error(TAG, "初始化成功, 用户同意用户协议");
                                                                    initFlag = true;
                                                                    doCallback(activity, callback, 0, "初始化成功", new HashMap<String, String>());
                                                                } else {
                                                                    // Declining reports the user agreement without the
                                                                    // statistics agreement and ends initialization with
                                                                    // -10869610, leaving initFlag false.
                                                                    onUserAgreement(activity, true, false);
                                                                    Log.error(TAG, "获取用户协议数据接口解析异常, 初始化失败");
                                                                    initFlag = false;
                                                                    doCallback(activity, callback, -10869610, "获取用户协议数据接口解析异常, 初始化失败", new HashMap<String, String>());
                                                                }
                                                            }
                                                        });
                                                        mAgreementDialog.show();
                                                    }
                                                } catch (JSONException ex) {
                                                    ex.printStackTrace();
                                                    initFlag = false;
                                                    Log.error(TAG, "用户服务协议内容接口解析失败, 初始化失败");
                                                    doCallback(activity, callback, -10869610, "用户服务协议内容接口解析失败, 初始化失败", new HashMap<String, String>());
                                                }
                                            } else {
                                                initFlag = false;
                                                doCallback(activity, callback, -10869610, "初始化失败", new HashMap<String, String>());
                                            }
                                        }
                                    });
                                } else {
                                    // Versions unchanged: reports the statistics agreement only,
                                    // stores the checkbox preference as true, and succeeds without
                                    // showing anything.
                                    onUserAgreement(activity, false, true);
                                    SharedPreferencesUtil.setSharedPreferences(activity, "agreement_checkbox_selected", true);
                                    initFlag = true;
                                    doCallback(activity, callback, 0, "初始化成功", new HashMap<String, String>());
                                }
                            } catch (JSONException ie) {
                                ie.printStackTrace();
                                initFlag = false;
                                Log.error(TAG, "用户服务协议版本接口解析失败, 初始化失败");
                                doCallback(activity, callback, -10869610, "用户服务协议版本接口解析失败, 初始化失败", new HashMap<String, String>());
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Catches exceptions from the calls made directly in this try block and reports a
            // generic failure with -10869610.
            e.printStackTrace();
            doCallback(activity, callback, -10869610, "初始化失败", new HashMap<String, String>());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the Activity stored by initializeUI, since this overload receives no Activity of
        // its own.
        SdkProvider.getInstance().onNewIntent(mActivity, intent);

        gLogPost(mActivity, "lifeCycle", "onNewIntent", getJsonParams(null, "{}"));
    }

    /**
     * Requires a finished initializeUI and no login view already open. The caller receives
     * -10869611 or -10869643 in those cases, and otherwise the login view's result.
     */
    @Override
    protected void loginUI(final Activity activity, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.login()");
        if (!initFlag) {
            doCallback(activity, callback, -10869611, "没有初始化", new HashMap<String, String>()); //not modify the error code
            return;
        }

        // Activation runs once initialization is confirmed, even when the login view is already
        // open and the call is about to be refused.
        ServerApi.activate(activity, activity, null);

        if (hasLoginView) {
            Log.debug(TAG, "login view existed");
            doCallback(activity, callback, -10869643, "正在登录，请稍后！", new HashMap<String, String>()); //not modify the error code
            return;
        }
        // Set before the view opens so that a second loginUI call made meanwhile is refused.
        hasLoginView = true;
        GamePlus.my_loginView(activity, new LoginCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> map) {
                Log.debug(TAG, "my_loginView return code = " + code + ",data = " + map.toString());
                // Only codes 0 and -100 clear the flag and reach the caller. Other codes from the
                // view leave hasLoginView set and are not forwarded.
                if ((code == 0) || (code == -100)) {
                    hasLoginView = false;
                    doCallback(activity, callback, code, msg, map);
                }
                if (code == 0) {
                    SharedPreferencesUtil.setSharedPreferences(activity, "agreement_checkbox_selected", true);

                    DataReport.isLogin = true;
                    String isGuest = map.get("isGuest");
                    // The guest type is derived from isGuest: an absent or empty value gives "0",
                    // "true" gives "1", and any other value such as "false" gives "2".
                    String guestType = TextUtils.isEmpty(isGuest) ? "0" : (isGuest.equals("true") ? "1" : "2");
                    DataReport.tellanix(activity, map.get("userid"), guestType);

                    // Report the md5 identifiers when present, otherwise the user id
                    if ((map.get("phone_md5") != null) && (!map.get("phone_md5").equals(""))) {
                        GLog.reportAppInfo(map.get("phone_md5"), map.get("mid_md5"), map.get("sndaid_md5"));
                    } else {
                        GLog.reportAppInfo(map.get("userid"), map.get("userid"), map.get("userid"));
                    }

                    // Gives SdkProvider the logged-in user id. logoutUI later resets it to null.
                    SdkProvider.getInstance().setUserID(activity, map.get("userid"));

                    // Starts the periodic reporting that onDestroy cancels.
                    DataReport.scheduleTellanix(activity);

                    String isNewAccount = map.get("isNewAccount");
                    Map<String, String> params = new HashMap<String, String>();
                    // The register notification is sent only when the login made a new account,
                    // always with method "mobile" and result "0".
                    params.put("method", "mobile");
                    // These params are built on every successful login, but they are sent only
                    // when isNewAccount is exactly "true".
                    params.put("result_code", "0");
                    if ("true".equals(isNewAccount)) {
                        SdkProvider.getInstance().notifyAfterRegisterFinished(activity, params);
                    }
                }
            }
        }, false, false);
    }

    @Override
    protected void logoutUI(final Activity activity, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.logout()");

        // Whatever code logout returns, the local login state is cleared and the SdkProvider user
        // id is reset before the result is passed on.
        GamePlus.my_logoutView(this, activity, new ResultCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                DataReport.isLogin = false;
                DataReport.logOut(activity);
                SdkProvider.getInstance().setUserID(activity, null);

                doCallback(activity, callback, code, msg, data);
            }
        });
    }

    @Override
    protected void payUI(final Activity activity, String groupId, String orderId, String areaId, final String productId, String extendJson, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.pay() ->groupId = " + groupId + "orderId=" + orderId + " areaId=" + areaId + " productId=" + productId + " extend=" + extendJson);
        String extend = "";
        // extendJson is read as JSON. If it holds GHOME_CODE_KEY, that value becomes extend
        // and GHOME_EXTEND becomes the params. For example,
        // {"GHOME_CODE_KEY":"x","GHOME_EXTEND":"{}"} gives extend "x" and params "{}". Otherwise
        // extend stays "" and the whole string is passed on.
        String gHomeJsonParams = extendJson;
        if (StringUtils.isNotEmpty(extendJson)) {
            extend = JsonUtils.getValue(extendJson, "GHOME_CODE_KEY");
            if (StringUtils.isNotEmpty(extend)) {
                gHomeJsonParams = JsonUtils.getValue(extendJson, "GHOME_EXTEND");
            }
        }
        // The callback reads the server order id from "S_orderid" and notifies SdkProvider before
        // handing the unchanged result to the caller.
        GamePlus.my_payInGameProduct(GHome.this, activity, groupId, orderId, areaId, productId, extend, gHomeJsonParams, new PayCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> map) {
                String serverOrderId = map.get("S_orderid");

                // The code is passed as a string, for example 0 becomes "0". The quantity is
                // always "1", the channel "GHome", and the type, name and currency fields are
                // empty.
                notifySdkPayFinished(activity, serverOrderId, "" + code, "", "", productId, "1", "GHome", "", "");

                doCallback(activity, callback, code, msg, map);
            }
        });
    }

    /**
     * Packs the payment result into nine string entries under fixed keys and forwards the map to
     * SdkProvider.notifyAfterPayFinished. Empty values are passed through as they are.
     */
    private void notifySdkPayFinished(Activity activity, String orderId, String resultCode, String goodsType, String goodsName, String goodsId, String goodsNum, String payChannel, String currencyType, String currencyAmount) {
        Map<String, String> outOrder = new HashMap<String, String>();
        outOrder.put("order_id", orderId);// 订单号
        outOrder.put("result_code", resultCode);// 结果
        outOrder.put("goods_type", goodsType);// 支付信息: 商品类型
        outOrder.put("goods_name", goodsName);// 支付信息: 商品名称
        outOrder.put("goods_id", goodsId);// 支付信息: 商品ID
        outOrder.put("goods_num", goodsNum);// 支付信息: 商品数量
        outOrder.put("pay_channel", payChannel);// 支付信息: 支付方式
        outOrder.put("currency_type", currencyType);// 支付信息: 货币类型
        outOrder.put("currency_amount", currencyAmount); //支付信息: 货币数量
        SdkProvider.getInstance().notifyAfterPayFinished(activity, outOrder);
    }

    /**
     * For command 1003, the "data" entry of params is read as JSON and its submitType picks the
     * SdkProvider call, for example {"submitType":"levelUp"} goes to submitDataForUpdateRoleLevel.
     * Command 1008 always goes to submitDataForEnterServer, and other commands do nothing here.
     */
    private void notifySdkSubmitData(final Activity activity, final int command, final Map<String, String> params) {
        // Upload character information
        if (1003 == command) {
            if (params == null) return;

            String data = params.get("data");
            try {
                JSONObject object = new JSONObject(data);
                String submitType = object.optString("submitType", "");
                // An empty or missing submitType, or a value other than the three known ones,
                // sends nothing. A JSONException from data is printed and ignored.
                if (!"".equals(submitType)) {
                    if ("createRole".equals(submitType)) {
                        SdkProvider.getInstance().submitDataForCreateRole(activity, params);
                    } else if ("enterServer".equals(submitType)) {
                        SdkProvider.getInstance().submitDataForEnterServer(activity, params);
                    } else if ("levelUp".equals(submitType)) {
                        SdkProvider.getInstance().submitDataForUpdateRoleLevel(activity, params);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (1008 == command) {
            SdkProvider.getInstance().submitDataForEnterServer(activity, params);
        }
    }

    /**
     * The base class step and the SdkProvider forwarding run for every command before the command
     * is handled here. For example, command 1008 reaches submitDataForEnterServer and then gets
     * -10869613 with a map holding "doExtendRequestCommand" set to "1008".
     */
    @Override
    public void doExtendUI(final Activity activity, final int command, final Map<String, String> params, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.doExtend() ->command=" + command + " params=" + params);
        super.doExtendUI(activity, command, params, callback);
        Map<String, String> mGHomeCommandExt = new HashMap<String, String>();
        mGHomeCommandExt.put("doExtendRequestCommand", String.valueOf(command));

        notifySdkSubmitData(activity, command, params);
        if (command == 1009) {
            // Command 1009 opens the upgrade view and forwards its result unchanged.
            GamePlus.my_upgradeView(GHome.this, activity, new LoginCallback() {
                @Override
                public void callback(int code, String msg, Map<String, String> map) {
                    doCallback(activity, callback, code, msg, map);
                }
            });
        } else if (command == 1003) { //角色创建或升级
            //do nothing, do in the place of notifySdkSubmitData()
        } else {
            // Unsupported commands get -10869613. The message comes from ErrorCodeUtil, with
            // "暂不支持" as the fallback, and the map echoes the command.
            doCallback(activity, callback, -10869613,
                    ErrorCodeUtil.getMessageByErrorCode("-10869613", "暂不支持"),
                    mGHomeCommandExt);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        gLogPost(activity, "lifeCycle", "onRequestPermissionsResult", getJsonParams(null, "{}"));

        // Code 100 is the request from checkPermissionFirst. onApplicationCreate runs whatever the
        // grant results are, so SdkProvider starts even if the user denied a permission.
        if (requestCode == 100) {
            Log.debug(TAG, "sdk version > 23 SdkProvider.getInstance().onApplicationCreate");
            SdkProvider.getInstance().onApplicationCreate(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

        gLogPost(activity, "lifeCycle", "onActivityResult", getJsonParams(null, "{}"));
    }

    @Override
    public String getApplicationChannel() {

        // Each channel getter logs a "GHomeApiCall" event against the stored Activity and then
        // returns the base class value unchanged.
        gLogPost(mActivity, "GHomeApiCall", "getApplicationChannel");
        return super.getApplicationChannel();
    }


    @Override
    public String getApplicationChannel(Context context) {
        // The event is logged against mActivity, not the context passed in, while the value still
        // comes from the base class with that context.
        gLogPost(mActivity, "GHomeApiCall", "getApplicationChannel");
        return super.getApplicationChannel(context);
    }


    @Override
    public String getApplicationSuperChannel() {

        gLogPost(mActivity, "GHomeApiCall", "getApplicationSuperChannel");
        return super.getApplicationSuperChannel();
    }


    @Override
    public String getApplicationSuperChannel(Context context) {
        gLogPost(mActivity, "GHomeApiCall", "getApplicationSuperChannel");
        return super.getApplicationSuperChannel(context);
    }

    @Override
    public String getChannelCode() {
        // Returns the same market code that initializeUI sends with its configuration and
        // error-code requests.
        return CHANNEL_MARKET_CODE;
    }
}
