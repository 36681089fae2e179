/*
 * Builds all five offline endpoints from one base address, so changing SERVER moves all of them
 * together.
 */
package com.galmera.offline.singlegame;

/** The offline backend's addresses. */
public class Config {
    private static final String SERVER = "http://offline.example/v1/";

    public static final String LOGIN_URL = SERVER + "login";
    public static final String REQUEST_UNDELIVERED_ORDERINFO_URL = SERVER + "undeliveredOrders";
    public static final String REPORT_ORDER_RESULT_URL = SERVER + "reportOrderResult";
    public static final String REQUEST_AWARDINFO_URL = SERVER + "awardInfo";
    public static final String REPORT_AWARD_RESULT_URL = SERVER + "reportAwardResult";
}
