package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the Toutiao (Pangle) ad SDK class TTFeedAd, written for this project; not the real
 * SDK. Registering it reports onAdShow (posted); a click on a registered click view reports
 * onAdClicked, on a creative view onAdCreativeClick.
 */
public class TTFeedAd {

    private final String mTitle;
    private TTAppDownloadListener mDownloadListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTFeedAd ad);

        void onAdCreativeClick(View view, TTFeedAd ad);

        void onAdShow(TTFeedAd ad);
    }

    TTFeedAd(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, final AdInteractionListener listener) {
        bind(clickViews, listener, false);
        bind(creativeViews, listener, true);
        TTAdNative.main().post(() -> {
            if (listener != null) {
                listener.onAdShow(this);
            }
        });
    }

    private void bind(List<View> views, final AdInteractionListener listener, final boolean creative) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (listener != null && creative) {
                    listener.onAdCreativeClick(v, this);
                } else if (listener != null) {
                    listener.onAdClicked(v, this);
                }
                TTAdNative.download(mDownloadListener);
            });
        }
    }
}
