/*
 * Contract for a splash platform: preload a platform block for our block id and report to a
 * SplashAdListener, show it into a container, and follow the activity's pause, resume and destroy.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

/**
 * 开屏广告平台基类
 */
public abstract class BaseSplashPlatform {

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestory();

    public abstract int getStatusCode(String adId);

    public abstract void preload(Activity activity, String appKey, String extrasData, String blockId,
                                 String ourBlockId, SplashAdListener listener);

    public abstract void show(ViewGroup adSpaceContainer, String blockId, String ourBlockId);
}
