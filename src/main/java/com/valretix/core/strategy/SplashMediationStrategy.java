/*
 * Picks a third-party splash ad network for one of the SDK's own block ids, loads its ad and shows
 * it, reporting progress to the caller's listener. parseData checks a server config map and saves
 * the global config, third-party app info and block lists to preferences. chosePlatformAndShow
 * later reads those saved strings back, checks the network type, makes a weighted random draw of a
 * block config, matches it to app info and passes it to preload. preload creates the platform
 * through SplashFactory and races its ready callback against a 3-second main-thread timeout
 * through the shared preloadFinished flag, calling show only if the ad is ready first. Reported
 * failures go through a wrapping listener that substitutes the SDK's own block id.
 */
package com.valretix.core.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;
import com.valretix.core.config.AdConfigAnalysis;
import com.valretix.core.config.SplashConfigManager;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashMediationStrategy implements SplashStrategy {

    private static final String TAG = "ValretixAds_SplashMediationStrategy";
    private Activity mActivity;
    private ViewGroup mContainer;
    private String mAppKey;
    /**
     * The caller's block id; every callback sent on to the caller through mSplashAdListener
     * carries this id instead of the network's placement id.
     */
    private String mOurBlockId;
    /**
     * The third-party block id taken from the chosen config in chosePlatformAndShow; preload and
     * show pass it to the platform, so it must be set before preload runs.
     */
    private String mBlockId;
    private String mPlatformName;
    /**
     * Shared by the preload timeout runnable and the platform's ready and failure callbacks, all
     * on the main thread: whichever of them sets it first decides the outcome. A late ready
     * callback is then only logged, and a late timeout does nothing. It is never reset, so one
     * instance supports one preload.
     */
    private boolean preloadFinished = false;
    /**
     * Wraps the caller's listener so each call checks it for null once. Most callbacks forward the
     * SDK block id rather than the placement id passed in.
     */
    private SplashAdListener mSplashAdListener;
    private SplashConfigManager mSplashConfigManager;
    private GlobalConfig mGlobalConfig;

    public SplashMediationStrategy(Activity activity, ViewGroup container, String appKey, String blockId,
                                   final SplashAdListener adListener) {
        mActivity = activity;
        mContainer = container;
        mAppKey = appKey;
        mOurBlockId = blockId;
        // Every internal failure path in this class calls this wrapper, so a null caller listener
        // just makes those reports silent.
        mSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdSkip(long remainTime) {
                if (adListener != null) {
                    adListener.onAdSkip(remainTime);
                }
            }

            @Override
            public void onAdsReady(String placementId) {
                // do nothing
            }

            @Override
            public void onAdsPresent(String placementId) {
                if (adListener != null) {
                    adListener.onAdsPresent(mOurBlockId);
                }
            }

            @Override
            public void onAdsClick(String placementId) {
                if (adListener != null) {
                    adListener.onAdsClick(mOurBlockId);
                }
            }

            @Override
            public void onAdsDismissed(String placementId, ValretixAds.FinishState finishState) {
                LogUtil.d(TAG, "onAdDismissed");
                if (adListener != null) {
                    adListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                }
            }

            @Override
            public void onAdsFailure(String placementId, ValretixAdsError error, String message) {
                if (adListener != null) {
                    adListener.onAdsFailure(mOurBlockId, error, message);
                }
            }
        };

        // Both calls run on construction, before parseData or chosePlatformAndShow can use the
        // splash config manager that getConfigProcessor later looks up with the same argument 4.
        SplashFactory.judgeThirdPartySplashPlatform();
        AdConfigAnalysis.getInstance().createConfigManager(4, null);
    }

    @Override
    public void parseData(Map<String, Object> map) {
        if (null == map || map.isEmpty()) {
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config is null or empty.");
            }
            return;
        }

        GlobalConfig globalConfig = (GlobalConfig) map.get("globalConfig");
        List<AppBlockInfo> appBlockIdInfos = (List<AppBlockInfo>) map.get("appBlockIdList");
        List<ThirdPartyAppInfo> thirdPartyAppInfos = (List<ThirdPartyAppInfo>) map.get("thirdPartyAppInfo");
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = (List<ThirdPartyBlockInfo>) map.get("thirdBlockList");
        ServerInfo serverInfo = (ServerInfo) map.get("serverInfo");

        if (null == globalConfig) {
            LogUtil.w(TAG, "global config is null");
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "global config is null");
            }
            return;
        } else {
            // The app key and the current time are stamped onto the config before it is encoded.
            // The saved JSON therefore carries them when chosePlatformAndShow decodes it again,
            // and mGlobalConfig stays available for the _YS template values.
            mGlobalConfig = globalConfig;
            mGlobalConfig.setAppkey(mAppKey);
            mGlobalConfig.setTimeStamp(System.currentTimeMillis());
            PrefUtil.putString("splash_global_config", mGlobalConfig.encode(null).toString());
            LogUtil.d(TAG, "new globalConfig-->" + mGlobalConfig.toString());
        }

        if (null == appBlockIdInfos || appBlockIdInfos.isEmpty()) {
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo is empty");
            }
            return;
        } else {
            // Only the first entry's own block id is checked. The app block list itself is
            // validated but not saved.
            if (TextUtils.isEmpty(appBlockIdInfos.get(0).getOurBlockId())) {
                if (null != mSplashAdListener) {
                    mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo blockId is empty");
                }
                return;
            }
        }

        if (null == thirdPartyAppInfos || thirdPartyAppInfos.isEmpty()) {
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "3rdPartyInfo is null");
            }
            LogUtil.w(TAG, "third party info is null");
            return;
        } else {
            // Entries with an empty third-party name are dropped before saving. If every entry is
            // dropped, an empty JSON array string is saved, and parseThirdPartyAppInfo reports it
            // as empty later.
            JSONArray jsonArrayThirdPartyAppInfos = new JSONArray();
            for (ThirdPartyAppInfo appInfo : thirdPartyAppInfos) {
                if (!TextUtils.isEmpty(appInfo.getThirdPartyName())) {
                    jsonArrayThirdPartyAppInfos.put(appInfo.encode(null));
                }
            }
            PrefUtil.putString("splash_3rdParthInfo", jsonArrayThirdPartyAppInfos.toString());
        }

        if (null == thirdPartyBlockInfos || thirdPartyBlockInfos.isEmpty()) {
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "thirdPartyBlockInfos is null");
            }
            LogUtil.w(TAG, "third blockList is null");
            return;
        } else {
            // Here the filter is the block id, while parseThirdPartyBlockInfo filters the reloaded
            // entries by block id name. An entry must pass both checks to take part in the draw.
            JSONArray jsonArrayThirdPartyBlockInfos = new JSONArray();
            for (ThirdPartyBlockInfo blockInfo : thirdPartyBlockInfos) {
                if (!TextUtils.isEmpty(blockInfo.getBlockId())) {
                    jsonArrayThirdPartyBlockInfos.put(blockInfo.encode(null));
                }
            }
            PrefUtil.putString("splash_3rdBlockList", jsonArrayThirdPartyBlockInfos.toString());
        }

        if (null == serverInfo) {
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "serverInfo is null");
            }
            LogUtil.w(TAG, "serverInfo is null");
            return;
        } else {
            // The server info is saved to preferences and also pushed into the config manager,
            // when one can be obtained, so the manager uses it at once.
            PrefUtil.putString("serverInfo", serverInfo.toString());
            // 将最新的服务器信息更新到缓存
            if (getConfigProcessor() != null) {
                getConfigProcessor().setServerInfo(serverInfo);
            }
        }

        // 更新运作配置更新时刻
        PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis());

        // Reached only after every section has passed validation and been saved.
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
        ReportHelper.getInstance().reportSplash(builder);
    }

    @Override
    public void downloadResource(AdData.AdInfo adInfo) {
        // do nothing
    }

    @Override
    public void load() {
        // do nothing
    }

    @Override
    public void chosePlatformAndShow(AdData.AdInfo adInfo) {
        String thirdPartyInfos = PrefUtil.getString("splash_3rdParthInfo");
        String thirdBlockIds = PrefUtil.getString("splash_3rdBlockList");
        String globalConfigStr = PrefUtil.getString("splash_global_config");
        if (TextUtils.isEmpty(thirdPartyInfos)) {
            LogUtil.w(TAG, "The value of KEY_3RD_PARTY_INFO is empty.");
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "The value of KEY_3RD_PARTY_INFO is empty.");
            }
            return;
        }
        if (TextUtils.isEmpty(thirdBlockIds)) {
            LogUtil.w(TAG, "The value of KEY_3RD_BLOCK_LIST is empty.");
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "The value of KEY_3RD_BLOCK_LIST is empty.");
            }
            return;
        }

        // If the saved global config is missing or malformed, the exception is caught and the
        // network check is skipped, so the flow goes on to the block lists.
        try {
            JSONObject globalConfigJson = new JSONObject(globalConfigStr);
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.decode(globalConfigJson);
            // network type 0 means Wi-Fi only
            if (globalConfig.getSupportNetworkType() == 0 &&
                    (!NetworkUtil.isConnected(ClientProperties.sApplicationContext) || NetworkUtil.getNetworkType(ClientProperties.sApplicationContext) != NetworkUtil.NetworkType.NETWORK_WIFI)) {
                if (null != mSplashAdListener) {
                    mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.NETWORK_TYPE_NO_MATCH,
                            "Current network type no match.");
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = parseThirdPartyBlockInfo(thirdBlockIds);
        if (null == thirdPartyBlockInfos) {
            return;
        }
        List<ThirdPartyBlockInfo.BlockConfig> ourBlockInfo = parseOurBlockInfo(thirdPartyBlockInfos);
        if (null == ourBlockInfo) {
            return;
        }
        List<ThirdPartyAppInfo> thirdPartyAppInfo = parseThirdPartyAppInfo(thirdPartyInfos);
        if (null == thirdPartyAppInfo) {
            return;
        }
        // 随机一个平台
        ThirdPartyBlockInfo.BlockConfig chosenBlock = null;
        // With one config its rate is ignored and it is always chosen. Only two or more configs go
        // through the weighted draw.
        if (ourBlockInfo.size() == 1) {
            chosenBlock = ourBlockInfo.get(0);
        } else if (ourBlockInfo.size() > 1) {
            int size = ourBlockInfo.size();
            int[] rateSection = new int[size];
            double cumulativeRate = 0;
            int totalRate = 0;
            for (int i = 0; i < size; i++) {
                cumulativeRate += ourBlockInfo.get(i).getRate();
                // Builds cumulative upper bounds scaled by 100 and cut to int. For rates 0.3 and
                // 0.7 the bounds are 30 and 100, so totalRate is 100. A draw from 0 to 99 picks
                // the first config when it is below 30 and the second one otherwise.
                rateSection[i] = (int) (cumulativeRate * 100);
                totalRate = rateSection[i];
            }

            Random random = new Random();
            // Rates summing below 0.01 leave nothing to draw: chosenBlock stays null and the
            // failure below is reported.
            int randomValue = totalRate > 0 ? random.nextInt(totalRate) : Integer.MAX_VALUE;
            for (int i = 0; i < rateSection.length; i++) {
                // The first bound above the draw wins, so a config whose rate adds nothing to the
                // running total can never be picked.
                if (randomValue < rateSection[i]) {
                    chosenBlock = ourBlockInfo.get(i);
                    break;
                }
            }
        } else {
            LogUtil.w(TAG, "The valretix splash ads block config is empty.");
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "The valretix splash ads block config is empty.");
            }
            return;
        }
        if (null != chosenBlock) {
            ThirdPartyAppInfo choseApp = null;
            // Every app info with the same name is processed without a break, so if names repeat
            // the last match becomes choseApp. A block with an empty name never matches and ends
            // in the server data error.
            if (!TextUtils.isEmpty(chosenBlock.getThirdPartyName())) {
                for (ThirdPartyAppInfo appInfo : thirdPartyAppInfo) {
                    if (chosenBlock.getThirdPartyName().equals(appInfo.getThirdPartyName())) {
                        String appSecret = "";
                        // For names ending in _YS, the secret sent to the platform becomes a JSON
                        // object holding the real secret plus the template show time and URL from
                        // mGlobalConfig. This relies on parseData having set mGlobalConfig in this
                        // instance. The result is written into the freshly decoded list only, so
                        // the saved preference string is left unchanged.
                        if (appInfo.getThirdPartyName().endsWith("_YS")) {
                            try {
                                JSONObject configJson = new JSONObject();
                                configJson.put("appSecret", appInfo.getThirdPartyAppsecret());
                                configJson.put("time", mGlobalConfig.getTemplateShowTime());
                                configJson.put("htmlUrl", mGlobalConfig.getTemplateUrl());
                                appSecret = configJson.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            appSecret = appInfo.getThirdPartyAppsecret();
                        }
                        appInfo.setThirdPartyAppsecret(appSecret);
                        choseApp = appInfo;
                    }
                }
            }
            // 选择第三方投放平台
            if (null != choseApp) {
                // mBlockId must be set before preload, because preload's logs, its timeout message
                // and show all read it.
                mBlockId = chosenBlock.getThirdBlockId();
                preload(choseApp);
            } else {
                if (null != mSplashAdListener) {
                    mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                            "server data is error");
                }
            }
        } else {
            LogUtil.w(TAG, "The valretix splash ads block config is empty.");
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "The valretix splash ads block config is empty.");
            }
        }

    }

    @Nullable
    private List<ThirdPartyBlockInfo.BlockConfig> parseOurBlockInfo(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        List<ThirdPartyBlockInfo.BlockConfig> adsConfigs = thirdPartyBlockInfos.get(0).getConfigs();
        if (null == adsConfigs || adsConfigs.isEmpty()) {
            LogUtil.w(TAG, "There is no splash ads block info in splash ads config.");
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "There is no splash ads block info in splash ads config.");
            }
            return null;
        }
        return adsConfigs;
    }

    @Nullable
    private List<ThirdPartyBlockInfo> parseThirdPartyBlockInfo(String thirdBlockIds) {
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = null;
        try {
            JSONArray jsonArrayBlockList = new JSONArray(thirdBlockIds);
            if (jsonArrayBlockList.length() > 0) {
                thirdPartyBlockInfos = new ArrayList<>();
                for (int i = 0, len = jsonArrayBlockList.length(); i < len; i++) {
                    // optJSONObject gives null for an element that is not an object, and decode
                    // receives that null as it is.
                    JSONObject jsonObjectBlockList = jsonArrayBlockList.optJSONObject(i);
                    ThirdPartyBlockInfo thirdPartyBlockInfo = new ThirdPartyBlockInfo();
                    thirdPartyBlockInfo.decode(jsonObjectBlockList);
                    if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockIdName())) {
                        thirdPartyBlockInfos.add(thirdPartyBlockInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == thirdPartyBlockInfos || thirdPartyBlockInfos.isEmpty()) {
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "The splash ads config error, third-party block info is empty.");
            }
            return null;
        }

        return thirdPartyBlockInfos;
    }

    @Nullable
    private List<ThirdPartyAppInfo> parseThirdPartyAppInfo(String thirdPartyInfos) {
        List<ThirdPartyAppInfo> thirdPartyAppInfo = null;
        try {
            JSONArray jsonArrayAppInfo = new JSONArray(thirdPartyInfos);
            if (jsonArrayAppInfo.length() > 0) {
                thirdPartyAppInfo = new ArrayList<>();
                for (int i = 0, len = jsonArrayAppInfo.length(); i < len; i++) {
                    JSONObject jsonObjectAppInfo = jsonArrayAppInfo.optJSONObject(i);
                    ThirdPartyAppInfo appInfo = new ThirdPartyAppInfo();
                    appInfo.decode(jsonObjectAppInfo);
                    if (!TextUtils.isEmpty(appInfo.getThirdPartyName())) {
                        thirdPartyAppInfo.add(appInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == thirdPartyAppInfo || thirdPartyAppInfo.isEmpty()) {
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "The third-party advertiser information is empty(app key and app secret).");
            }
            return null;
        }
        return thirdPartyAppInfo;
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    private void preload(ThirdPartyAppInfo choseApp) {
        // Records the chosen name before the platform is created, so getPlatformName returns it
        // even when creation fails.
        mPlatformName = choseApp.getThirdPartyName();
        LogUtil.d(TAG, "SplashAd choose platform name -->" + mPlatformName);

        // SplashFactory returns null for a name it cannot map to a platform, and that is reported
        // as a creation failure.
        final BaseSplashPlatform baseSplashPlatform = SplashFactory.createPlatform(choseApp.getThirdPartyName());

        if (null == baseSplashPlatform) {
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "Third party splash platform create failed!!!");
            }
            return;
        }

        final long start = System.currentTimeMillis();
        // The 3-second timeout is posted before preload starts, so a platform that answers
        // synchronously inside preload still finds preloadFinished already set when the runnable
        // fires.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!preloadFinished) {
                    LogUtil.v(TAG, "Third-party ads preload duration time is " + (System.currentTimeMillis() - start));
                    LogUtil.p(513, "preload:   " + baseSplashPlatform.getClass().getSimpleName() + " " + mBlockId + "   失败：超时");
                    preloadFinished = true;
                    if (null != mSplashAdListener)
                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "preload time out");
                }
            }
        }, 3000);

        LogUtil.p(519, baseSplashPlatform.getClass().getSimpleName() + " " + mBlockId);
        LogUtil.p(513, "preload:   " + baseSplashPlatform.getClass().getSimpleName() + "   加载");

        // The anonymous listener passes platform events to mSplashAdListener. The wrapper then
        // replaces placement ids with mOurBlockId and drops onAdsReady, so the caller never
        // receives readiness itself.
        baseSplashPlatform.preload(mActivity, choseApp.getThirdPartyAppkey(), choseApp.getThirdPartyAppsecret(), mBlockId, mOurBlockId, new SplashAdListener() {
            @Override
            public void onAdSkip(long remainTime) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdSkip(remainTime);
                }
            }

            @Override
            public void onAdsReady(String placementId) {
                LogUtil.p(518, baseSplashPlatform.getClass().getSimpleName() + " " + mBlockId);
                if (!preloadFinished) {
                    preloadFinished = true;
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsReady(placementId);
                    }

                    show(baseSplashPlatform);
                } else {
                    LogUtil.p(513, "preload:   " + baseSplashPlatform.getClass().getSimpleName() + "   失败：放弃展示");
                }
            }

            @Override
            public void onAdsPresent(String placementId) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsPresent(placementId);
                }
            }

            @Override
            public void onAdsClick(String placementId) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsClick(placementId);
                }
            }

            @Override
            public void onAdsDismissed(String placementId, ValretixAds.FinishState finishState) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsDismissed(placementId, finishState);
                }
            }

            @Override
            public void onAdsFailure(String placementId, ValretixAdsError error, String message) {
                LogUtil.p(520, baseSplashPlatform.getClass().getSimpleName() + " " + mBlockId);
                LogUtil.p(521, baseSplashPlatform.getClass().getSimpleName() + " " + mBlockId + " " + error.name());
                // A failure claims preloadFinished so the timeout runnable stays quiet. The
                // failure is forwarded even if the timeout has already reported one, so the caller
                // may receive two failures.
                if (!preloadFinished) {
                    preloadFinished = true;
                }

                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(placementId, error, message);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    private void show(BaseSplashPlatform baseSplashPlatform) {
        // status code 2 means the ad is ready
        if (baseSplashPlatform.getStatusCode(mOurBlockId) == 2) {
            baseSplashPlatform.show(mContainer, mBlockId, mOurBlockId);
            LogUtil.p(513, "show:   " + mBlockId + "   成功");
        } else {
            LogUtil.p(513, "show:   " + mBlockId + "   失败：放弃展示");
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "not ready");
            }
        }
    }

    private SplashConfigManager getConfigProcessor() {
        // Looked up lazily and cached on the first non-null result. A null result is not cached,
        // so later calls try again, and parseData skips pushing server info while it stays null.
        if (mSplashConfigManager == null) {
            mSplashConfigManager = (SplashConfigManager) AdConfigAnalysis.getInstance()
                    .getConfigProcessor(4, null);
        }
        return mSplashConfigManager;
    }
}
