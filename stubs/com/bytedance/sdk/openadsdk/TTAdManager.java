package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Toutiao (Pangle) ad SDK class TTAdManager, written for this project; not the
 * real SDK. Only the app id matters: loads fail while it is empty. The other settings are accepted
 * and ignored.
 */
public class TTAdManager {

    String mAppId;

    TTAdManager() {
    }

    public TTAdManager setAppId(String appId) {
        mAppId = appId;
        return this;
    }

    public TTAdManager setName(String name) {
        return this;
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        return this;
    }

    public TTAdManager setTitleBarTheme(int theme) {
        return this;
    }

    public TTAdManager setAllowShowNotifiFromSDK(boolean allow) {
        return this;
    }

    public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) {
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(this, context);
    }
}
