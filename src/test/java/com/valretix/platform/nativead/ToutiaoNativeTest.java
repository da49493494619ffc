/*
 * Tests ToutiaoNative: preload, show into a FrameLayout, click, then preload again, plus handling
 * of an empty block id and a non-numeric code id. ToutiaoPlugin's INSTANCE is cleared and the
 * application context is set in ClientProperties before each test, so the plugin starts
 * uninitialised. The listener records each callback as a string, and on cache ready it also
 * records the status code read inside that callback.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.valretix.ValretixAdsError;
import com.valretix.core.ClientProperties;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.toutiao.ToutiaoPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToutiaoNativeTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Declared before listener, because the listener reads its status code.
     */
    private final ToutiaoNative nativeAd = new ToutiaoNative();
    private final InterstitialAdEventListener listener = new InterstitialAdEventListener() {
        @Override
        public void onCacheReady(String ourBlockId) {
            // The status is read inside the callback: it must already be 2.
            events.add("ready:" + ourBlockId + ":" + nativeAd.getStatusCode(ourBlockId));
        }

        @Override
        public void onAdShow(String ourBlockId, String platform) { events.add("show:" + ourBlockId + ":" + platform); }

        @Override
        public void onAdClick(String ourBlockId) { events.add("click:" + ourBlockId); }

        @Override
        public void onAdClose(String ourBlockId) { events.add("close"); }

        @Override
        public void onAdFailed(String ourBlockId, ValretixAdsError error, String message) {
            events.add("failed:" + ourBlockId + ":" + error);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Field instance = ToutiaoPlugin.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        ClientProperties.sApplicationContext = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void preloadShowClickThenPreloadLoadsAFreshAd() {
        nativeAd.preload(activity, "5001121", "9001", null, "our1", listener);
        idle();
        // Status 2 is already set when onCacheReady runs.
        assertEquals(Arrays.asList("ready:our1:2"), events);

        FrameLayout frame = new FrameLayout(activity);
        // The frame is the container for the shown ad; its click is reported as an ad click below.
        nativeAd.show(activity, null, frame);
        idle();
        frame.performClick();
        // the shown ad is used up: the next preload loads another
        nativeAd.preload(activity, "5001121", "9001", null, "our1", listener);
        idle();
        // The second preload reports ready again with status 2, so a used-up ad is replaced by a
        // new one.
        assertEquals(Arrays.asList("ready:our1:2", "show:our1:Toutiao", "click:our1", "ready:our1:2"), events);
    }

    @Test
    public void emptyBlockIdStartsNothingAndBadCodeIdFailsUntilTheNextPreload() {
        nativeAd.preload(activity, "5001121", "", null, "our2", listener);
        idle();
        // An empty block id reports nothing and leaves the plugin uninitialised, so this check
        // returns before the SDK is touched.
        assertTrue(events.isEmpty());
        assertFalse(ToutiaoPlugin.getInstance().isInit());

        nativeAd.preload(activity, "5001121", "90a1", null, "our2", listener);
        idle();
        assertEquals(Arrays.asList("failed:our2:INTERNAL_ERROR"), events);
        // A non-numeric code id fails with INTERNAL_ERROR and leaves status 4.
        assertEquals(4, nativeAd.getStatusCode("our2"));

        nativeAd.preload(activity, "5001121", "9002", null, "our2", listener);
        idle();
        // A valid id on the next preload clears the failure: ready is reported with status 2.
        assertEquals(Arrays.asList("failed:our2:INTERNAL_ERROR", "ready:our2:2"), events);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
