/*
 * Drives SplashActivity under Robolectric against a local StubServer. The address from
 * server.start() goes to the activity through an intent extra. The test then pumps the main looper
 * until the activity has logged onAdsPresent, clicks the ad view and advances the clock. Finally
 * it tears the activity down and prints every message logged under SplashActivity.TAG. The
 * ShadowLog entries that logged reads are the same ones the activity's listener methods write, so
 * the log is the only channel between the two classes.
 */
package com.valretix.example;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs SplashActivity under Robolectric against the stand-in server, clicks the ad, lets it time
 * out and prints each listener event.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(new File("stubs/stubserver/config"));
        // SplashActivity reads the extra as a string and copies it into
        // ValretixAdsConfig.SERVER_BASE_URL before the SDK is initialised.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(SplashActivity.EXTRA_SERVER, server.start());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // This runs at most 500 rounds of an idle plus a 10 ms sleep, so about five seconds of
        // wall time, giving background request threads time to post back to the main looper. The
        // loop ends early once a log line starts with onAdsPresent.
        for (int i = 0; i < 500 && !logged("onAdsPresent"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // layout -> the SDK's splash container -> the ad's view
        ViewGroup layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        View adView = ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        if (adView != null) {
            adView.performClick();
        }
        // Advances the main looper's clock by ten seconds, so anything the click or the ad
        // scheduled within that span runs before teardown.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        controller.pause().stop().destroy();
        server.stop();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SplashActivity.TAG)) {
            System.out.println(item.msg);
        }
    }

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SplashActivity.TAG)) {
            if (item.msg.startsWith(event)) {
                return true;
            }
        }
        return false;
    }
}
