/*
 * Checks that init with a non-empty key marks the SDK ready and stores the key, and that a later
 * init with an empty key makes it not ready again.
 */
package com.valretix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valretix.core.ClientProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValretixAdsTest {

    @Test
    public void initWithAppKeyMakesSdkReadyAndEmptyKeyDoesNot() {
        ValretixAds.init(RuntimeEnvironment.getApplication(), "app_key");
        assertTrue(ValretixAds.isSdkReady());
        assertTrue("app_key".equals(ClientProperties.sAppKey));

        // Runs after a successful init, so this checks that readiness is reset, not merely never
        // set.
        ValretixAds.init(RuntimeEnvironment.getApplication(), "");
        assertFalse(ValretixAds.isSdkReady());
    }
}
