/*
 * Callbacks for interstitial and native ad events, each keyed by our block id; onAdShow also names
 * the platform.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * 插屏（及原生）广告内部回调
 */
public interface InterstitialAdEventListener {

    void onCacheReady(String ourBlockId);

    void onAdShow(String ourBlockId, String platform);

    void onAdClick(String ourBlockId);

    void onAdClose(String ourBlockId);

    void onAdFailed(String ourBlockId, ValretixAdsError error, String message);
}
