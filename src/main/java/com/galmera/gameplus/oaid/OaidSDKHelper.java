package com.galmera.gameplus.oaid;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmera.offline.gameplus.utils.IMEIUtil;

/**
 * Gives the device's advertising id. The phone makers' OAID service is a device service that this
 * build has no access to, so the helper hands on the id that Android itself gives
 * (Settings.Secure.ANDROID_ID), "" when there is none.
 */
public class OaidSDKHelper {

    public interface AppIdsUpdater {
        void onOaidCallback(String oaid);

        void OnIdsAvalid(@NonNull String ids);
    }

    private final AppIdsUpdater listener;

    public OaidSDKHelper(AppIdsUpdater listener) {
        this.listener = listener;
    }

    public void getDeviceIds(Context context) {
        String id = IMEIUtil.getDeviceIdAndroidId(context);
        listener.onOaidCallback(id);
        listener.OnIdsAvalid(id);
    }
}
