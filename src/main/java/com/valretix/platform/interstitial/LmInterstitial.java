/*
 * Adapts the interstitial ads of the SDK reached through LmAdSdk to InterstitialAdEventListener
 * callbacks and to event reports sent through ReportHelper. SDK initialization is shared by every
 * instance through the static sdkInitStatus and sInitWaiters, while each instance keeps its own
 * load status, place id, activity and listener. preload validates its arguments, then on the UI
 * thread either loads at once, queues itself until a running init finishes, or starts init itself.
 * SDKListener receives the init result and triggers loadAd, and AdListener turns load, show, click
 * and close callbacks into status changes, reports and listener calls. show needs a successful
 * preload first, because it reads the activity and place id stored there.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.lm.listener.LmListener;
import com.lm.sdk.LmAdSdk;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.core.LogMsgConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to provide interstitial ads for <strong>微距</strong>
 */
public class LmInterstitial extends BasePlatform {

    public static final String NAME = "Lmjoy";

    public static final String VERSION = "2.0.1";

    private static final String TAG = "ValretixAds_" + LmInterstitial.class.getSimpleName();

    public static final String CLASS_NAME = "com.lm.sdk.LmAdSdk";

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_INVOKED = 1;
    private static final int STATUS_SUCCESS = 2;
    private static final int STATUS_FAILURE = 3;

    /**
     * Shared by every instance: IDLE until the first preload, INVOKED while adSdkInit is pending,
     * then SUCCESS or FAILURE; preload treats FAILURE like IDLE, so the next preload starts init
     * again.
     */
    private static int sdkInitStatus = STATUS_IDLE;

    /**
     * Instances that preloaded while init was INVOKED; each hears the init result in turn.
     */
    private static final List<SDKListener> sInitWaiters = new ArrayList<>();

    /**
     * Per-instance load state read by getStatusCode and checked by loadAd; failure callbacks write
     * 4, which lies outside the named STATUS_ constants and, like IDLE and FAILURE, lets loadAd
     * start a new load.
     */
    private int mStatusCode = STATUS_IDLE;

    private String mOurBlockId = "";
    private String mAppKey = "";
    /**
     * Stays -1 until preload parses a positive place id from platformBlockId; loadAd and show pass
     * this value to the SDK.
     */
    private int mPlaceId = -1;
    private Activity mActivity;
    private InterstitialAdEventListener mInsertEventListener;

    /**
     * Every report carries this adapter's NAME and VERSION and the caller's block id, so only the
     * event type differs between calls.
     */
    private void reportEvent(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
    }

