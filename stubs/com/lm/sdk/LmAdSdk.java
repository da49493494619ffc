// Stand-in for the Lm (微距) ad SDK, written for this project; not the real SDK.
package com.lm.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lm.listener.LmListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers on the main thread after the call returns. Init succeeds for a non-empty app key; a
 * place above 0 loads; a shown ad is a plain view (tag "ad") in the activity's content with a close
 * button (tag "close").
 */
public class LmAdSdk {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Loaded places and their listeners. */
    private static final Map<Integer, LmListener> LOADED = new HashMap<>();

    public static void adSdkInit(Activity activity, final LmListener listener, final String appKey, String channel) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey)) {
                    listener.onAdInitFailed("app key is empty");
                } else {
                    listener.onAdInitSucessed("init ok");
                }
            }
        });
    }

    public static void adIntervalInit(Activity activity, final int placeId, final LmListener listener) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (placeId > 0) {
                    LOADED.put(placeId, listener);
                    listener.onAdInitSucessed("place " + placeId);
                } else {
                    listener.onAdFailed("invalid place " + placeId);
                }
            }
        });
    }

    public static void adIntervalShow(final Activity activity, final int placeId) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                final LmListener listener = LOADED.remove(placeId);
                if (listener == null) {
                    return;
                }
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                final FrameLayout adView = new FrameLayout(activity);
                adView.setTag("ad");
                adView.setBackgroundColor(Color.DKGRAY);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick("place " + placeId);
                    }
                });
                Button close = new Button(activity);
                close.setTag("close");
                close.setText("X");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        content.removeView(adView);
                        listener.onAdClosed("place " + placeId);
                    }
                });
                adView.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                content.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent("place " + placeId);
            }
        });
    }
}
