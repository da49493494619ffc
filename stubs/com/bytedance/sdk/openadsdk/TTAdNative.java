package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Toutiao (Pangle) ad SDK class TTAdNative, written for this project; not the real
 * SDK. Each load answers on the main thread after the call returns: onError when the manager has no
 * app id or the slot's code id is not all digits, else an ad made from the slot. A splash load with a
 * timeout of 0 or less answers onTimeout instead.
 */
public class TTAdNative {

    static final int ERROR_NO_APP_ID = 40001;
    static final int ERROR_CODE_ID = 40002;
    private static final long DOWNLOAD_BYTES = 1024;

    private final TTAdManager mManager;
    private final Context mContext;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    TTAdNative(TTAdManager manager, Context context) {
        mManager = manager;
        mContext = context;
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        loadSplashAd(slot, listener, 3000);
    }

    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, final int timeOut) {
        main().post(() -> {
            if (!failed(slot, listener::onError)) {
                if (timeOut <= 0) {
                    listener.onTimeout();
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(mContext));
                }
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        main().post(() -> {
            if (!failed(slot, listener::onError)) {
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.mAdCount); i++) {
                    ads.add(new TTFeedAd("信息流" + slot.mCodeId));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        main().post(() -> {
            if (!failed(slot, listener::onError)) {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            }
        });
    }

    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        main().post(() -> {
            if (!failed(slot, listener::onError)) {
                listener.onInteractionAdLoad(new TTInteractionAd());
            }
        });
    }

    private interface ErrorCallback {
        void onError(int code, String message);
    }

    /** Reports the slot's error, if any, and says whether there was one. */
    private boolean failed(AdSlot slot, ErrorCallback callback) {
        if (TextUtils.isEmpty(mManager.mAppId)) {
            callback.onError(ERROR_NO_APP_ID, "app id is not set");
            return true;
        }
        if (slot.mCodeId == null || !slot.mCodeId.matches("[0-9]+")) {
            callback.onError(ERROR_CODE_ID, "code id is not all digits: " + slot.mCodeId);
            return true;
        }
        return false;
    }

    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * A stand-in ad's view: a plain colored frame whose click is the ad's click, holding one button
     * (its child 0: skip or close).
     */
    static FrameLayout adView(Context context, String button, View.OnClickListener onClick,
                              View.OnClickListener onButton) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(32, 96, 160));
        view.setOnClickListener(onClick);
        Button b = new Button(context);
        b.setText(button);
        b.setOnClickListener(onButton);
        view.addView(b, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return view;
    }

    /**
     * Shows an interstitial or video ad over the activity's content, posts onShow, and on its close
     * button removes it and runs onClose.
     */
    static void showInActivity(Activity activity, View.OnClickListener onClick, Runnable onShow,
                               final Runnable onClose) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(adView(activity, "关闭", onClick, v -> {
            content.removeView((View) v.getParent());
            onClose.run();
        }), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main().post(onShow);
    }

    /** A click on an ad with a download listener runs a whole download at once. */
    static void download(final TTAppDownloadListener listener) {
        if (listener != null) {
            main().post(() -> {
                listener.onDownloadActive(DOWNLOAD_BYTES, DOWNLOAD_BYTES / 2);
                listener.onDownloadFinished(DOWNLOAD_BYTES);
            });
        }
    }
}
