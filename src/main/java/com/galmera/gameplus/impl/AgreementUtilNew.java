/*
 * Stores the accepted agreement texts and their two version numbers in a private preferences file,
 * and tells whether the server's versions are newer.
 */
package com.galmera.gameplus.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agreement versions and texts that the user last accepted, kept in SharedPreferences.
 */
public class AgreementUtilNew {
    private static final String PREFS = "gl_agreement";

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getAgreementFirst(Activity activity) {
        // Empty when nothing has been stored.
        return prefs(activity).getString("agreement_first", "");
    }

    public static String getAgreementSecond(Activity activity) {
        return prefs(activity).getString("agreement_second", "");
    }

    public static boolean isAgreementNeedUpdate(Activity activity, int versionFirst, int versionSecond) {
        // True when either server version is above the stored one, and nothing stored reads as 0.
        // For example, server versions 1 and 0 need an update on a first run, while 0 and 0 do
        // not.
        return versionFirst > prefs(activity).getInt("version_first", 0)
                || versionSecond > prefs(activity).getInt("version_second", 0);
    }

    public static void updateAgreement(Activity activity, int versionFirst, int versionSecond, String agreementFirst,
                                       String agreementSecond) {
        // All four values go in one edit, which apply writes asynchronously.
        prefs(activity).edit()
                .putInt("version_first", versionFirst)
                .putInt("version_second", versionSecond)
                .putString("agreement_first", agreementFirst)
                .putString("agreement_second", agreementSecond)
                .apply();
    }
}
