// Stand-in for Google Mobile Ads (AdMob) MobileAds, written for this project; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to set up in the stand-in; the call only has to succeed. */
    public static void initialize(Context context, String applicationCode) {
    }
}
