/*
 * Interaction callbacks that mirror an SDK's listeners, with one sub-interface per format. The
 * base adds no methods, so it serves only as a common type. The splash callbacks carry the view
 * and an int type, while the others take no arguments.
 */
package com.valretix.platform.toutiao;

import android.view.View;

/**
 * 广告展示回调，与 SDK 的交互监听逐个方法对应，由 ToutiaoInvokeHandler 按方法名转发
 */
public interface AdShowingListener {

    /**
     * 开屏广告交互回调
     */
    interface SplashShowingListener extends AdShowingListener {
        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();

        void onAdClicked(View view, int type);
    }

    /**
     * 插屏广告交互回调
     */
    interface InterstitialShowingAdListener extends AdShowingListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismiss();
    }

    /**
     * 激励视频广告交互回调
     */
    interface VideoShowingListener extends AdShowingListener {
        void onAdShow();

        void onAdClicked();

        void onVideoComplete();

        void onAdClose();
    }
}
