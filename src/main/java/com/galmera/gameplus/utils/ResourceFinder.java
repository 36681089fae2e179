/*
 * Looks up a style resource id by name in this app's package; 0 when absent.
 */
package com.galmera.gameplus.utils;

import android.content.Context;

public class ResourceFinder {

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
