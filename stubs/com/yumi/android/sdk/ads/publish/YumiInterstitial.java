// Stand-in for the Yumi (玉米) ad SDK's interstitial, written for this project; not the real SDK.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Answers on the main thread after the call returns. A request with an empty slot id fails; a
 * shown ad is a plain view (tag "ad") in the activity's content with a close button (tag "close").
 */
public class YumiInterstitial {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mSlotId;
    private IYumiInterstititalListener mListener;
    private boolean mPrepared;

    public YumiInterstitial(Activity activity, String slotId) {
        mActivity = activity;
        mSlotId = slotId;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        mListener = listener;
    }

    public void requestYumiInterstitial() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mSlotId)) {
                    mListener.onInterstitialPreparedFailed(LayerErrorCode.ERROR_INVALID_SLOT);
                } else {
                    mPrepared = true;
                    mListener.onInterstitialPrepared();
                }
            }
        });
    }

    public void showInterstitial() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mPrepared) {
                    return;
                }
                mPrepared = false;
                final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
                final FrameLayout adView = new FrameLayout(mActivity);
                adView.setTag("ad");
                adView.setBackgroundColor(Color.DKGRAY);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onInterstitialClicked();
                    }
                });
                Button close = new Button(mActivity);
                close.setTag("close");
                close.setText("X");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        content.removeView(adView);
                        mListener.onInterstitialClosed();
                    }
                });
                adView.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                content.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mListener.onInterstitialExposure();
            }
        });
    }
}
