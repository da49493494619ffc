/*
 * Bridges the interstitial callbacks of the Yumi SDK listener interface to an
 * InterstitialAdEventListener on behalf of one YumiInterstitial. Each callback logs, may write a
 * status into the YumiInterstitial's statusCode field, may send an event report through
 * ReportHelper, and then forwards to the outer listener when one was given, always using the
 * YumiInterstitial's block id.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

public class YumiListener implements IYumiInterstititalListener {

    private static final String TAG = "ValretixAds_" + YumiListener.class.getSimpleName();

    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * Must be non-null, since every callback either reads its block id or writes its status.
     */
    private YumiInterstitial mYumiInterstitial;

    /**
     * Only the outer listener and the YumiInterstitial are kept; the context and activity
     * arguments are not stored.
     */
    public YumiListener(Context context, Activity activity, InterstitialAdEventListener interstitialAdEventListener, YumiInterstitial yumiInterstitial) {
        mInterstitialAdEventListener = interstitialAdEventListener;
        mYumiInterstitial = yumiInterstitial;
    }

    @Override
    public void onInterstitialClicked() {
        LogUtil.d(TAG, "onInterstitialClicked");

        ReportHelper.Builder builderClick = new ReportHelper.Builder()
                .setEventType("06")
                .setDspId("Yumi")
                .setDspVersion("3.0.2.1")
                .setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builderClick);

        //对外回调
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPrepared() {
        LogUtil.d(TAG, "onInterstitialPrepared");
        // statusCode is written directly on the YumiInterstitial; this listener writes 2 after
        // prepare, 4 on a failed prepare and 3 on exposure.
        mYumiInterstitial.statusCode = 2;

        // Unlike the click, show and close reports, this report carries no block id.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("04")
                .setDspId("Yumi")
                .setDspVersion("3.0.2.1");
        ReportHelper.getInstance().reportInterstitial(builder);

        //对外回调
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onCacheReady(mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode) {
        // No event report is sent for a failed prepare; the code and message from LayerErrorCode
        // are passed on as INTERNAL_ERROR, so code 5 with message "timeout" becomes "code:5
        // message:timeout".
        LogUtil.d(TAG, "onInterstitialPreparedFailed: " + layerErrorCode.getCode() + " " + layerErrorCode.getMsg());
        mYumiInterstitial.statusCode = 4;

        //对外回调
        if(mInterstitialAdEventListener != null){
            mInterstitialAdEventListener.onAdFailed(mYumiInterstitial.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR,
                    "code:" + layerErrorCode.getCode() + "   message:" + layerErrorCode.getMsg());
        }
    }


    @Override
    public void onInterstitialExposure() {
        LogUtil.d(TAG, "onInterstitialExposure");
        mYumiInterstitial.statusCode = 3;

        ReportHelper.Builder builderShow = new ReportHelper.Builder()
                .setEventType("05")
                .setDspId("Yumi")
                .setDspVersion("3.0.2.1")
                .setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builderShow);

        //对外回调
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(mYumiInterstitial.getOurBlockId(), "Yumi");
        }
    }

    @Override
    public void onInterstitialClosed() {
        LogUtil.d(TAG, "onInterstitialClosed");

        ReportHelper.Builder builderClose = new ReportHelper.Builder()
                .setEventType("07")
                .setDspId("Yumi")
                .setDspVersion("3.0.2.1")
                .setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builderClose);

        // A second report of event type 03, without a block id, follows the close report, so each
        // close sends two reports in that order.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId("Yumi")
                .setDspVersion("3.0.2.1");
        ReportHelper.getInstance().reportInterstitial(builder);

        //对外回调
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose(mYumiInterstitial.getOurBlockId());
        }
    }
}
