package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for the Toutiao (Pangle) ad SDK class TTInteractionAd, written for this project; not the
 * real SDK. Showing it lays a plain view over the activity's content: onAdShow (posted), onAdClicked
 * when the view is clicked, onAdDismiss from its "关闭" (close) button, child 0 of the view.
 */
public class TTInteractionAd {

    private AdInteractionListener mListener;
    private TTAppDownloadListener mDownloadListener;

    public interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismiss();
    }

    TTInteractionAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    public void showInteractionAd(Activity activity) {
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
            if (mListener != null) {
                mListener.onAdDismiss();
            }
        });
    }
}
