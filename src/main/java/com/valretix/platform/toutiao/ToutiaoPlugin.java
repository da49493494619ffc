/*
 * Drives the ad SDK entirely through reflection from a lazily created single instance. `initSDK`
 * loads the SDK classes, obtains and configures the ad manager, and caches the manager and its
 * classes in fields that the load methods require. Each load creates a fresh ad-native object,
 * converts an `AdSlotBuilder` into an AdSlot, and gives the SDK a dynamic proxy listener that
 * forwards callbacks through `ToutiaoInvokeHandler`. The show and download-listener methods take
 * the loaded ad as an Object, attach proxied listeners the same way, then act on it. Reflection
 * failures are printed and swallowed, so only `initSDK` reports success or failure to the caller.
 */
package com.valretix.platform.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.common.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The `AD_TYPE_*` values select both the load method name and the listener interface in the two
 * private helpers, and the ad interface in `setDownloadListener`. Any other value is logged and
 * nothing is done.
 */
public class ToutiaoPlugin {
    /**
     * 广告类型：视频
     */
    public static final int AD_TYPE_VIDEO = 0;
    /**
     * 广告类型：插屏
     */
    public static final int AD_TYPE_INTERSTITIAL = 1;
    /**
     * 广告类型：开屏
     */
    public static final int AD_TYPE_SPLASH = 2;
    /**
     * 广告类型：信息流
     */
    public static final int AD_TYPE_FEED = 3;

    private static final String TAG = "ValretixAds_ToutiaoPlugin";

    /**
     * Created on the first `getInstance` call and shared by every later caller, so init state is
     * common to all of them.
     */
    private static ToutiaoPlugin INSTANCE;

    private boolean isInit = false;
    /**
     * Set by `initSDK`. This one is reset on any init failure, while the other class fields and
     * `mTTAdManager` keep whatever was loaded before the failure.
     */
    private Class<?> mTTAdManagerClass;

    private Class<?> mAdSlotClass;

    private Class<?> mTTAdNativeClass;

    private Object mTTAdManager;


    private ToutiaoPlugin() {

    }