    /**
     * Ignores platformBlockId and returns this instance's single load status, since an instance
     * tracks only one place id.
     */
    @Override
    public int getStatusCode(String platformBlockId) {
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appKey, String platformBlockId, String platformAppId, String blockId, InterstitialAdEventListener listener) {
        Class<?> lmAdSdkClass;
        // When the SDK classes are absent from the app, preload returns without calling the
        // listener at all, unlike the argument checks below, which report INVALID_ARGUMENT.
        try {
            lmAdSdkClass = Class.forName(CLASS_NAME);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (lmAdSdkClass == null) {
            return;
        }
        if (activity == null) {
            String paramEmptyLog = LogMsgConstants.getParameterEmptyLogger("activity");
            LogUtil.e(TAG, paramEmptyLog);
            if (listener != null) {
                listener.onAdFailed(blockId, ValretixAdsError.INVALID_ARGUMENT, paramEmptyLog);
            }
            return;
        } else {
            // Fields are assigned as each argument passes its check, so a later failed check can
            // leave mActivity or mAppKey already updated from this call.
            this.mActivity = activity;
        }
        if (TextUtils.isEmpty(appKey)) {
            String paramEmptyLog = LogMsgConstants.getParameterEmptyLogger("appKey");
            LogUtil.e(TAG, paramEmptyLog);
            if (listener != null) {
                listener.onAdFailed(blockId, ValretixAdsError.INVALID_ARGUMENT, paramEmptyLog);
            }
            return;
        } else {
            this.mAppKey = appKey;
        }

        if (TextUtils.isEmpty(platformBlockId)) {
            String paramEmptyLog = LogMsgConstants.getParameterEmptyLogger("blockId");
            LogUtil.e(TAG, paramEmptyLog);
            if (listener != null) {
                listener.onAdFailed(blockId, ValretixAdsError.INVALID_ARGUMENT, paramEmptyLog);
            }
            return;
        } else {
            // The id must parse as an integer above zero: "25" gives place id 25, while "0", "-3"
            // or "abc" (whose parse failure keeps -1) are all rejected as invalid.
            int placeId = -1;
            try {
                placeId = Integer.valueOf(platformBlockId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (placeId <= 0) {
                String paramInvalidLog = LogMsgConstants.getParameterInvalidLogger("blockId");
                LogUtil.e(TAG, paramInvalidLog);
                if (listener != null) {
                    listener.onAdFailed(blockId, ValretixAdsError.INVALID_ARGUMENT, paramInvalidLog);
                }
                return;
            } else {
                this.mPlaceId = placeId;
            }
        }
        mOurBlockId = blockId;
        mInsertEventListener = listener;
        LogUtil.i(TAG, "Preload app key is " + appKey + ", our block id is " + blockId + ", block id is " + platformBlockId);

        reportEvent("03");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While init is INVOKED nothing is loaded here. The load happens from SDKListener,
                // for the instance that started init and then for each waiting one.
                if (sdkInitStatus == STATUS_INVOKED || sdkInitStatus == STATUS_SUCCESS) {
                    if (sdkInitStatus == STATUS_SUCCESS) {
                        //广告初始化
                        loadAd();
                    } else {
                        // Queues a new SDKListener bound to this instance; when the pending init
                        // finishes, the listener that started it replays the result on this one,
                        // so this instance loads or reports failure at that point.
                        sInitWaiters.add(new SDKListener());
                    }
                } else {
                    // Reached for both IDLE and FAILURE, so a failed init is retried on the next
                    // preload. The status becomes INVOKED before the call, so a preload that
                    // arrives before the result is queued instead of starting a second init.
                    sdkInitStatus = STATUS_INVOKED;
                    LmAdSdk.adSdkInit(mActivity, new SDKListener(), mAppKey, "default");
                }
            }
        });


    }

    /**
     * Takes the waiting instances' listeners, so each hears one init result.
     */
    private static List<SDKListener> takeInitWaiters() {
        // Copying and then clearing hands each queued listener out once; a waiter replaying the
        // result calls takeInitWaiters itself and gets an empty list, so nothing is delivered
        // twice.
        List<SDKListener> waiters = new ArrayList<>(sInitWaiters);
        sInitWaiters.clear();
        return waiters;
    }

    private void loadAd() {
        // For example, after onAdClosed sets FAILURE (3) or a failure callback sets 4, the next
        // call starts a new adIntervalInit, while repeated calls during INVOKED (1) or SUCCESS (2)
        // do nothing.
        if (mStatusCode != STATUS_INVOKED && mStatusCode != STATUS_SUCCESS) {//既不在加载中也未加载成功时才加载
            mStatusCode = STATUS_INVOKED;//微距插屏广告初始化
            LmAdSdk.adIntervalInit(mActivity, mPlaceId, new AdListener());
        }
    }

