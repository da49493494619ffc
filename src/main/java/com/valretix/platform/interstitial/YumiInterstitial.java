package com.valretix.platform.interstitial;

import android.app.Activity;

import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * A class to provide interstitial ads for <strong>玉米</strong>
 */
public class YumiInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_" + YumiInterstitial.class.getSimpleName();

    /**
     * 1 请求中，2 加载成功，3 已展示，4 加载失败；2 到 4 由 YumiListener 写入
     */
    public int statusCode = 0;

    private String mOurBlockId = "";

    private com.yumi.android.sdk.ads.publish.YumiInterstitial mInterstitial;

    public String getOurBlockId() {
        return mOurBlockId;
    }

    @Override
    public int getStatusCode(String platformBlockId) {
        return statusCode;
    }

    /**
     * Creates the Yumi interstitial for platformBlockId and requests it. The outcome reaches the
     * listener through YumiListener.
     */
    @Override
    public void preload(Activity activity, String appKey, String platformBlockId, String platformAppId, String blockId, InterstitialAdEventListener listener) {
        mOurBlockId = blockId;
        LogUtil.i(TAG, "Preload our block id is " + blockId + ", block id is " + platformBlockId);
        statusCode = 1;
        //玉米插屏广告请求
        mInterstitial = new com.yumi.android.sdk.ads.publish.YumiInterstitial(activity, platformBlockId);
        mInterstitial.setInterstitialEventListener(new YumiListener(activity, activity, listener, this));
        mInterstitial.requestYumiInterstitial();
    }

    /**
     * Shows the interstitial created by preload; the activity argument is not used.
     */
    @Override
    public void show(Activity activity, String platformBlockId, String blockId) {
        if (mInterstitial == null) {
            LogUtil.w(TAG, "#preload() must be called prior to call #show.");
            return;
        }
        mInterstitial.showInterstitial();
    }
}
