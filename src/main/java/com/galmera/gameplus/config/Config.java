package com.galmera.gameplus.config;

/**
 * SDK-wide values: the servers' addresses, what the app configuration answered, and the session.
 */
public class Config {
    public static final String SERVER_URL = "http://sdk.example/gameplus/";
    public static final String PASSPORT_URL = "http://passport.example/";
    public static final String PAY_URL = "http://pay.example/";

    public static String DEVICE_OAID = "";
    public static String GPOP_GUID = "";
    public static String NEEDFLOATWINDOWAPERMISSION;
    public static boolean SHOW_AGREEMENT_DIALOG;
    public static String AGREEMENT_CONTENT_FIRST = "";
    public static String AGREEMENT_CONTENT_SECOND = "";

    // Set by GamePlus; ServerApi sends them with every request.
    public static String SDK_VERSION = "";
    public static String GAME_ID = "";
    public static String USER_ID = "";
    public static String TOKEN = "";
}
