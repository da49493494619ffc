// Stand-in for Google Mobile Ads (AdMob) AdListener, written for this project; not the real SDK.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
