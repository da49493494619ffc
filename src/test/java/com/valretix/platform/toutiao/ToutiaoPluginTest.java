/*
 * Robolectric tests that drive ToutiaoPlugin through init, load and show, and check which
 * callbacks it forwards and in what order. Every listener argument is one Recorder, which appends
 * a name to the shared events list and keeps the last loaded ad, so one assertEquals checks both
 * what arrived and its order. The SDK classes answer loads, shows and downloads by posting to the
 * main looper, so each test idles that looper before asserting. setUp clears the plugin's
 * singleton so init state from one test never reaches the next.
 */
package com.valretix.platform.toutiao;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToutiaoPluginTest {

    /**
     * JUnit builds a new test instance per test method, so this list starts empty in each test;
     * the inner Recorder writes into it.
     */
    private final List<String> events = new ArrayList<>();
    private final Recorder recorder = new Recorder();
    private Activity activity;
    private ToutiaoPlugin plugin;

    @Before
    public void setUp() throws Exception {
        // The plugin is a singleton: each test starts from a fresh, uninitialised one.
        Field instance = ToutiaoPlugin.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // A null target only works for a static field, and getDeclaredField with setAccessible
        // reaches it whatever its visibility.
        instance.set(null, null);
        plugin = ToutiaoPlugin.getInstance();
        // setup() takes the activity through create, start and resume, so its android.R.id.content
        // view exists for shownAd.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void rewardVideoLoadsAndForwardsShowClickCompleteClose() {
        Object ad = load(ToutiaoPlugin.AD_TYPE_VIDEO);
        plugin.showVideoAd(activity, ad, recorder);
        // Runs the posted onAdShow; without it "show" would be missing from the list.
        idle();
        ViewGroup view = shownAd();
        view.performClick();
        // Moves the clock 3000 ms, which is TTRewardVideoAd's VIDEO_MS, so its delayed completion
        // runs; without it the close would report only "close", not "complete".
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        view.getChildAt(0).performClick();
        assertEquals(Arrays.asList("load", "show", "click", "complete", "close"), events);
    }

    @Test
    public void interstitialLoadsAndForwardsShowClickDismiss() {
        Object ad = load(ToutiaoPlugin.AD_TYPE_INTERSTITIAL);
        plugin.showInterstitialAd(activity, ad, recorder);
        idle();
        ViewGroup view = shownAd();
        view.performClick();
        // TTInteractionAd's dismiss has no time condition, so no clock advance is needed here.
        view.getChildAt(0).performClick();
        assertEquals(Arrays.asList("load", "show", "click", "dismiss"), events);
    }

    @Test
    public void downloadListenerHearsTheDownloadOfAClickedAd() {
        Object ad = load(ToutiaoPlugin.AD_TYPE_INTERSTITIAL);
        plugin.setDownloadListener(ad, ToutiaoPlugin.AD_TYPE_INTERSTITIAL, recorder);
        // The show listener is null, so the expected list holds only the load and the two download
        // events.
        plugin.showInterstitialAd(activity, ad, null);
        shownAd().performClick();
        // The click posts both download callbacks as one task; this idle runs it.
        idle();
        assertEquals(Arrays.asList("load", "active", "finished"), events);
    }

    @Test
    public void splashWithTimeOutLoadsAndTimesOutAtZero() {
        plugin.initSDK(activity.getApplication(), "5001121", "app");
        plugin.loadSplashWithTimeOut(activity, slot(), recorder, 3000);
        // Both loads are posted for the same time and run in posting order, so the 3000 ms load
        // gives "load" before the 0 ms load gives "timeout".
        plugin.loadSplashWithTimeOut(activity, slot(), recorder, 0);
        idle();
        assertEquals(Arrays.asList("load", "timeout"), events);
    }

    @Test
    public void loadAdBeforeInitSdkCallsNothing() {
        // setUp left the plugin uninitialised, and the test expects no callback at all, not even
        // "error".
        plugin.loadAd(activity, ToutiaoPlugin.AD_TYPE_VIDEO, slot(), recorder);
        idle();
        assertTrue(events.isEmpty());
    }

    private Object load(int adType) {
        // The code id "9001" is all digits, which TTAdNative requires; otherwise the load would
        // record "error" and return a null ad.
        plugin.initSDK(activity.getApplication(), "5001121", "app");
        plugin.loadAd(activity, adType, slot(), recorder);
        idle();
        return recorder.ad;
    }

    private static AdSlotBuilder slot() {
        // AdSlot.Builder ignores the image size; only the code id affects the load.
        return new AdSlotBuilder().setCodeId("9001").setImageAcceptedSize(640, 320);
    }

    private static void idle() {
        // idle() runs only tasks already due and does not move the clock, so delayed tasks such as
        // the 3000 ms video end stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in lays its ad view over the activity's content; child 0 is its close button. */
    private ViewGroup shownAd() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ad view is added after any existing content, so it is the last child.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    /** Every listener the plugin forwards to, by method name, recording what it hears. */
    public class Recorder implements AdLoadListener.SplashAdLoadListener, AdLoadListener.RewardVideoAdLoadListener,
            AdLoadListener.InteractionAdLoadListener,
            AdShowingListener.InterstitialShowingAdListener, AdShowingListener.VideoShowingListener, DownloadListener {
        Object ad;

        public void onError(int code, String message) { events.add("error"); }

        public void onTimeout() { events.add("timeout"); }

        public void onSplashAdLoad(Object ad) { loaded(ad); }

        public void onRewardVideoAdLoad(Object ad) { loaded(ad); }

        public void onInteractionAdLoad(Object ad) { loaded(ad); }

        public void onAdShow() { events.add("show"); }

        public void onAdClicked() { events.add("click"); }

        public void onAdDismiss() { events.add("dismiss"); }

        public void onVideoComplete() { events.add("complete"); }

        public void onAdClose() { events.add("close"); }

        public void onDownloadActive(long totalBytes, long currBytes) { events.add("active"); }

        public void onDownloadFinished(long totalBytes) { events.add("finished"); }

        /**
         * Shared by all three load callbacks, so ad always holds the most recently loaded ad of
         * any type.
         */
        private void loaded(Object ad) {
            this.ad = ad;
            events.add("load");
        }
    }
}
