/*
 * Drives the Google Mobile Ads interstitial API entirely through reflection, looking up its
 * classes by name at run time instead of linking against them. One shared instance from get()
 * holds the looked-up classes and a map from block id to created interstitial objects. Callers run
 * init, then newInsertAd for a block id, then loadInsertAd, poll isInsertAdReady, and finally
 * showInsertAd; each later step works on the object that newInsertAd stored for that id. Every
 * method catches the checked reflection exceptions it declares, logs them and reports failure by
 * returning false instead of throwing.
 */
package com.valretix.platform.admob;

import android.app.Activity;
import android.content.Context;

import com.valretix.common.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The plugin of AdMob
 */
@Deprecated
public final class AdMobPlugin {

    private static final String TAG = "ValretixAds_" + AdMobPlugin.class.getSimpleName();

    private static AdMobPlugin mSingletonPlugin;

    /**
     * Set true by a successful init or by setSdkReady and false by a failed init; the ad methods
     * below never consult it.
     */
    private boolean isSdkReady = false;

    private Class<?> mMobileAdsClass;
    /**
     * Filled on first use and reused afterwards; mInterstitialAdClass is non-null whenever
     * mAdObjects has an entry, which isInsertAdReady and showInsertAd rely on.
     */
    private Class<?> mInterstitialAdClass;
    private Class<?> mAdListenerClass;
    private Class<?> mAdRequestClass;
    private Class<?> mAdRequestBuilderClass;
    private Constructor<?> mInsertAdConstructor;

    /**
     * Keyed by the caller's block id; a second successful newInsertAd with the same id replaces
     * the earlier interstitial.
     */
    private Map<String, Object> mAdObjects = new HashMap<String, Object>();

    /**
     * Creates the instance lazily and re-checks under the class lock, so two threads racing on
     * first use end up with one shared instance.
     */
    public static AdMobPlugin get() {
        if (mSingletonPlugin == null) {
            synchronized (AdMobPlugin.class) {
                if (mSingletonPlugin == null) {
                    mSingletonPlugin = new AdMobPlugin();
                }
            }
        }
        return mSingletonPlugin;
    }

    private AdMobPlugin() {
    }

    /**
     * Calls the static MobileAds.initialize(Context, String) with a null receiver and records the
     * outcome in isSdkReady. Returns true only when that call returned normally; a missing class
     * or method, or an exception thrown inside initialize (arriving wrapped as
     * InvocationTargetException), yields false.
     */
    public boolean init(Context context, String appKey) {
        try {
            mMobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds");
            Method methodInitialize = mMobileAdsClass.getDeclaredMethod("initialize", Context.class, String.class);
            methodInitialize.invoke(null, context, appKey);
            isSdkReady = true;
            return true;
        } catch (ClassNotFoundException e) {
            isSdkReady = false;
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            isSdkReady = false;
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            isSdkReady = false;
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            isSdkReady = false;
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public boolean isSdkReady() {
        return isSdkReady;
    }

    public void setSdkReady() {
        isSdkReady = true;
    }

    /**
     * Constructs one interstitial with the activity as its Context, sets blockId as its ad unit
     * id, attaches adListener, and only then stores it under blockId. Because storing is the last
     * step, a failure at any earlier step leaves an interstitial already stored for that id
     * untouched. adListener must be an instance of the looked-up AdListener class, or null, for
     * setAdListener to accept it.
     */
    public boolean newInsertAd(Activity activity, String blockId, Object adListener) {
        try {
            if (mInterstitialAdClass == null) {
                mInterstitialAdClass = Class.forName("com.google.android.gms.ads.InterstitialAd");
            }
            if (mInsertAdConstructor == null) {
                // The constructor handle is cached with the class, so later calls skip both
                // lookups.
                mInsertAdConstructor = mInterstitialAdClass.getDeclaredConstructor(Context.class);
            }

            Object interstitialAd = mInsertAdConstructor.newInstance(activity);
            Method methodSetAdUnitId = mInterstitialAdClass.getDeclaredMethod("setAdUnitId", String.class);
            methodSetAdUnitId.invoke(interstitialAd, blockId);
            if (mAdListenerClass == null) {
                mAdListenerClass = Class.forName("com.google.android.gms.ads.AdListener");
            }
            Method methodSetAdListener = mInterstitialAdClass.getDeclaredMethod("setAdListener", mAdListenerClass);
            methodSetAdListener.invoke(interstitialAd, adListener);
            mAdObjects.put(blockId, interstitialAd);
            return true;
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (InstantiationException e) {
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a default request through AdRequest.Builder's no-argument constructor and build(),
     * then passes it to the stored interstitial's loadAd. A true result means loadAd was invoked
     * without error, not that an ad has arrived; isInsertAdReady answers that. An id never passed
     * to newInsertAd only logs a warning and returns false.
     */
    public boolean loadInsertAd(String blockId) {
        if (mAdObjects.containsKey(blockId)) {
            Object interstitialAd = mAdObjects.get(blockId);
            try {
                if (mAdRequestClass == null) {
                    mAdRequestClass = Class.forName("com.google.android.gms.ads.AdRequest");
                }
                if (mAdRequestBuilderClass == null) {
                    mAdRequestBuilderClass = Class.forName("com.google.android.gms.ads.AdRequest$Builder");
                }

                // Class.newInstance needs an accessible no-argument constructor; otherwise it
                // throws one of the caught exceptions and the method returns false.
                Object adRequestBuilder = mAdRequestBuilderClass.newInstance();
                Method methodBuild = mAdRequestBuilderClass.getDeclaredMethod("build");
                Object adRequest = methodBuild.invoke(adRequestBuilder);

                // mInterstitialAdClass is already set here, because an id only enters mAdObjects
                // after newInsertAd resolved that class.
                Method methodLoadAd = mInterstitialAdClass.getDeclaredMethod("loadAd", mAdRequestClass);
                methodLoadAd.invoke(interstitialAd, adRequest);
                return true;
            } catch (ClassNotFoundException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (InstantiationException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogUtil.w(TAG, "#newInsertAd() must be called prior to call #loadInsertAd.");
        }
        return false;
    }

    /**
     * Invokes isLoaded() on the stored interstitial and unboxes its Boolean result; an unknown id
     * or any caught reflection failure gives false, the same answer as not loaded.
     */
    public boolean isInsertAdReady(String blockId) {
        if (mAdObjects.containsKey(blockId)) {
            Object interstitialAd = mAdObjects.get(blockId);
            try {
                Method methodIsLoaded = mInterstitialAdClass.getDeclaredMethod("isLoaded");
                return (Boolean) methodIsLoaded.invoke(interstitialAd);
            } catch (NoSuchMethodException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogUtil.w(TAG, "#newInsertAd() must be called prior to call #isInsertAdReady.");
        }
        return false;
    }

    /**
     * Invokes show() on the stored interstitial and returns true once that call returns; it does
     * not check isLoaded first, so checking readiness through isInsertAdReady is left to the
     * caller.
     */
    public boolean showInsertAd(String blockId) {
        if (mAdObjects.containsKey(blockId)) {
            Object interstitialAd = mAdObjects.get(blockId);
            try {
                Method methodShow = mInterstitialAdClass.getDeclaredMethod("show");
                methodShow.invoke(interstitialAd);
                return true;
            } catch (NoSuchMethodException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogUtil.w(TAG, "#newInsertAd() must be called prior to call #showInsertAd.");
        }
        return false;
    }
}
