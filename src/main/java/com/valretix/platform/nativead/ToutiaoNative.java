/*
 * Loads one Toutiao feed ad and hands it to the platform's native-ad interface. preload keeps the
 * listener and our block id, then posts SDK init and loadAd to the UI thread, unless a load is
 * running or an ad is already held. loadAd moves the shared status to 1, then to 2 with the first
 * returned ad or to 4 on error, and tells the listener. show attaches the held ad to the caller's
 * frame view; the ad's show callback sets status 3 so the next preload loads a new ad. preload
 * must have succeeded before show, because show casts the held ad without a null check.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.core.ClientProperties;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.toutiao.AdLoadListener;
import com.valretix.platform.toutiao.AdSlotBuilder;
import com.valretix.platform.toutiao.ToutiaoPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Native feed ad adapter holding at most one loaded ad. Status codes set here are 0 before any
 * load, 1 while loading, 2 when an ad is held, 3 once it has been shown and 4 after a failed load.
 */
public class ToutiaoNative extends BaseNativePlatform {

    private static final String TAG = "ValretixAds_" + ToutiaoNative.class.getSimpleName();

    /**
     * Written by the preload path and by the SDK callbacks, and read through getStatusCode.
     */
    private int mStatusCode = 0;

    /**
     * Replaced on every preload, and callbacks read it when they fire, so events from an earlier
     * load reach the latest listener.
     */
    private InterstitialAdEventListener mAdListener;

    /**
     * Used by the show callbacks and set by the most recent preload; the load callbacks use the
     * ourBlockId they captured instead.
     */
    private String mOurBlockId;

    /**
     * Holds the first ad of the last successful load and is overwritten on the next one; a failed
     * load leaves it as it was.
     */
    private Object mTTFeedAd;

    @Override
    public void show(final Activity activity, NativeAdBeanPro adBeanPro, final View frameView) {

        // The frame view is the only view registered as clickable.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(frameView);
        TTFeedAd.AdInteractionListener adInteractionListener = new TTFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTFeedAd ad) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("06")
                        .setBlockId(mOurBlockId)
                        .setDspId("Toutiao")
                        .setDspVersion("1.9.3.2");
                ReportHelper.getInstance().reportSplash(builder);
                if (null != mAdListener) {
                    mAdListener.onAdClick(mOurBlockId);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTFeedAd ad) {
                // Creative clicks go through onAdClicked, so they send the same report and
                // listener call as plain clicks.
                onAdClicked(view, ad);
            }

            @Override
            public void onAdShow(TTFeedAd ad) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(mOurBlockId)
                        .setDspId("Toutiao")
                        .setDspVersion("1.9.3.2");
                ReportHelper.getInstance().reportSplash(builder);
                // 已展示的广告不再复用，下次 preload 重新加载
                mStatusCode = 3;
                if (null != mAdListener) {
                    mAdListener.onAdShow(mOurBlockId, getPlatformName());
                }
            }
        };

        // Registration runs on the UI thread, and frameView must be a ViewGroup or the cast
        // throws.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TTFeedAd) mTTFeedAd).registerViewForInteraction((ViewGroup) frameView, clickViewList, null, adInteractionListener);
            }
        });


    }

    @Override
    public void unbindView(View adContainerView, NativeAdBeanPro adBeanPro) {

    }

    @Override
    public void click(View adContainerView, NativeAdBeanPro adBeanPro) {

    }

    @Override
    public String getPlatformName() {
        return "Toutiao";
    }

    @Override
    public int getStatusCode(String adId) {
        // adId is ignored because this adapter holds a single ad.
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId,
                        final String extrasData, final String ourBlockId, InterstitialAdEventListener listener) {
        // The listener is stored before the blockId check. A call with an empty blockId still
        // replaces the listener and our block id but starts no load, leaves the status unchanged
        // and reports nothing.
        mAdListener = listener;
        mOurBlockId = ourBlockId;
        if (TextUtils.isEmpty(blockId)) {
            return;
        }

        // already caching or cache ready
        if (mStatusCode == 1
                || mStatusCode == 2) {
            // Statuses 0, 3 and 4 pass this check, so a shown or failed ad causes a fresh load.
            return;
        }

        LogUtil.i(TAG, "ToutiaoNative preload : OurBlockId=" + ourBlockId +
                ", BlockId=" + blockId);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The SDK is initialised only on first use, with the application context and the
                // app name.
                if (!ToutiaoPlugin.getInstance().isInit()) {
                    ToutiaoPlugin.getInstance().initSDK(ClientProperties.sApplicationContext,
                            appKey, PackageUtil.getAppName(ClientProperties.sApplicationContext));
                }

                // Runs in the same runnable as the init, so the SDK is ready before the request is
                // made.
                loadAd(activity, blockId, ourBlockId);
            }
        });
    }

    /**
     * 载入广告
     */
    private void loadAd(final Context context, final String blockId, final String ourBlockId) {
        // Set as soon as the load starts, so preload turns away further calls until this load
        // resolves.
        mStatusCode = 1;

        // Asks for exactly one ad, which matches onFeedAdLoad reading only index 0.
        AdSlotBuilder builder = new AdSlotBuilder()
                .setCodeId(blockId)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setUserID("");

        ToutiaoPlugin.getInstance().loadAd(context, ToutiaoPlugin.AD_TYPE_FEED, builder,
                new AdLoadListener.FeedAdLoadListener() {

                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d(TAG, "error : " + code + " " + message);

                        if (null != mAdListener) {
                            mAdListener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR,
                                    message);
                        }

                        // Set after onAdFailed, so a getStatusCode call inside that callback still
                        // returns 1.
                        mStatusCode = 4;
                    }

                    @Override
                    public void onFeedAdLoad(List<Object> feedAds) {
                        LogUtil.d(TAG, "cache ready");

                        //上报缓存成功
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("05")
                                .setBlockId(ourBlockId)
                                .setDspId("Toutiao")
                                .setDspVersion("1.9.3.2");
                        // Sends the same event type and fields as onAdShow, but with the
                        // ourBlockId this load captured.
                        ReportHelper.getInstance().reportSplash(builder);

                        // Set to 2 before onCacheReady runs, so the listener sees a ready ad.
                        // feedAds must hold at least one ad, since get(0) on an empty list throws.
                        mStatusCode = 2;
                        mTTFeedAd = feedAds.get(0);
                        LogUtil.e(TAG, mTTFeedAd.toString());

                        if (null != mAdListener) {
                            mAdListener.onCacheReady(ourBlockId);
                        }
                    }
                });
    }
}
