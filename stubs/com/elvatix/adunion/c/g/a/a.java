/*
 * Stand-in for the ad union (com.elvatix.adunion) that loads this adapter: only the parts that
 * ValretixVideoAdapter uses, written for this project.
 */
package com.elvatix.adunion.c.g.a;

import android.app.Activity;

import com.elvatix.adunion.a.a.d;
import com.elvatix.adunion.listener.OnAuVideoAdListener;

/**
 * The union's video adapter interface.
 */
public interface a {

    void preloadVideoAd(Activity activity, d currentAd, OnAuVideoAdListener listener);

    void show(Activity activity, d currentAd);
}
