/*
 * Callbacks the SDK's ad classes use to report, per block id, that an ad has loaded, shown, been
 * clicked, closed with a finish state, or failed.
 */
package com.valretix;

/**
 * 广告事件回调
 */
public interface IValretixAdsListener {

    void onAdsReady(String blockId);

    void onAdsPresent(String blockId);

    void onAdsClick(String blockId);

    void onAdsDismissed(String blockId, ValretixAds.FinishState finishState);

    void onAdsFailure(String blockId, ValretixAdsError error, String message);
}