    /**
     * Reports event 14 and shows the place id stored by preload on the preload activity; the
     * activity argument only supplies the UI thread to run on.
     */
    @Override
    public void show(Activity activity, String platformBlockId, String blockId) {
        reportEvent("14");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LmAdSdk.adIntervalShow(mActivity, mPlaceId);
            }
        });
    }

    /**
     * 微距插屏广告的回调
     */
    private class AdListener implements LmListener {
        @Override
        public void onAdPresent(String msg) {
            LogUtil.v(TAG, "Third-party interstitial ads is showing.<" + msg + ">");
            reportEvent("05");
            if (mInsertEventListener != null) {
                mInsertEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        @Override
        public void onAdNoAd(String msg) {
            LogUtil.v(TAG, "Third-party interstitial ads is no fill.<" + msg + ">");
            // 4 marks a failed load here; loadAd accepts it, so a later loadAd call tries again.
            mStatusCode = 4;
            if (mInsertEventListener != null) {
                mInsertEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "Third-party interstitial ads is no fill.<" + msg + ">");
            }
        }

        @Override
        public void onAdInitSucessed(String msg) {
            LogUtil.d(TAG, "Third-party interstitial ads initialize success. <" + msg + ">");
            // For this listener the SDK's init-success callback means the ad is cached, so the
            // status becomes SUCCESS and onCacheReady fires.
            mStatusCode = STATUS_SUCCESS;

            reportEvent("04");

            if (mInsertEventListener != null) {
                mInsertEventListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onAdInitFailed(String msg) {
            LogUtil.v(TAG, "Third-party interstitial ads initialize failure. <" + msg + ">");
            mStatusCode = 4;
            if (mInsertEventListener != null) {
                mInsertEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "Third-party interstitial ads initialize failure. <" + msg + ">");
            }
        }

        @Override
        public void onAdFailed(String msg) {
            LogUtil.v(TAG, "Third-party interstitial ads load failure. <" + msg + ">");
            mStatusCode = 4;
            if (mInsertEventListener != null) {
                mInsertEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "Third-party interstitial ads load failure. <" + msg + ">");
            }
        }

        @Override
        public void onAdClosed(String msg) {
            LogUtil.v(TAG, "Third-party interstitial ads is closed. <" + msg + ">");
            // Setting FAILURE after a close lets the next loadAd request a fresh ad, since loadAd
            // skips only INVOKED and SUCCESS.
            mStatusCode = STATUS_FAILURE;

            reportEvent("07");

            if (mInsertEventListener != null) {
                mInsertEventListener.onAdClose(mOurBlockId);
            }
        }

        @Override
        public void onAdClick(String msg) {
            LogUtil.v(TAG, "LmAdSdk adIntervalInit onAdClick: " + msg);

            reportEvent("06");

            if (mInsertEventListener != null) {
                mInsertEventListener.onAdClick(mOurBlockId);
            }
        }
    }

    //SDK初始化回调
    private class SDKListener implements LmListener {

        /**
         * Marks the shared SDK as ready, loads this instance's ad, then replays the success on
         * each queued instance so each of them loads too.
         */
        @Override
        public void onAdInitSucessed(String msg) {
            LogUtil.v(TAG, "LmAdSdk onAdInitSucessed: " + msg);
            sdkInitStatus = STATUS_SUCCESS;
            loadAd();
            for (SDKListener waiter : takeInitWaiters()) {
                waiter.onAdInitSucessed(msg);
            }
        }

        @Override
        public void onAdInitFailed(String msg) {
            // Marks init as failed for every instance so the next preload retries, reports the
            // failure to this instance's listener, then replays it on each queued instance so
            // their listeners hear it as well.
            sdkInitStatus = STATUS_FAILURE;
            LogUtil.v(TAG, "Third-party interstitial ads SDK initialize failure. <" + msg + ">");
            mStatusCode = 4;
            if (mInsertEventListener != null) {
                mInsertEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "Third-party interstitial ads SDK initialize failure. <" + msg + ">");
            }
            for (SDKListener waiter : takeInitWaiters()) {
                waiter.onAdInitFailed(msg);
            }
        }

        @Override
        public void onAdFailed(String msg) {
            // A general failure during init gets the same handling as an init failure: shared
            // FAILURE, this instance's listener told, and each waiter told.
            sdkInitStatus = STATUS_FAILURE;
            LogUtil.v(TAG, "Third-party interstitial ads SDK load failure. <" + msg + ">");
            mStatusCode = 4;
            if (mInsertEventListener != null) {
                mInsertEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "Third-party interstitial ads SDK load failure. <" + msg + ">");
            }
            for (SDKListener waiter : takeInitWaiters()) {
                waiter.onAdFailed(msg);
            }
        }

        @Override
        public void onAdNoAd(String msg) {
            // These ad-level callbacks are only logged here; the ad events of a load arrive on the
            // AdListener passed to adIntervalInit.
            LogUtil.v(TAG, "LmAdSdk onAdNoAd: " + msg);
        }

        @Override
        public void onAdPresent(String msg) {
            LogUtil.v(TAG, "LmAdSdk onAdPresent: " + msg);
        }

        @Override
        public void onAdClosed(String msg) {
            LogUtil.v(TAG, "LmAdSdk onAdClosed: " + msg);
        }

        @Override
        public void onAdClick(String msg) {
            LogUtil.v(TAG, "LmAdSdk onAdClick: " + msg);
        }
    }
}
