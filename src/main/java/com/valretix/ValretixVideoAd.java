/*
 * Loads rewarded video ads. The constructor checks the SDK's ready flag, then asks HttpHelper for
 * the video config. For each block in the reply, loadBlock picks the config with the highest rate,
 * initialises the plugin with the matching app key and builds slot settings, which loadVideo uses
 * to load an ad. Loaded ads wait in mReadyAds until show removes and plays one; closing it reports
 * a finish state and reloads that block from mBlockSlots. Every failure goes to the listener
 * through onFailure, with a null block id when no block is known yet.
 */
package com.valretix;

import android.app.Activity;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.core.ClientProperties;
import com.valretix.platform.splash.ToutiaoSplashReflect;
import com.valretix.platform.toutiao.AdLoadListener;
import com.valretix.platform.toutiao.AdShowingListener;
import com.valretix.platform.toutiao.AdSlotBuilder;
import com.valretix.platform.toutiao.ToutiaoPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 激励视频：请求视频配置（类型 1），每个广告位按最高比例的配置通过 ToutiaoPlugin 加载，
 * 加载完成的广告位即为就绪。
 */
public final class ValretixVideoAd {

    private static final String TAG = "ValretixAds_ValretixVideoAd";
    private Activity mActivity;
    private IValretixAdsListener mValretixAdsListener;
    /**
     * 已加载的视频广告，按我方广告位保存
     */
    private Map<String, Object> mReadyAds = new HashMap<>();
    /**
     * 各广告位选定的加载配置，视频关闭后据此重新加载
     */
    private Map<String, AdSlotBuilder> mBlockSlots = new HashMap<>();

