/*
 * Reports download progress in bytes, and the total when a download finishes.
 */
package com.valretix.platform.toutiao;

/**
 * 下载类广告的下载回调，与 SDK 的下载监听逐个方法对应
 */
public interface DownloadListener {

    void onDownloadActive(long totalBytes, long currBytes);

    void onDownloadFinished(long totalBytes);
}
