/*
 * Hosts a splash ad in a bare FrameLayout. onCreate sets the SDK's server address from the
 * launching intent, initialises the SDK, then gives the layout and itself as listener to
 * ValretixSplashAd. The resume, pause and destroy callbacks are forwarded to that ad. Each
 * listener event becomes one info log line under TAG that starts with the event name, which is
 * what ExampleLauncher searches for.
 */
package com.valretix.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixSplashAd;

/**
 * An app's splash screen: points the SDK at its server, initialises it and shows a splash ad in
 * its own layout, passing on the lifecycle.
 */
public class SplashActivity extends Activity implements IValretixAdsListener {

    /**
     * ExampleLauncher filters ShadowLog by this tag, so every event line must use it.
     */
    static final String TAG = "ExampleSplash";
    static final String EXTRA_SERVER = "server";

    /**
     * Created in onCreate; the lifecycle forwards below rely on it being set by then.
     */
    private ValretixSplashAd mSplashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        // This must run before init and before the ad is built, because HttpHelper and
        // ReportHelper read this static field each time they form a URL. A launch without the
        // extra leaves it null.
        ValretixAdsConfig.SERVER_BASE_URL = getIntent().getStringExtra(EXTRA_SERVER);
        ValretixAds.init(this, "example_app_key");
        mSplashAd = new ValretixSplashAd(this, layout, "splash_1", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSplashAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSplashAd.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSplashAd.onDestroy();
    }

    @Override
    public void onAdsReady(String blockId) {
        Log.i(TAG, "onAdsReady " + blockId);
    }

    @Override
    public void onAdsPresent(String blockId) {
        Log.i(TAG, "onAdsPresent " + blockId + " on " + mSplashAd.getPlatformName());
    }

    @Override
    public void onAdsClick(String blockId) {
        Log.i(TAG, "onAdsClick " + blockId);
    }

    @Override
    public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
        Log.i(TAG, "onAdsDismissed " + blockId + " " + finishState);
    }

    @Override
    public void onAdsFailure(String blockId, ValretixAdsError error, String message) {
        Log.i(TAG, "onAdsFailure " + blockId + " " + error + " " + message);
    }
}
