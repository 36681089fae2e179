package com.zenbevio.ln;

import android.app.Activity;

import com.zenbevio.to.AppExit;

/**
 * The app's first step, taken before the activity sets itself up.
 */
public class e {

    public static void r(Activity activity) {
        AppExit.prepare(activity);
    }
}
