/*
 * Contract for an interstitial platform: preload a platform block for our block id and report
 * through the listener, show it, and report its status code.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;

import com.valretix.listener.InterstitialAdEventListener;

/**
 * 插屏广告平台基类
 */
public abstract class BasePlatform {

    public abstract int getStatusCode(String platformBlockId);

    public abstract void preload(Activity activity, String appKey, String platformBlockId, String platformAppId,
                                 String blockId, InterstitialAdEventListener listener);

    public abstract void show(Activity activity, String platformBlockId, String blockId);
}
