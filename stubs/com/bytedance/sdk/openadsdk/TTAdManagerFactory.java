package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Toutiao (Pangle) ad SDK class TTAdManagerFactory, written for this project; not
 * the real SDK. It hands out one shared TTAdManager.
 */
public class TTAdManagerFactory {

    private static TTAdManager sManager;

    public static TTAdManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new TTAdManager();
        }
        return sManager;
    }
}
