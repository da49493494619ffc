// Stand-in for the Yumi (玉米) ad SDK's interstitial listener, written for this project; not the real SDK.
package com.yumi.android.sdk.ads.publish.listener;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;

public interface IYumiInterstititalListener {

    void onInterstitialPrepared();

    void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode);

    void onInterstitialExposure();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