    public static ToutiaoPlugin getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ToutiaoPlugin();
        }
        return INSTANCE;
    }

    public boolean isInit() {
        return isInit;
    }


    public boolean initSDK(Context context, String appId, String appName) {
        // Both checks matter: a failed init can leave `mTTAdManager` set while `isInit` stays
        // false, and a later call then retries the whole sequence.
        if (isInit && mTTAdManager != null) {
            LogUtil.w(TAG, "Toutiao had already been initialized");
            return true;
        }
        try {
            mTTAdNativeClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            mAdSlotClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot");
            LogUtil.d(TAG, "Toutiao initSDK");
            Class<?> factoryClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdManagerFactory");
            Method m = factoryClass.getMethod("getInstance", Context.class);
            // `getInstance` is static, so `invoke` ignores the `factoryClass` receiver.
            mTTAdManager = m.invoke(factoryClass, context);

            mTTAdManagerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdManager");
            Method method = mTTAdManagerClass.getMethod("setAppId", String.class);
            method.invoke(mTTAdManager, appId);
            method = mTTAdManagerClass.getMethod("setName", String.class);
            method.invoke(mTTAdManager, appName);
            method = mTTAdManagerClass.getMethod("setDirectDownloadNetworkType", int[].class);
            // The explicit `Object[]` makes the `int[]` the single argument of
            // `setDirectDownloadNetworkType`. The fixed values here and below are sent to the SDK
            // as is.
            method.invoke(mTTAdManager, new Object[]{new int[]{4}});
            method = mTTAdManagerClass.getMethod("setTitleBarTheme", int.class);
            method.invoke(mTTAdManager, 1);
            method = mTTAdManagerClass.getMethod("setAllowShowNotifiFromSDK", boolean.class);
            method.invoke(mTTAdManager, true);
            method = mTTAdManagerClass.getMethod("setAllowLandingPageShowWhenScreenLock", boolean.class);
            method.invoke(mTTAdManager, true);
            // `isInit` turns true only after every configuration call succeeded. An exception in
            // any of them leaves it false even though the manager may already exist.
            isInit = true;
            LogUtil.d(TAG, "Toutiao initSDK success");
            return true;
        } catch (ClassNotFoundException e) {
            // `isInit` stays false on every failure path, and that flag is what the load and show
            // methods test.
            mTTAdManagerClass = null;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            mTTAdManagerClass = null;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            mTTAdManagerClass = null;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            mTTAdManagerClass = null;
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 请求广告 load
     *
     * @param context   上下文
     * @param adType    广告类型
     * @param adBuilder 广告构建
     * @param listener  广告监听
     */
    public void loadAd(Context context, int adType, AdSlotBuilder adBuilder, AdLoadListener listener) {

        // The cached SDK classes are only certain to be loaded after a successful `initSDK`, so
        // nothing below runs without it.
        if (mTTAdManager == null || !isInit) {
            LogUtil.w(TAG, "ToutiaoPlugin was not initialized");
            return;
        }
        try {
            // An unknown `adType` makes both helpers return null. For example, `adType` 7 logs an
            // error and loads nothing, with no exception.
            String loadAdMethodName = getLoadAdMethodName(adType);
            Class<?> loadListenerClass = getLoadListenerClass(adType);
            if (loadAdMethodName == null || loadListenerClass == null) {
                LogUtil.e(TAG, "Illegal Params loadAd() : adType");
            } else {
                LogUtil.d(TAG, "loadAd method name : " + loadAdMethodName);
                LogUtil.d(TAG, "loadAd listener class : " + loadListenerClass.getSimpleName());
                Method m = mTTAdManagerClass.getMethod("createAdNative", Context.class);
                // A new ad-native object is created from the manager for every request, using the
                // given context.
                Object ttAdNative = m.invoke(mTTAdManager, context);

                // The proxy implements the SDK listener interface chosen for this `adType`, so the
                // SDK only ever sees the proxy, never `listener` itself.
                Object proxyListener = ToutiaoInvokeHandler.newProxyInstance(new Class[]{loadListenerClass}, new ToutiaoInvokeHandler(listener));

                Object adSlot = adBuilder.getAdSlot();
                if (adSlot != null) {
                    // Resolved as (AdSlot, listener interface for this type). For example,
                    // `AD_TYPE_FEED` looks up `loadFeedAd` with the feed listener interface.
                    // Splash requests here use this two-argument form, while
                    // `loadSplashWithTimeOut` uses the overload with a timeout.
                    m = mTTAdNativeClass.getMethod(loadAdMethodName, mAdSlotClass, loadListenerClass);
                    m.invoke(ttAdNative, adSlot, proxyListener);
                } else {
                    // A null slot means `getAdSlot` rejected its parameters or failed
                    // reflectively. The proxy built above is then unused and no callback ever
                    // fires.
                    LogUtil.e(TAG, "Illegal Params loadAd() : adSlot is null");
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置下载广告的下载监听
     *
     * @param ad       广告
     * @param adType   广告类型
     * @param listener 下载监听
     */
    public void setDownloadListener(Object ad, int adType, DownloadListener listener) {
        try {
            // Unlike the load methods, there is no init check here, because only SDK classes
            // looked up by name and the given ad are used.
            Class<?> listenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAppDownloadListener");
            // adClass is the SDK ad interface that declares setDownloadListener. ad must be an
            // instance of it, or invoke throws IllegalArgumentException, which none of the catches
            // below handle.
            Class<?> adClass = null;
            switch (adType) {
                case AD_TYPE_VIDEO:
                    adClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
                    break;
                case AD_TYPE_INTERSTITIAL:
                    adClass = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd");
                    break;
                case AD_TYPE_SPLASH:
                    adClass = Class.forName("com.bytedance.sdk.openadsdk.TTSplashAd");
                    break;
                case AD_TYPE_FEED:
                    adClass = Class.forName("com.bytedance.sdk.openadsdk.TTFeedAd");
                    break;
                default:
                    LogUtil.e("Illegal Params setDownloadListener() : adType");
                    return;
            }
            // With a null listener the SDK classes are still resolved, but `setDownloadListener`
            // is never called on the ad.
            if (listener != null) {
                Object proxyListener = ToutiaoInvokeHandler.newProxyInstance(new Class<?>[]{listenerClass}, new ToutiaoInvokeHandler(listener));
                Method m = adClass.getMethod("setDownloadListener", listenerClass);
                m.invoke(ad, proxyListener);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示插屏
     *
     * @param activity 广告容器
     * @param ad       广告
     * @param listener 广告播放监听
     */
    public void showInterstitialAd(Activity activity, Object ad, AdShowingListener.InterstitialShowingAdListener listener) {
        // Only `isInit` is checked, since showing uses the ad object and classes loaded by name
        // rather than the cached manager.
        if (!isInit) {
            LogUtil.w(TAG, "ToutiaoPlugin was not initialized");
            return;
        }
        try {
            Class<?> adClass = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd");
            Class<?> interactionListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd$AdInteractionListener");
            // A null listener skips `setAdInteractionListener`, but the ad is still shown below.
            if (listener != null) {
                Object proxyListener = ToutiaoInvokeHandler.newProxyInstance(new Class<?>[]{interactionListenerClass}, new ToutiaoInvokeHandler(listener));
                Method m = adClass.getMethod("setAdInteractionListener", interactionListenerClass);
                m.invoke(ad, proxyListener);
            }
            //展示广告，并传入广告展示的Activity
            Method m = adClass.getMethod("showInteractionAd", Activity.class);
            m.invoke(ad, activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * 带超时的请求开屏
     *
     * @param context   上下文
     * @param adBuilder 广告构建者
     * @param listener  广告加载监听
     * @param timeOut   超时时间
     */
    public void loadSplashWithTimeOut(Context context, AdSlotBuilder adBuilder, AdLoadListener listener, int timeOut) {
        if (mTTAdManager == null || !isInit) {
            LogUtil.w(TAG, "ToutiaoPlugin was not initialized");
            return;
        }
        try {
            Class<?> splashAdListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$SplashAdListener");

            Method m = mTTAdManagerClass.getMethod("createAdNative", Context.class);
            Object ttAdNative = m.invoke(mTTAdManager, context);

            Object proxyListener = ToutiaoInvokeHandler.newProxyInstance(new Class[]{splashAdListenerClass}, new ToutiaoInvokeHandler(listener));

            Object adSlot = adBuilder.getAdSlot();
            if (adSlot != null) {
                // Resolves the three-argument `loadSplashAd` overload. `timeOut` is passed through
                // unchanged as an int.
                m = mTTAdNativeClass.getMethod("loadSplashAd", mAdSlotClass, splashAdListenerClass, int.class);
                m.invoke(ttAdNative, adSlot, proxyListener, timeOut);
            } else {
                LogUtil.e("Illegal Params loadAd() : adSlot is null");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 展示激励视频广告
     *
     * @param activity 广告容器
     * @param ad       广告
     * @param listener 广告播放监听
     */
    public void showVideoAd(Activity activity, Object ad, AdShowingListener.VideoShowingListener listener) {
        if (!isInit) {
            LogUtil.w(TAG, "ToutiaoPlugin was not initialized");
            return;
        }
        try {
            Class<?> rewardVideoAdClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            Class<?> rewardInteractionListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd$RewardAdInteractionListener");
            if (listener != null) {
                Object proxyListener = ToutiaoInvokeHandler.newProxyInstance(new Class<?>[]{rewardInteractionListenerClass}, new ToutiaoInvokeHandler(listener));
                // Both setters sit inside this branch, so with a null listener the video is shown
                // without `setShowDownLoadBar` or `setRewardAdInteractionListener` being called.
                Method m = rewardVideoAdClass.getMethod("setShowDownLoadBar", boolean.class);
                m.invoke(ad, true); //显示下载条
                m = rewardVideoAdClass.getMethod("setRewardAdInteractionListener", rewardInteractionListenerClass);
                m.invoke(ad, proxyListener);
            }
            //展示广告，并传入广告展示的Activity
            Method m = rewardVideoAdClass.getMethod("showRewardVideoAd", Activity.class);
            m.invoke(ad, activity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示开屏广告
     *
     * @param ad        开屏广告
     * @param container 广告容器
     * @param listener  开屏广告交互监听
     */
    public void showSplashAd(Object ad, ViewGroup container, AdShowingListener.SplashShowingListener listener) {
        // No init check here: splash display needs only SDK classes loaded by name and the ad
        // object.
        try {
            Class<?> splashAdClass = Class.forName("com.bytedance.sdk.openadsdk.TTSplashAd");
            Class<?> splashInteractionListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTSplashAd$AdInteractionListener");
            if (listener != null) {
                Object proxyListener = ToutiaoInvokeHandler.newProxyInstance(new Class[]{splashInteractionListenerClass}, new ToutiaoInvokeHandler(listener));
                Method m = splashAdClass.getMethod("setSplashInteractionListener", splashInteractionListenerClass);
                m.invoke(ad, proxyListener);
            }

            // The returned view is cast to View. `container` is emptied first so that afterwards
            // it holds only the splash view, and it must be non-null.
            Method m = splashAdClass.getMethod("getSplashView");
            View splashView = (View) m.invoke(ad);
            container.removeAllViews();
            container.addView(splashView);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告加载回调监听
     *
     * @param adType 广告类型
     * @return 广告加载回调监听
     */
    private Class<?> getLoadListenerClass(int adType) throws ClassNotFoundException {
        // Maps each ad type to the listener interface its load method takes.
        // `ClassNotFoundException` propagates to `loadAd`, which catches it.
        switch (adType) {
            case AD_TYPE_VIDEO:
                return Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$RewardVideoAdListener");
            case AD_TYPE_INTERSTITIAL:
                return Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$InteractionAdListener");
            case AD_TYPE_SPLASH:
                return Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$SplashAdListener");
            case AD_TYPE_FEED:
                return Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$FeedAdListener");
            default:
                return null;
        }
    }

    /**
     * 获取广告加载方法名
     *
     * @param adType 广告类型
     * @return 广告加载方法名
     */
    private String getLoadAdMethodName(int adType) {
        // Each name must pair with the `getLoadListenerClass` entry for the same type, because
        // `loadAd` resolves the method with that listener class as its second parameter.
        switch (adType) {
            case AD_TYPE_VIDEO:
                return "loadRewardVideoAd";
            case AD_TYPE_INTERSTITIAL:
                return "loadInteractionAd";
            case AD_TYPE_SPLASH:
                return "loadSplashAd";
            case AD_TYPE_FEED:
                return "loadFeedAd";
            default:
                return null;
        }
    }
}
