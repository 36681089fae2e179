// Stand-in for the Unity engine's message bridge: instead of reaching a scene object it logs each
// message under the tag "Unity" as "object method message", so a run or a test can read what the
// game's scripts would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i(TAG, object + " " + method + " " + message);
    }
}
