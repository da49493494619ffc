/*
 * Stand-in for the ad union (com.elvatix.adunion) that loads this adapter: only the parts that
 * ValretixVideoAdapter uses, written for this project.
 */
package com.elvatix.adunion.listener;

/**
 * The union's video ad listener.
 */
public interface OnAuVideoAdListener {

    void onVideoAdLoaded();

    void onVideoAdShow();

    void onVideoAdClicked();

    void onVideoAdClosed();

    void onVideoAdFailed(String message);
}
