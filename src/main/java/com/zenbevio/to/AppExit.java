package com.zenbevio.to;

import android.content.Context;

public class AppExit {

    public static void prepare(Context context) {
    }

}
