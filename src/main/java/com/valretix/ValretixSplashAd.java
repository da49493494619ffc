/*
 * Builds a splash ad. The constructor checks its arguments, SDK readiness and the splash cache
 * directory, adds a full-size transparent layout to the caller's container, then loads a
 * configuration. A cached config from preferences is used at once while still fresh; otherwise the
 * network config reply is used, and a 3-second timer reports failure if neither arrives. Either
 * config is parsed into one shared SplashMediationStrategy, which picks a platform and shows into
 * the added layout, sending events to an inner listener that relays them to the caller. The host
 * activity must forward onResume, onPause and onDestroy so that dismissals are reported and the
 * platform follows the lifecycle.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;
import com.valretix.core.config.AdConfigAnalysis;
import com.valretix.core.strategy.SplashMediationStrategy;
import com.valretix.core.strategy.SplashStrategy;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValretixSplashAd {

    private static final String TAG = "ValretixAds_ValretixSplashAd";
    private Context mAppContext;
    private Activity mActivity;
    private ViewGroup mWindowContainer;
    private ViewGroup mContainer;
    private IValretixAdsListener mValretixAdsListener;
    private SplashAdListener mInnerSplashAdListener;
    private String mOurBlockId;
    private SplashStrategy mSplashPolicy;
    /**
     * Set when a fresh cached config was found. From then on the network reply is ignored and the
     * timeout reports nothing.
     */
    private AtomicBoolean useLocalConfig = new AtomicBoolean(false);
    /**
     * Set once a usable network reply arrives, so the timer's onFinish does not report a timeout.
     */
    private AtomicBoolean useNetworkConfig = new AtomicBoolean(false);
    /**
     * Set by the timeout or by onDestroy; either way, a network reply arriving afterwards is
     * dropped.
     */
    private AtomicBoolean overtimeLoadConfig = new AtomicBoolean(false);
    private CountDownTimer mTimeoutCountDown;
    /**
     * False after onPause, and a dismissal seen while it is false is held back until onResume. It
     * starts false, so a dismissal before the first onResume is held as well.
     */
    private boolean ifActivityChangeToResume;

    public ValretixSplashAd(final Activity activity, final ViewGroup container, final String ourBlockId,
                         final IValretixAdsListener valretixAdsListener) {
        LogUtil.i(TAG, "----------ValretixSplash init----------");
        // A null activity, a null container or an empty block id throws. An uninitialized SDK or
        // an unusable cache directory is only reported to the listener, and the constructor
        // returns before any view or config work.
        if (activity == null) {
            throw new RuntimeException("SplashAd param Activity can not be null");
        }
        mAppContext = activity.getApplicationContext();
        mActivity = activity;
        if (container == null) {
            throw new RuntimeException("SplashAd param container not be null");
        }
        mWindowContainer = container;
        if (TextUtils.isEmpty(ourBlockId)) {
            throw new RuntimeException("SplashAd param ourBlockId not be empty");
        }
        mOurBlockId = ourBlockId;
        if (!ValretixAds.isSdkReady()) {
            LogUtil.w(TAG, "ValretixAds SDK is not initialized");
            if (valretixAdsListener != null) {
                valretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.INITIALIZE_FAILED, "ValretixAds SDK is not initialized");
            }
            return;
        }
        if(!checkSplashFilePath()){
            LogUtil.e(TAG,"Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.");
            if (valretixAdsListener != null) {
                valretixAdsListener.onAdsFailure(mOurBlockId, ValretixAdsError.INITIALIZE_FAILED, "Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.");
            }
            return;
        }
        // The listener is kept only after both checks pass. The order below matters, because the
        // strategy built during the config load needs both mInnerSplashAdListener and mContainer.
        mValretixAdsListener = valretixAdsListener;
        initInnerListener();
        initView();
        AdConfigAnalysis.getInstance().createConfigManager(4,null);
        reportEvent("15");
        loadSplashAdConfig();
    }

    private void reportEvent(String type) {
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(type);
        ReportHelper.getInstance().reportSplash(builder);
    }

    /**
     * Creates the splash root directory when it is absent; otherwise deletes the files directly
     * inside it. Returns false if mkdirs fails or any exception is thrown, and the result of each
     * delete is not checked.
     */
    private static boolean checkSplashFilePath() {
        try {
            File file = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
            if(!file.exists()){
                return file.mkdirs();
            }else{
                File[] fileList = file.listFiles();
                if (fileList != null) {
                    for (File f : fileList) {
                        if (f.exists())
                            f.delete();
                    }
                }
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void initInnerListener() {
        // Relays strategy events to the caller's listener. Dismissals and failures carry
        // mOurBlockId, while present and click events pass on the strategy's id; onAdsReady is not
        // relayed.
        mInnerSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdsReady(String ourBlockId) {
            }

            @Override
            public void onAdsPresent(String ourBlockId) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsPresent(ourBlockId);
                }
            }

            @Override
            public void onAdSkip(long skipTime) {
                // A skip is reported at once as SKIPPED and does not go through the resume-gated
                // path in onAdsDismissed.
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
                }
            }

            @Override
            public void onAdsClick(String ourBlockId) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsClick(ourBlockId);
                }
            }

            @Override
            public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState finishState) {
                // The incoming finish state is ignored, so a forwarded dismissal is always
                // COMPLETED, including the SKIPPED one sent from onResume.
                if (ifActivityChangeToResume) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        if (mValretixAdsListener != null) {
                            mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                        }
                    }
                } else {
                    ifActivityChangeToResume = true;
                }
            }

            @Override
            public void onAdsFailure(String ourBlockId, ValretixAdsError error, String msg) {
                // Every failure, including the timer's CONFIG_ERROR, reaches the caller as
                // INTERNAL_ERROR with the original message, and only while the activity is not
                // finishing.
                if (mActivity != null && !mActivity.isFinishing()) {
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, msg);
                    }
                }
            }
        };
    }

    private void initView() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // The ad renders into this child layout rather than straight into the caller's container.
        // For a finishing activity this step is skipped and mContainer stays null.
        mContainer = new RelativeLayout(mActivity);
        mContainer.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWindowContainer.addView(mContainer, containerLayoutParams);
    }

    /**
     * 加载本地SplashAd配置
     *
     * @return
     */
    private String loadLocalCacheSplashConfig() {
        // The returned instance is unused; only the effect of this call before the static
        // getString and getLong reads matters.
        PrefUtil.getInstance(mAppContext, "ValretixAds");
        String splashConfig = PrefUtil.getString("splash_data");
        if (TextUtils.isEmpty(splashConfig)) {
            LogUtil.w(TAG, "There was no splash config can be used.");
            return null;
        }
        String configStr = PrefUtil.getString("splash_global_config");
        try {
            long lastUpdateTimestamp = PrefUtil.getLong("lastUpdateTimestamp");
            // 这是默认值
            long lifeCycle = 1000 * 60 * 30;
            int supportNetworkType = -1;
            if (!TextUtils.isEmpty(configStr)) {
                GlobalConfig globalConfig = new GlobalConfig();
                globalConfig.decode(new JSONObject(configStr));
                lifeCycle = globalConfig.getLifeCycle();
                supportNetworkType = globalConfig.getSupportNetworkType();
            }

            long overTime = System.currentTimeMillis() - lastUpdateTimestamp;
            LogUtil.d(TAG, "overTime-->" + overTime);
            LogUtil.d(TAG, "lastUpdateTimestamp-->" + lastUpdateTimestamp);
            // A timestamp of 0 skips the age check. Example: a config saved 40 minutes ago under
            // the default lifetime gives an overTime of 2,400,000, which is more than 1,800,000,
            // so the cache counts as expired and null is returned.
            if (lastUpdateTimestamp != 0 && overTime > lifeCycle) {// 本地缓存过期
                LogUtil.w(TAG, "It need sync config because the config over lifecycle.");
                return null;
            }
            //本地广告配置支持的 网络环境类型
            if (supportNetworkType == 0) {
                // 当前支持的环境类型为 WIFI 则要求此时必须在 WIFI 情况下
                if (NetworkUtil.isConnected(ClientProperties.sApplicationContext)) {
                    // With type 0, the cached config is returned only on a connected Wi-Fi
                    // network; any other type returns it whatever the network.
                    if (NetworkUtil.getNetworkType(ClientProperties.sApplicationContext) == NetworkUtil.NetworkType.NETWORK_WIFI) {
                        return splashConfig;
                    }
                }

            } else {
                return splashConfig;
            }
            // Reached only for type 0 without Wi-Fi, which makes the caller rely on the network
            // config.
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showSplashAdUseLocalConfig(String splashConfig) {
        LogUtil.i(TAG, "Use local splash AD config.");
        try {
            if (mSplashPolicy == null) {
                // Created once and shared with the network path, so whichever config is used first
                // builds it.
                mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer, ClientProperties.sAppKey,
                        mOurBlockId, mInnerSplashAdListener);
            }
            JSONObject originJsonObject = new JSONObject(splashConfig);
            Map<String, Object> configMap = HttpHelper.parseMediationConfig(originJsonObject);
            mSplashPolicy.parseData(configMap);
            mSplashPolicy.chosePlatformAndShow(null);
        } catch (JSONException e) {
            // A malformed cached string is reported as a failure. The network request still runs
            // afterwards, but its reply is ignored because useLocalConfig is already true.
            LogUtil.e(TAG, "Failed to parse local splash AD config. errMsg=" + e);
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config parse error.");
            }
        }
    }

    /**
     * 加载SplashAd配置
     */
    private void loadSplashAdConfig() {
        // 启动定时器
        startCountdown();

        // The timer starts before the cache read, so the 3-second limit covers the whole load. A
        // fresh cache shows at once, and the network request is still sent, but its callbacks then
        // return early.
        String splashConfig = loadLocalCacheSplashConfig();
        useLocalConfig.set(!TextUtils.isEmpty(splashConfig));
        if (useLocalConfig.get()) {
            showSplashAdUseLocalConfig(splashConfig);
        }

        // 请求服务器最新配置
        requestNetworkConfig();
    }

    /**
     * 取消计时器
     */
    private void resetCountDown() {
        if (mTimeoutCountDown != null) {
            mTimeoutCountDown.cancel();
            mTimeoutCountDown = null;
        }
    }

    /**
     * 加载定时器
     */
    private void startCountdown() {
        resetCountDown();
        // Runs for 3000 ms with 1000 ms ticks. onTick does nothing, so only onFinish matters.
        mTimeoutCountDown = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                LogUtil.d(TAG, "开屏超时倒计时结束，useLocalConfig:" + useLocalConfig);
                // The timer is not cancelled when the cached config is used, so this check makes
                // it do nothing then. Otherwise it marks the load as timed out, so a reply
                // arriving later is dropped.
                if (!useLocalConfig.get() && !useNetworkConfig.get()) {
                    overtimeLoadConfig.set(true);
                    if (mInnerSplashAdListener != null) {
                        mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.CONFIG_ERROR, "Load config timeout.");
                    }
                }
            }
        };
        mTimeoutCountDown.start();
    }

    /**
     * 请求网络配置
     */
    private void requestNetworkConfig() {
        final long startTime = System.currentTimeMillis();
        reportEvent("01");
        HttpHelper.getInstance().getConfig(2, 4, ClientProperties.sAppKey, mOurBlockId, null, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(int method, Map<String, Object> adConfig) {
                // Replies are dropped when a cached config is already showing, after the timeout,
                // or after onDestroy.
                if (useLocalConfig.get() || overtimeLoadConfig.get()) {
                    return;
                }
                LogUtil.v(TAG, "sync splash AD config time-->" + (System.currentTimeMillis() - startTime));
                useNetworkConfig.set(true);
                // Cancelling the timer here keeps onFinish from also reporting a timeout.
                resetCountDown();
                showSplashAdUseNetworkConfig(adConfig);
            }

            @Override
            public void onRequestFailed(int method, ValretixAdsError error) {
                if (useLocalConfig.get() || overtimeLoadConfig.get()) {
                    return;
                }
                LogUtil.v(TAG, "sync splash AD config time-->" + (System.currentTimeMillis() - startTime));
                useNetworkConfig.set(false);
                // The timer is cancelled here too, so a failed request is reported once, as an
                // HTTP failure, and not again as a timeout.
                resetCountDown();
                if (mInnerSplashAdListener != null) {
                    mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Http onRequestFailed");
                }
            }

        });
    }

    private void showSplashAdUseNetworkConfig(Map<String, Object> config) {
        // A null or empty map counts as a failure rather than being handed to the strategy.
        if (config != null && !config.isEmpty()) {
            LogUtil.i(TAG, "Use network splash AD config.");
            if (mSplashPolicy == null) {
                mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer, ClientProperties.sAppKey,
                        mOurBlockId, mInnerSplashAdListener);
            }
            mSplashPolicy.parseData(config);
            mSplashPolicy.chosePlatformAndShow(null);
        } else {
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config request returned empty.");
            }
        }
    }

    public String getPlatformName() {
        // Returns an empty string until a config has built the strategy.
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            return ((SplashMediationStrategy) mSplashPolicy).getPlatformName();
        } else {
            return "";
        }

    }

    public void onRestart() {
    }

    public void onResume() {
        LogUtil.d(TAG, "onResume");

        /** 在Activity隐藏后重显示时，响应Dismiss事件 **/
        if (ifActivityChangeToResume && mInnerSplashAdListener != null) {
            // Sent through the inner listener, which forwards COMPLETED because the flag is true
            // here. Example: pause, then the ad is dismissed (flag set true), then resume; the
            // held dismissal is delivered now.
            mInnerSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
        }
        // Set after the check, so the first resume, with the flag still false, delivers nothing.
        ifActivityChangeToResume = true;

        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            // The running platform is looked up by the name the strategy chose, and it receives
            // the same lifecycle call.
            BaseSplashPlatform baseSplashPlatform = SplashFactory.getPlatform(((SplashMediationStrategy) mSplashPolicy).getPlatformName());
            if (baseSplashPlatform != null) {
                baseSplashPlatform.onResume();
            }
        }
    }

    public void onPause() {
        LogUtil.d(TAG, "onPause");

        // Dismissals arriving from now until onResume are held back.
        ifActivityChangeToResume = false;

        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            BaseSplashPlatform baseSplashPlatform = SplashFactory.getPlatform(((SplashMediationStrategy) mSplashPolicy).getPlatformName());
            if (baseSplashPlatform != null) {
                baseSplashPlatform.onPause();
            }
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Stops the timeout and makes a late config reply return at once.
        resetCountDown();
        overtimeLoadConfig.set(true);
        // instanceof is false for null, so no separate null check is needed before the platform
        // gets its destroy call.
        if (mSplashPolicy instanceof SplashMediationStrategy) {
            BaseSplashPlatform baseSplashPlatform = SplashFactory.getPlatform(((SplashMediationStrategy) mSplashPolicy).getPlatformName());
            if (baseSplashPlatform != null) {
                baseSplashPlatform.onDestory();
            }
        }
    }
}
