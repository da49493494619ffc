/*
 * Robolectric tests for the splash ad flow against a local stub server. Each test picks what the
 * server returns and builds a splash ad in a FrameLayout set as the activity's content. It then
 * pumps the main looper until an expected event string shows up. The listener turns every callback
 * into a string of its id, state, or error and message, so that prefixes can be matched.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONArray;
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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ValretixSplashAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = new ArrayList<>();

    private final IValretixAdsListener listener = new IValretixAdsListener() {
        public void onAdsReady(String id) {
            events.add("ready " + id);
        }

        public void onAdsPresent(String id) {
            events.add("present " + id);
        }

        public void onAdsClick(String id) {
            events.add("click " + id);
        }

        public void onAdsDismissed(String id, ValretixAds.FinishState state) {
            events.add("dismissed " + id + " " + state);
        }

        public void onAdsFailure(String id, ValretixAdsError error, String msg) {
            events.add("failure " + id + " " + error + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubServer(folder.getRoot());
        ValretixAdsConfig.SERVER_BASE_URL = server.start();
        ValretixAds.init(RuntimeEnvironment.getApplication(), "test_app_key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the stand-in's splash config, changed by the given edit, into the server's folder,
     * and drops the SDK's cached config.
     */
    private void serveConfig(String path, Object value) throws Exception {
        // commit writes synchronously, so the cleared state is in place before the next ad starts
        // loading.
        RuntimeEnvironment.getApplication().getSharedPreferences("ValretixAds", 0).edit().clear().commit();
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("stubs/stubserver/config/4.json").toPath()), "UTF-8"));
        if (path != null) {
            // The path thirdBlockId edits the first config of the first block; any other path is a
            // top-level key. JSONObject.put with a null value removes the key, so
            // serveConfig("thirdPartyAppInfo", null) serves a config without that key.
            JSONObject block = config.getJSONArray("thirdBlockList").getJSONObject(0).getJSONArray("configs").getJSONObject(0);
            (path.equals("thirdBlockId") ? block : config).put(path, value);
        }
        Files.write(new File(folder.getRoot(), "4.json").toPath(), config.toString().getBytes("UTF-8"));
    }

    private ValretixSplashAd showSplash(String expected) throws Exception {
        events.clear();
        // The constructor starts the load. A failure it reports at once is still caught, since
        // events are cleared before construction and checked after it.
        ValretixSplashAd splashAd = new ValretixSplashAd(activity, container, "splash_1", listener);
        splashAd.onResume();
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
        // ending early once an event starts with the expected prefix.
        for (int i = 0; i < 500 && !hasEvent(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events.toString(), hasEvent(expected));
        return splashAd;
    }

    private boolean hasEvent(String prefix) {
        for (String event : events) {
            if (event.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private ViewGroup adView() {
        // The ad view is the first child of the first child that the SDK adds to the container.
        return (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void splashShowsFromServerConfigAndReportsEachEvent() throws Exception {
        serveConfig(null, null);
        ValretixSplashAd splashAd = showSplash("present splash_1");
        // getPlatformName reports the platform chosen from the served config.
        assertEquals("Toutiao", splashAd.getPlatformName());

        // Clicking the ad view yields the click event, and clicking its first child dismisses the
        // ad, as the asserts below check.
        adView().performClick();
        adView().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("click splash_1"));
        assertTrue(events.toString(), events.contains("dismissed splash_1 COMPLETED"));

        Set<String> reported = new HashSet<>();
        // This loop only sleeps and never idles the looper, so reports are sent without
        // main-looper work. It polls every 10 ms, up to 300 times, until six distinct event codes
        // are seen.
        for (int i = 0; i < 300 && reported.size() < 6; i++) {
            Thread.sleep(10);
            // The set is rebuilt from scratch each round, as the report list grows.
            reported.clear();
            for (Map<String, String> report : server.getReports()) {
                reported.add(report.get("event"));
            }
        }
        assertTrue(reported.toString(), reported.containsAll(java.util.Arrays.asList("15", "01", "02", "05", "06", "07")));
    }

    @Test
    public void secondSplashWithinLifeCycleShowsFromCache() throws Exception {
        serveConfig(null, null);
        showSplash("present splash_1");
        // With the server stopped, the second ad can present only from what the first run stored,
        // within the config's lifeCycle.
        server.stop();
        showSplash("present splash_1");
    }

    @Test
    public void eachErrorPathEndsInFailure() throws Exception {
        ValretixAds.init(RuntimeEnvironment.getApplication(), "");
        // Asserted with no looper idling, so the empty-key failure is reported during
        // construction.
        new ValretixSplashAd(activity, container, "splash_1", listener);
        assertTrue(events.toString(), hasEvent("failure splash_1 INITIALIZE_FAILED"));
        // Restores a valid key for the remaining cases.
        ValretixAds.init(RuntimeEnvironment.getApplication(), "test_app_key");

        // no config file: the server answers with an error status
        showSplash("failure splash_1 INTERNAL_ERROR Http onRequestFailed");

        serveConfig("thirdPartyAppInfo", null);
        showSplash("failure splash_1 INTERNAL_ERROR 3rdPartyInfo is null");

        // A non-digit block id is rejected, with the value in the message.
        serveConfig("thirdBlockId", "abc");
        showSplash("failure splash_1 INTERNAL_ERROR code id is not all digits: abc");

        // rates that sum to zero leave nothing to draw
        serveConfig("thirdBlockList", new JSONArray("[{\"blockId\": \"splash_1\", \"blockIdName\": \"开屏\", \"configs\": ["
                + "{\"thirdPartyName\": \"Toutiao\", \"thirdBlockId\": \"801121648\", \"rate\": 0},"
                + "{\"thirdPartyName\": \"Toutiao\", \"thirdBlockId\": \"801121649\", \"rate\": 0}]}]"));
        showSplash("failure splash_1 INTERNAL_ERROR The valretix splash ads block config is empty.");
    }

    @Test
    public void serverNotAnsweringEndsInRequestFailureOrTimeout() throws Exception {
        // Stopping the server makes the request fail outright rather than time out.
        server.stop();
        showSplash("failure splash_1 INTERNAL_ERROR Http onRequestFailed");

        events.clear();
        // A socket on a free loopback port with backlog 1 that is never accepted: connections can
        // be made, but no reply ever comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ValretixAdsConfig.SERVER_BASE_URL = "http://127.0.0.1:" + silent.getLocalPort();
            new ValretixSplashAd(activity, container, "splash_1", listener);
            // Only the main looper's clock is advanced, by three seconds, and the exact-list
            // assert shows the single timeout failure arrives within that time.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals("[failure splash_1 INTERNAL_ERROR Load config timeout.]", events.toString());
        }
    }
}
