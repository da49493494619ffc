// Stand-in for the Lm (微距) ad SDK's listener, written for this project; not the real SDK.
package com.lm.listener;

public interface LmListener {

    void onAdInitSucessed(String msg);

    void onAdInitFailed(String msg);

    void onAdFailed(String msg);

    void onAdNoAd(String msg);

    void onAdPresent(String msg);

    void onAdClick(String msg);

    void onAdClosed(String msg);
}
