package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Toutiao (Pangle) ad SDK interface TTAppDownloadListener, written for this
 * project; not the real SDK. A stand-in ad reports both events, in this order, when clicked.
 */
public interface TTAppDownloadListener {

    void onDownloadActive(long totalBytes, long currBytes);

    void onDownloadFinished(long totalBytes);
}