    public ValretixVideoAd(final Activity activity, final IValretixAdsListener valretixAdsListener) {
        LogUtil.i(TAG, "----------ValretixVideo init----------");
        mActivity = activity;
        mValretixAdsListener = valretixAdsListener;
        // Without init there is no app key in ClientProperties, so the constructor reports
        // INITIALIZE_FAILED and sends no request; isReady then stays false for every block.
        if (!ValretixAds.isSdkReady()) {
            LogUtil.w(TAG, "ValretixAds SDK is not initialized");
            onFailure(null, ValretixAdsError.INITIALIZE_FAILED, "ValretixAds SDK is not initialized");
            return;
        }
        // Method 2 and ad type 1, which is video in HttpHelper's numbering, with no block id or
        // extras. Both callbacks run on the main thread because HttpHelper posts them there.
        HttpHelper.getInstance().getConfig(2, 1, ClientProperties.sAppKey, null, null, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(int method, Map<String, Object> adConfig) {
                List<ThirdPartyAppInfo> appInfos = (List<ThirdPartyAppInfo>) adConfig.get("thirdPartyAppInfo");
                List<ThirdPartyBlockInfo> blockInfos = (List<ThirdPartyBlockInfo>) adConfig.get("thirdBlockList");
                // Both lists are needed: block entries choose a config and app entries supply the
                // platform key. parseMediationConfig leaves out keys the reply lacks, so a missing
                // list fails the whole request with no block id.
                if (appInfos == null || blockInfos == null) {
                    onFailure(null, ValretixAdsError.CONFIG_ERROR, "Video config is incomplete.");
                    return;
                }
                for (ThirdPartyBlockInfo blockInfo : blockInfos) {
                    loadBlock(blockInfo, appInfos);
                }
            }

            @Override
            public void onRequestFailed(int method, ValretixAdsError error) {
                // Whatever error HttpHelper passes is reported to the listener as INTERNAL_ERROR.
                onFailure(null, ValretixAdsError.INTERNAL_ERROR, "Http onRequestFailed");
            }
        });
    }

    /**
     * 选取比例最高的配置并加载
     */
    private void loadBlock(ThirdPartyBlockInfo blockInfo, List<ThirdPartyAppInfo> appInfos) {
        final String blockId = blockInfo.getBlockId();
        ThirdPartyBlockInfo.BlockConfig chosen = null;
        for (ThirdPartyBlockInfo.BlockConfig config : blockInfo.getConfigs()) {
            // The strict comparison keeps the earliest of equal rates: with rates 30, 50, 50 the
            // second entry wins. Only the largest rate matters; the rates need not add up to
            // anything.
            if (chosen == null || config.getRate() > chosen.getRate()) {
                chosen = config;
            }
        }
        if (chosen == null) {
            onFailure(blockId, ValretixAdsError.CONFIG_ERROR, "The video ads block config is empty.");
            return;
        }
        // Only the platform named by ToutiaoSplashReflect.NAME is accepted. Another choice fails
        // this block alone, and the remaining blocks keep loading.
        if (!ToutiaoSplashReflect.NAME.equals(chosen.getThirdPartyName())) {
            onFailure(blockId, ValretixAdsError.THIRD_PARTY_ERROR, "Video platform " + chosen.getThirdPartyName() + " is not supported.");
            return;
        }
        // isInit is checked once before the loop, so every app entry with the matching name calls
        // initSDK. If no entry matches, the load below still goes ahead.
        if (!ToutiaoPlugin.getInstance().isInit()) {
            for (ThirdPartyAppInfo appInfo : appInfos) {
                if (chosen.getThirdPartyName().equals(appInfo.getThirdPartyName())) {
                    ToutiaoPlugin.getInstance().initSDK(mActivity.getApplication(), appInfo.getThirdPartyAppkey(),
                            PackageUtil.getAppName(mActivity));
                }
            }
        }
        // All video blocks share these slot settings: a 1080 by 1920 image size, deep links
        // allowed, vertical orientation and an empty user id. Only the code id comes from the
        // chosen config.
        AdSlotBuilder builder = new AdSlotBuilder()
                .setCodeId(chosen.getThirdBlockId())
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .setOrientation(AdSlotBuilder.VERTICAL)
                .setUserID("");
        // The settings are saved before the first load so that onAdClose can reload the block with
        // the same ones.
        mBlockSlots.put(blockId, builder);
        loadVideo(blockId, builder);
    }

    /**
     * 按选定的配置加载广告位的视频
     */
    private void loadVideo(final String blockId, AdSlotBuilder builder) {
        ToutiaoPlugin.getInstance().loadAd(mActivity, ToutiaoPlugin.AD_TYPE_VIDEO, builder,
                new AdLoadListener.RewardVideoAdLoadListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d(TAG, "error : " + code + " " + message);
                        onFailure(blockId, ValretixAdsError.THIRD_PARTY_ERROR, message);
                    }

                    @Override
                    public void onRewardVideoAdLoad(Object ad) {
                        LogUtil.d(TAG, "cache ready: " + blockId);
                        // A later load for the same block replaces the stored ad. onAdsReady fires
                        // on every successful load, including the reload after each close.
                        mReadyAds.put(blockId, ad);
                        if (mValretixAdsListener != null) {
                            mValretixAdsListener.onAdsReady(blockId);
                        }
                    }
                });
    }

    public boolean isReady(String blockId) {
        return mReadyAds.containsKey(blockId);
    }

    /**
     * 播放已就绪的视频，每次加载只能播放一次，关闭后重新加载该广告位
     */
    public void show(Activity activity, final String blockId) {
        // Removing the ad before it plays lets each loaded ad be shown only once. A second show
        // before the reload finishes only logs a warning and fires no callback.
        Object ad = mReadyAds.remove(blockId);
        if (ad == null) {
            LogUtil.w(TAG, "Video ad is not ready: " + blockId);
            return;
        }
        ToutiaoPlugin.getInstance().showVideoAd(activity, ad, new AdShowingListener.VideoShowingListener() {
            // Set per showing: the close reports COMPLETED only if onVideoComplete fired first,
            // otherwise SKIPPED.
            private boolean mCompleted = false;

            @Override
            public void onAdShow() {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsPresent(blockId);
                }
            }

            @Override
            public void onAdClicked() {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsClick(blockId);
                }
            }

            @Override
            public void onVideoComplete() {
                mCompleted = true;
            }

            @Override
            public void onAdClose() {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsDismissed(blockId,
                            mCompleted ? ValretixAds.FinishState.COMPLETED : ValretixAds.FinishState.SKIPPED);
                }
                // The reload starts right after the dismissed callback; isReady stays false for
                // this block until onRewardVideoAdLoad stores the new ad.
                loadVideo(blockId, mBlockSlots.get(blockId));
            }
        });
    }

    private void onFailure(String blockId, ValretixAdsError error, String message) {
        if (mValretixAdsListener != null) {
            mValretixAdsListener.onAdsFailure(blockId, error, message);
        }
    }
}
