/*
 * Loads a Toutiao splash ad and shows it in a container the caller gives. preload keeps the
 * listener, sets status 1 and posts SDK init and loadAd to the UI thread. loadAd stores the
 * returned ad and sets status 2, or sets 4 on error or timeout, and tells the SplashAdListener.
 * show works only at status 2: it passes the held ad to ToutiaoPlugin.showSplashAd, whose
 * callbacks send reports and forward show, click, skip and time-over. Skip and time-over set
 * status 3. Unlike the feed adapter, preload never checks the current status, so each call with a
 * non-empty blockId starts a new load.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.toutiao.AdLoadListener;
import com.valretix.platform.toutiao.AdShowingListener;
import com.valretix.platform.toutiao.AdSlotBuilder;
import com.valretix.platform.toutiao.ToutiaoPlugin;

public class ToutiaoSplashReflect extends BaseSplashPlatform {

    public static final String NAME = "Toutiao";
    public static final String CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdManager";
    /**
     * Sent as the DSP version in every report from this class.
     */
    public static final String VERSION = "1.9.3.2";
    private static final String TAG = "ValretixAds_" + ToutiaoSplashReflect.class.getSimpleName();
    /**
     * Uses the same scheme as the feed adapter: 0 before any load, 1 loading, 2 ready, 3
     * dismissed, 4 failed.
     */
    private int mStatusCode = 0;
    /**
     * Replaced on each preload, and the callbacks read it when they fire.
     */
    private SplashAdListener mSplashAdListener;

    /**
     * An opaque ad object that only ToutiaoPlugin.showSplashAd uses.
     */
    private Object mTTSplashAd;

    /**
     * The lifecycle hooks do nothing, so the held ad stays through pause and destroy.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public int getStatusCode(String adId) {
        // adId is ignored because only one splash ad is held.
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String extrasData,
                        final String blockId, final String ourBlockId, SplashAdListener listener) {
        // Stored before the blockId check. With an empty blockId the listener is still replaced,
        // but no load starts and the status does not change.
        mSplashAdListener = listener;
        if (TextUtils.isEmpty(blockId)) {
            return;
        }

        // Set at once, before the UI runnable runs. A call while loading or ready starts another
        // load, and that load's success replaces mTTSplashAd.
        mStatusCode = 1;

        LogUtil.i(TAG, "ToutiaoSplashReflect preload");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Initialises once, with the activity's Application and the app name taken from
                // the activity.
                if (!ToutiaoPlugin.getInstance().isInit()) {
                    ToutiaoPlugin.getInstance().initSDK(activity.getApplication(),
                            appKey, PackageUtil.getAppName(activity));
                }

                loadAd(activity, blockId, ourBlockId);
            }
        });
    }

    @Override
    public void show(final ViewGroup adSpaceContainer, String blockId, final String ourBlockId) {
        LogUtil.i(TAG, "ToutiaoSplashReflect show: " + ourBlockId);
        // At any other status show does nothing and makes no callback, so callers check
        // getStatusCode first.
        if (mStatusCode == 2) {

            // show leaves the status at 2 until a skip or time-over happens.
            ToutiaoPlugin.getInstance().showSplashAd(mTTSplashAd, adSpaceContainer,
                    new AdShowingListener.SplashShowingListener() {
                        @Override
                        public void onAdShow(View view, int type) {
                            LogUtil.d(TAG, "onAdShow");
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setBlockId(ourBlockId)
                                    .setDspId("Toutiao")
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsPresent(ourBlockId);
                            }
                        }

                        @Override
                        public void onAdSkip() {
                            LogUtil.d(TAG, "onAdSkip");
                            // Skip and time-over send the same report and differ only in the
                            // FinishState given to the listener.
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId("Toutiao")
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            // Set before onAdsDismissed, so the listener sees 3, and another
                            // preload is needed before the next show.
                            mStatusCode = 3;

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.SKIPPED);
                            }
                        }

                        @Override
                        public void onAdTimeOver() {
                            LogUtil.d(TAG, "onAdTimeOver");
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId("Toutiao")
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            mStatusCode = 3;

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.COMPLETED);
                            }
                        }

                        @Override
                        public void onAdClicked(View view, int type) {
                            LogUtil.d(TAG, "onAdClicked");
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setBlockId(ourBlockId)
                                    .setDspId("Toutiao")
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsClick(ourBlockId);
                            }
                        }
                    });
        }
    }

    private void loadAd(final Context context, final String blockId, final String ourBlockId) {
        // Requests a full-screen-sized image and sets no ad count, unlike the feed request.
        AdSlotBuilder builder = new AdSlotBuilder()
                .setCodeId(blockId)
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .setUserID("");

        ToutiaoPlugin.getInstance().loadAd(context, ToutiaoPlugin.AD_TYPE_SPLASH, builder,
                new AdLoadListener.SplashAdLoadListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d(TAG, "error : " + code + " " + message);
                        if (null != mSplashAdListener) {
                            mSplashAdListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR,
                                    message);
                        }

                        // Set after onAdsFailure, so status is still 1 inside that callback.
                        mStatusCode = 4;
                    }

                    @Override
                    public void onTimeout() {
                        LogUtil.d(TAG, "error : on time out");
                        if (null != mSplashAdListener) {
                            mSplashAdListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "time out");
                        }

                        mStatusCode = 4;
                    }

                    @Override
                    public void onSplashAdLoad(Object ttSplashAd) {
                        LogUtil.d(TAG, "cache ready");

                        //上报缓存成功
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("05")
                                .setBlockId(ourBlockId)
                                .setDspId("Toutiao")
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportSplash(builder);

                        // Set to 2 before onAdsReady, so the listener can call show from inside
                        // the callback.
                        mStatusCode = 2;
                        mTTSplashAd = ttSplashAd;
                        if (null != mSplashAdListener) {
                            mSplashAdListener.onAdsReady(ourBlockId);
                        }
                    }
                });
    }
}
