package com.zenbevio.ln;

import android.app.Activity;

import com.zenbevio.to.AppExit;

/**
 * The app's first step, taken before the activity sets itself up.
 */
public class AppStart {

    public static void prepare(Activity activity) {
        AppExit.prepare(activity);
    }
}
