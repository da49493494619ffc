/*
 * Tests the AdMobPlugin singleton through one interstitial's life: init, create, load, show and
 * close, with each AdListener callback recorded in order. The ad view and its close button are
 * found by tag in the activity's decor view. A second test checks that a block id never created
 * gives false from load, ready and show. The singleton field is cleared before each test, so no
 * plugin state carries over between tests.
 */
package com.valretix.platform.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobPluginTest {

    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        Field singleton = AdMobPlugin.class.getDeclaredField("mSingletonPlugin");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // setup runs the activity through create, start and resume, so it has a window and decor
        // view for the ad to be added to.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initLoadShowAndClose() {
        final List<String> heard = new ArrayList<>();
        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() { heard.add("loaded"); }

            @Override
            public void onAdOpened() { heard.add("opened"); }

            @Override
            public void onAdClosed() { heard.add("closed"); }
        };
        AdMobPlugin plugin = AdMobPlugin.get();
        assertTrue(plugin.init(mActivity, "admobApp"));
        assertTrue(plugin.isSdkReady());
        assertTrue(plugin.newInsertAd(mActivity, "unit1", listener));
        assertTrue(plugin.loadInsertAd("unit1"));
        // The loaded callback is posted to the main looper, so nothing is heard until this idle.
        idle();
        assertEquals(Arrays.asList("loaded"), heard);
        // Readiness is checked only after the loaded callback has run.
        assertTrue(plugin.isInsertAdReady("unit1"));

        assertTrue(plugin.showInsertAd("unit1"));
        idle();
        assertEquals(Arrays.asList("loaded", "opened"), heard);
        // The stand-in's ad view carries the tag "ad", its close button the tag "close".
        mActivity.getWindow().getDecorView().findViewWithTag("ad").findViewWithTag("close").performClick();
        // Closing is synchronous: "closed" is heard right after the click, with no idle.
        assertEquals(Arrays.asList("loaded", "opened", "closed"), heard);
    }

    @Test
    public void unknownBlockIdReturnsFalse() {
        AdMobPlugin plugin = AdMobPlugin.get();
        // None of these calls throws for an unknown id; each just reports false.
        assertFalse(plugin.loadInsertAd("neverCreated"));
        assertFalse(plugin.isInsertAdReady("neverCreated"));
        assertFalse(plugin.showInsertAd("neverCreated"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
