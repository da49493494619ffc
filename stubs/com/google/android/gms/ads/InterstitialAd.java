// Stand-in for Google Mobile Ads (AdMob) InterstitialAd, written for this project; not the real SDK.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Answers on the main thread after the call returns. Every load succeeds. Showing a loaded ad
 * opens it and, when the context is an Activity, puts a plain view (tag "ad") in its content whose
 * close button (tag "close") closes it.
 */
public class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener = new AdListener();
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded) {
                    return;
                }
                mLoaded = false;
                mAdListener.onAdOpened();
                if (!(mContext instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) mContext;
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                final FrameLayout adView = new FrameLayout(activity);
                adView.setTag("ad");
                adView.setBackgroundColor(Color.DKGRAY);
                Button close = new Button(activity);
                close.setTag("close");
                close.setText("X");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        content.removeView(adView);
                        mAdListener.onAdClosed();
                    }
                });
                adView.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                content.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }
}
