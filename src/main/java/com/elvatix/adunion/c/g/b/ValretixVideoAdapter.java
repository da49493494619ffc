/*
 * Adapts the union video-ad interface onto the Valretix SDK. preloadVideoAd keeps the caller's
 * listener and builds the SDK ad object with this adapter as its SDK listener. show plays the ad
 * for the position id once the SDK reports it ready. Both entry points first check that the SDK
 * class is present and report a no-ad failure if it is not. preloadVideoAd must run before show,
 * because show needs the ad object that preload creates.
 */
package com.elvatix.adunion.c.g.b;

import android.app.Activity;

import com.elvatix.adunion.a.a.d;
import com.elvatix.adunion.listener.OnAuVideoAdListener;
import com.elvatix.library.a.f;
import com.elvatix.library.a.g;
import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixVideoAd;

/**
 * Bridges the union video interface to the Valretix SDK. The adapter registers itself as the SDK
 * listener and forwards each SDK event to the listener kept from preloadVideoAd.
 */
public class ValretixVideoAdapter implements com.elvatix.adunion.c.g.a.a, IValretixAdsListener {

    private ValretixVideoAd valretixVideoAd;
    private OnAuVideoAdListener videoAdListener;

    @Override
    public void preloadVideoAd(Activity activity, d currentAd, OnAuVideoAdListener listener) {
        // Stored before the class check so that a failure, a later show and each SDK callback all
        // report to the most recent caller's listener.
        videoAdListener = listener;
        if (g.isClassNotExists("com.valretix.ValretixVideoAd")) {
            if (listener != null) {
                listener.onVideoAdFailed(com.elvatix.adunion.b.a.getPlatformNoAd("com.valretix.ValretixVideoAd"));
            }
            return;
        }

        // There is one ValretixVideoAd per adapter. Later preloads reuse it, and the activity from
        // the first call stays bound to it.
        if (valretixVideoAd == null) {
            valretixVideoAd = new ValretixVideoAd(activity, this);
        }
    }

    @Override
    public void show(Activity activity, d currentAd) {
        if (g.isClassNotExists("com.valretix.ValretixVideoAd")) {
            if (videoAdListener != null) {
                videoAdListener.onVideoAdFailed(com.elvatix.adunion.b.a.getPlatformNoAd("com.valretix.ValretixVideoAd"));
            }
            return;
        }

        // The ad is shown only when the SDK says it is ready for this position. Otherwise, or when
        // no preload built the ad, the call returns without any callback.
        if (valretixVideoAd != null && valretixVideoAd.isReady(currentAd.positionId)) {
            valretixVideoAd.show(activity, currentAd.positionId);
        }
    }


    @Override
    public void onAdsReady(String blockId) {
        if (f.checkObjectNotNull(videoAdListener)) {
            videoAdListener.onVideoAdLoaded();
        }
    }

    @Override
    public void onAdsPresent(String blockId) {
        if (f.checkObjectNotNull(videoAdListener)) {
            videoAdListener.onVideoAdShow();
        }
    }

    @Override
    public void onAdsClick(String blockId) {
        if (f.checkObjectNotNull(videoAdListener)) {
            videoAdListener.onVideoAdClicked();
        }
    }

    @Override
    public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
        // The finish state is dropped, so a skipped video and a completed video both reach the
        // listener as a plain close.
        if (f.checkObjectNotNull(videoAdListener)) {
            videoAdListener.onVideoAdClosed();
        }
    }

    @Override
    public void onAdsFailure(String blockId, ValretixAdsError error, String errMsg) {
        // Only the message text is passed on; the SDK error value and the block id are not.
        if (f.checkObjectNotNull(videoAdListener)) {
            videoAdListener.onVideoAdFailed(errMsg);
        }
    }
}
