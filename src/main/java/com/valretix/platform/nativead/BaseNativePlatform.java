/*
 * Contract for a native ad platform. preload reports through an InterstitialAdEventListener, while
 * show, click and unbindView work on a NativeAdBeanPro bound to a view. getStatusCode and
 * getPlatformName let callers query each platform.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * 原生广告平台基类
 */
public abstract class BaseNativePlatform {

    public abstract void show(Activity activity, NativeAdBeanPro adBeanPro, View frameView);

    public abstract void unbindView(View adContainerView, NativeAdBeanPro adBeanPro);

    public abstract void click(View adContainerView, NativeAdBeanPro adBeanPro);

    public abstract String getPlatformName();

    public abstract int getStatusCode(String adId);

    public abstract void preload(Activity activity, String appKey, String blockId, String extrasData,
                                 String ourBlockId, InterstitialAdEventListener listener);
}
