/*
 * Tests YumiInterstitial through preload, show, click and close, and through a preload with an
 * empty slot id, reading the status code for the slot at each step. Events, idle and adView are
 * reused from LmInterstitialTest, and a fresh activity, recorder and YumiInterstitial are made
 * before each test.
 */
package com.valretix.platform.interstitial;

import static com.valretix.platform.interstitial.LmInterstitialTest.adView;
import static com.valretix.platform.interstitial.LmInterstitialTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YumiInterstitialTest {

    private Activity mActivity;
    private LmInterstitialTest.Events mEvents;
    private YumiInterstitial mYumi;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mEvents = new LmInterstitialTest.Events();
        mYumi = new YumiInterstitial();
    }

    @Test
    public void preloadShowClickClose() {
        mYumi.preload(mActivity, "yumiKey", "slot1", "yumiApp", "ourYumi", mEvents);
        // The status is 1 right after preload and before any idle: the request starts at once, and
        // its result arrives through the main looper.
        assertEquals(1, mYumi.statusCode);
        idle();
        assertEquals(Arrays.asList("cache ourYumi"), mEvents.list);
        // The status moves to 2 once the cache is reported.
        assertEquals(2, mYumi.getStatusCode("slot1"));

        mYumi.show(mActivity, "slot1", "ourYumi");
        idle();
        // Showing the ad moves the status to 3.
        assertEquals(3, mYumi.getStatusCode("slot1"));
        View ad = adView(mActivity);
        ad.performClick();
        ad.findViewWithTag("close").performClick();
        assertNull(adView(mActivity));
        assertEquals(Arrays.asList("cache ourYumi", "show ourYumi Yumi", "click ourYumi", "close ourYumi"), mEvents.list);
    }

    @Test
    public void emptySlotIdFailsTheRequest() {
        mYumi.preload(mActivity, "yumiKey", "", "yumiApp", "ourYumi", mEvents);
        idle();
        // A failed request leaves status 4, and the failure message carries code 400 and the
        // reason.
        assertEquals(4, mYumi.getStatusCode(""));
        assertEquals(Arrays.asList("failed ourYumi INTERNAL_ERROR code:400   message:slot id is empty"), mEvents.list);
    }
}
