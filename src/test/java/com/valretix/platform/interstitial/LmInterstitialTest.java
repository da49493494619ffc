/*
 * Tests LmInterstitial against a StubServer serving the working directory: preload, show, click
 * and close; the order of event reports the server receives; two instances preloading while SDK
 * init is pending; and argument checks that fail before any SDK init. The static sdkInitStatus is
 * reset to 0 by reflection, and the server's base URL is set in ValretixAdsConfig before each
 * test, so reports reach this server. Events records each listener call as one line, so whole call
 * sequences can be compared as lists.
 */
package com.valretix.platform.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.listener.InterstitialAdEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LmInterstitialTest {

    /** Records each listener call as one line; also used by YumiInterstitialTest. */
    static class Events implements InterstitialAdEventListener {
        final List<String> list = new ArrayList<>();

        public void onCacheReady(String id) { list.add("cache " + id); }

        public void onAdShow(String id, String platform) { list.add("show " + id + " " + platform); }

        public void onAdClick(String id) { list.add("click " + id); }

        public void onAdClose(String id) { list.add("close " + id); }

        /**
         * The error is appended through its toString, giving its name, for example
         * INVALID_ARGUMENT.
         */
        public void onAdFailed(String id, ValretixAdsError error, String message) {
            list.add("failed " + id + " " + error + " " + message);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-ins' ad view carries the tag "ad", its close button the tag "close". */
    static View adView(Activity activity) {
        // Returns null once no view carries the tag, for example after the ad is closed.
        return activity.getWindow().getDecorView().findViewWithTag("ad");
    }

    private StubServer mServer;
    private Activity mActivity;
    private Field mSdkInitStatus;

    @Before
    public void setUp() throws Exception {
        mSdkInitStatus = LmInterstitial.class.getDeclaredField("sdkInitStatus");
        mSdkInitStatus.setAccessible(true);
        // 0 is the value the invalid-argument test expects to find unchanged after each failing
        // preload.
        mSdkInitStatus.setInt(null, 0);
        mServer = new StubServer(new File("."));
        ValretixAdsConfig.SERVER_BASE_URL = mServer.start();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void preloadShowClickCloseThenPreloadAgain() throws Exception {
        Events events = new Events();
        LmInterstitial lm = new LmInterstitial();
        lm.preload(mActivity, "lmKey", "12", "lmApp", "ourLm", events);
        idle();
        // The cache callback is heard only after the main looper has been idled.
        assertEquals(Arrays.asList("cache ourLm"), events.list);

        lm.show(mActivity, "12", "ourLm");
        idle();
        View ad = adView(mActivity);
        ad.performClick();
        ad.findViewWithTag("close").performClick();
        // Clicking close removes the ad view from the decor view.
        assertNull(adView(mActivity));

        lm.preload(mActivity, "lmKey", "12", "lmApp", "ourLm", events);
        idle();
        // A preload after close yields another cache event for the same block.
        assertEquals(Arrays.asList("cache ourLm", "show ourLm Lmjoy", "click ourLm", "close ourLm", "cache ourLm"),
                events.list);

        // Reports are sent in order from one background thread.
        List<String> expected = Arrays.asList("03", "04", "14", "05", "06", "07", "03", "04");
        List<String> reported = new ArrayList<>();
        // Polls up to 50 times at 100 ms, about 5 s, until enough reports have arrived; reported
        // is rebuilt on each pass, so no report is counted twice.
        for (int i = 0; i < 50 && reported.size() < expected.size(); i++) {
            Thread.sleep(100);
            reported.clear();
            for (Map<String, String> report : mServer.getReports()) {
                // Only reports for this platform and this block count; equals is called on the
                // literal, so a report missing either key is simply skipped.
                if ("Lmjoy".equals(report.get("dsp")) && "ourLm".equals(report.get("blockId"))) {
                    reported.add(report.get("event"));
                }
            }
        }
        assertEquals(expected, reported);
    }

    @Test
    public void secondInstancePreloadedDuringSdkInitLoadsToo() {
        Events first = new Events();
        Events second = new Events();
        // Both preloads are issued before any idle, so the second one runs while the first one's
        // SDK init is still pending.
        new LmInterstitial().preload(mActivity, "lmKey", "12", "lmApp", "ourLm1", first);
        new LmInterstitial().preload(mActivity, "lmKey", "13", "lmApp", "ourLm2", second);
        idle();
        assertEquals(Arrays.asList("cache ourLm1"), first.list);
        assertEquals(Arrays.asList("cache ourLm2"), second.list);
    }

    @Test
    public void invalidArgumentsFailBeforeTheSdkIsTouched() throws Exception {
        // Each row gives an activity marker (null passes no activity, anything else passes the
        // real one), appKey, blockId and the expected message. blockId must parse as a number
        // above zero: "12" passes elsewhere, while abc, 0 and -5 fail.
        String[][] cases = {
                {null, "lmKey", "12", "Parameter activity is empty."},
                {"", "", "12", "Parameter appKey is empty."},
                {"", "lmKey", "", "Parameter blockId is empty."},
                {"", "lmKey", "abc", "Parameter blockId is invalid."},
                {"", "lmKey", "0", "Parameter blockId is invalid."},
                {"", "lmKey", "-5", "Parameter blockId is invalid."},
        };
        for (String[] c : cases) {
            Events events = new Events();
            new LmInterstitial().preload(c[0] == null ? null : mActivity, c[1], c[2], "lmApp", "ourBad", events);
            idle();
            assertEquals(Arrays.asList("failed ourBad INVALID_ARGUMENT " + c[3]), events.list);
            // sdkInitStatus is still 0 after each failing case, so the argument checks run before
            // SDK init starts.
            assertEquals(0, mSdkInitStatus.getInt(null));
        }
    }
}
