package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Toutiao (Pangle) ad SDK class TTSplashAd, written for this project; not the real
 * SDK. Its view is a plain colored frame with a "跳过" (skip) button as child 0. Once the view is
 * handed out it reports onAdShow (posted), and onAdTimeOver after SHOW_MS unless skipped first; a
 * click on the frame reports onAdClicked.
 */
public class TTSplashAd {

    private static final long SHOW_MS = 3000;
    private static final int INTERACTION_TYPE = 4;

    private final Context mContext;
    private AdInteractionListener mListener;
    private TTAppDownloadListener mDownloadListener;
    private View mView;
    private boolean mFinished;

    public interface AdInteractionListener {
        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();

        void onAdClicked(View view, int type);
    }

    TTSplashAd(Context context) {
        mContext = context;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    public View getSplashView() {
        if (mView == null) {
            mView = TTAdNative.adView(mContext, "跳过", v -> {
                if (mListener != null) {
                    mListener.onAdClicked(v, INTERACTION_TYPE);
                }
                TTAdNative.download(mDownloadListener);
            }, v -> finish(true));
            TTAdNative.main().post(() -> {
                if (mListener != null) {
                    mListener.onAdShow(mView, INTERACTION_TYPE);
                }
            });
            TTAdNative.main().postDelayed(() -> finish(false), SHOW_MS);
        }
        return mView;
    }

    private void finish(boolean skipped) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (mListener != null) {
            if (skipped) {
                mListener.onAdSkip();
            } else {
                mListener.onAdTimeOver();
            }
        }
    }
}
