/*
 * Callbacks for splash ad events, keyed by our block id except onAdSkip, which takes a skip time;
 * dismissal also reports a finish state.
 */
package com.valretix.listener;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

/**
 * 开屏广告内部回调
 */
public interface SplashAdListener {

    void onAdsReady(String ourBlockId);

    void onAdsPresent(String ourBlockId);

    void onAdSkip(long skipTime);

    void onAdsClick(String ourBlockId);

    void onAdsDismissed(String ourBlockId, ValretixAds.FinishState finishState);

    void onAdsFailure(String ourBlockId, ValretixAdsError error, String message);
}
