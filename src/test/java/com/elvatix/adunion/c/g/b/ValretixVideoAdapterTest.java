/*
 * Robolectric tests that drive the video adapter against a local stub server fed from edited
 * config files. Each test writes a changed copy of config 1.json into the temporary folder the
 * server serves, preloads, and pumps the main looper until the listener records an event. The
 * listener turns each callback into a string, so whole sequences can be compared.
 */
package com.elvatix.adunion.c.g.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.elvatix.adunion.a.a.d;
import com.elvatix.adunion.listener.OnAuVideoAdListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ValretixVideoAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private Activity activity;
    private final d position = new d();
    /**
     * Events are kept in arrival order, and the tests compare events.toString() against exact
     * lists.
     */
    private final List<String> events = new ArrayList<>();

    private final OnAuVideoAdListener listener = new OnAuVideoAdListener() {
        public void onVideoAdLoaded() {
            events.add("loaded");
        }

        public void onVideoAdShow() {
            events.add("show");
        }

        public void onVideoAdClicked() {
            events.add("clicked");
        }

        public void onVideoAdClosed() {
            events.add("closed");
        }

        public void onVideoAdFailed(String message) {
            events.add("failed " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubServer(folder.getRoot());
        // Points the SDK at the stub server before init, so every config request in the test
        // reaches the files in the temporary folder.
        ValretixAdsConfig.SERVER_BASE_URL = server.start();
        ValretixAds.init(RuntimeEnvironment.getApplication(), "test_app_key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        position.positionId = "video_1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Serves the stand-in's video config with the first block config's field set to the value.
     */
    private ValretixVideoAdapter preload(String field, String value) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("stubs/stubserver/config/1.json").toPath()), "UTF-8"));
        // getJSONArray and getJSONObject throw if the source file lacks this shape, which fails
        // the test early.
        config.getJSONArray("thirdBlockList").getJSONObject(0).getJSONArray("configs").getJSONObject(0).put(field, value);
        Files.write(new File(folder.getRoot(), "1.json").toPath(), config.toString().getBytes("UTF-8"));
        ValretixVideoAdapter adapter = new ValretixVideoAdapter();
        adapter.preloadVideoAd(activity, position, listener);
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and stops at the first
        // recorded event of any kind.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return adapter;
    }

    @Test
    public void unionPlaysValretixVideo() throws Exception {
        ValretixVideoAdapter adapter = preload("thirdBlockId", "901121365");
        assertEquals("[loaded]", events.toString());

        playThrough(adapter);
        assertEquals("[loaded, show, clicked, closed, loaded]", events.toString());

        // The closed block was loaded again, so the same adapter plays the next video.
        adapter.preloadVideoAd(activity, position, listener);
        playThrough(adapter);
        // Exactly one "loaded" sits between the first "closed" and the second "show", so the
        // explicit preload call adds no event of its own before the play.
        assertEquals("[loaded, show, clicked, closed, loaded, show, clicked, closed, loaded]", events.toString());
    }

    private void playThrough(ValretixVideoAdapter adapter) {
        adapter.show(activity, position);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The video view is taken as the last child that show added to the content view.
        ViewGroup videoView = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        videoView.performClick();
        // Runs the main-looper work due within the next three seconds of simulated time, before
        // the close click.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Clicking the first child is what produces the "closed" event in the asserted lists.
        videoView.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unsupportedPlatformOrBadCodeIdFailsAndShowDoesNothing() throws Exception {
        ValretixVideoAdapter adapter = preload("thirdPartyName", "Lmjoy");
        // An unsupported platform name fails in preload, with a message that names it.
        assertEquals("[failed Video platform Lmjoy is not supported.]", events.toString());

        events.clear();
        // preload does not clear events, so the clear above keeps only this run's events.
        adapter = preload("thirdBlockId", "90x");
        assertTrue(events.toString(), events.get(0).startsWith("failed code id is not all digits"));

        adapter.show(activity, position);
        shadowOf(Looper.getMainLooper()).idle();
        // show after a failed preload adds no event; the list still holds only the failure.
        assertEquals(1, events.size());
    }
}
