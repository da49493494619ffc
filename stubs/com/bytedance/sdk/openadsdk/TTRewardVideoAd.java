package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for the Toutiao (Pangle) ad SDK class TTRewardVideoAd, written for this project; not the
 * real SDK. Showing it lays a plain view over the activity's content: onAdShow (posted), onAdClicked
 * when the view is clicked. The "video" ends VIDEO_MS after the show; its "关闭" (close) button,
 * child 0 of the view, reports onVideoComplete if it ended, then onAdClose.
 */
public class TTRewardVideoAd {

    private static final long VIDEO_MS = 3000;

    private RewardAdInteractionListener mListener;
    private TTAppDownloadListener mDownloadListener;
    private boolean mCompleted;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onVideoComplete();

        void onAdClose();
    }

    TTRewardVideoAd() {
    }

    /** The stand-in has no download bar. */
    public void setShowDownLoadBar(boolean show) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        TTAdNative.showInActivity(activity, v -> {
            if (mListener != null) {
                mListener.onAdClicked();
            }
            TTAdNative.download(mDownloadListener);
        }, () -> {
            if (mListener != null) {
                mListener.onAdShow();
            }
        }, () -> {
            if (mListener != null && mCompleted) {
                mListener.onVideoComplete();
            }
            if (mListener != null) {
                mListener.onAdClose();
            }
        });
        TTAdNative.main().postDelayed(() -> mCompleted = true, VIDEO_MS);
    }
}
