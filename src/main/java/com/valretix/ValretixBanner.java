/*
 * Holds a banner's activity, container and block id, and declares the callbacks for load results
 * and user interaction. The activity is held through a WeakReference, so the banner does not by
 * itself keep it from being garbage collected. The constructor and all load and show methods are
 * private, so only this class can call them. The no-argument loadAd and showAd pass null to their
 * listener overloads.
 */
package com.valretix;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

class ValretixBanner {
    private WeakReference<Activity> weakActivity;
    private ViewGroup mContainer;
    private String mBlockId;

    /**
     * 广告交互回调接口
     */

    protected interface AdInteractionListener {
        /**
         * 广告主动点击
         */
        void onClicked();
        /**
         * 广告已显示
         */
        void onAdDisplayed();
        /**
         * 广告关闭
         */
        void onAdDismissed();
        /**
         * 广告错误
         */
        void onAdError(int errorCode, String errorMessage);
    }

    /**
     * 广告的加载回调接口
     */
    protected interface AdLoadListener {
        /**
         * 广告加载成功
         */
        void onAdLoaded(String blockId);

        /**
         * 广告加载失败
         */
        void onAdLoadFailed(String blockId, int errorCode, String errorMessage);
    }
    
    private ValretixBanner(Activity activity, ViewGroup container, String blockId) {
        this.weakActivity = new WeakReference<>(activity);
        this.mContainer = container;
        this.mBlockId = blockId;
    }

    /**
     * 加载横幅
     */
    private void loadAd() {
        loadAd(null);
    }

    /**
     * 显示横幅
     */
    private void showAd() {
        showAd(null);
    }

    private void loadAd(AdLoadListener adLoadListener) {

    }

    private void showAd(AdInteractionListener adInteractionListener) {

    }
}
