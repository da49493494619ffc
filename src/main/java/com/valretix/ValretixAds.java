/*
 * SDK entry point. init stores the application context and app key in ClientProperties, sets up
 * the preference and check helpers, and sets a static ready flag. Ad classes such as
 * ValretixVideoAd check that flag before they request configs. A null or empty key clears the flag
 * and changes nothing else.
 */
package com.valretix;

import android.content.Context;
import android.text.TextUtils;

import com.valretix.adutil.utils.CheckUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;

/**
 * SDK 入口
 */
public final class ValretixAds {

    private static final String TAG = "ValretixAds_ValretixAds";

    private static boolean sSdkReady = false;

    public enum FinishState {
        SKIPPED,
        COMPLETED
    }

    /**
     * 初始化 SDK；app key 为空时 SDK 保持未就绪
     */
    public static void init(Context context, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            LogUtil.e(TAG, "ValretixAds init failed: app key is empty");
            sSdkReady = false;
            return;
        }
        // The application context is kept rather than the passed one, so the static field does not
        // hold on to an activity.
        ClientProperties.sApplicationContext = context.getApplicationContext();
        ClientProperties.sAppKey = appKey;
        PrefUtil.getInstance(context, "ValretixAds");
        CheckUtil.getInstance().initialize(context);
        sSdkReady = true;
        LogUtil.i(TAG, "ValretixAds init success");
    }

    public static boolean isSdkReady() {
        return sSdkReady;
    }
}
