/*
 * Load callbacks that mirror an SDK's listeners, with one sub-interface per ad format. All of them
 * share onError with a code and a message, and loaded ads arrive as a plain Object or a list of
 * them.
 */
package com.valretix.platform.toutiao;

import java.util.List;

/**
 * 广告加载回调，与 SDK 的加载监听逐个方法对应，由 ToutiaoInvokeHandler 按方法名转发
 */
public interface AdLoadListener {

    void onError(int code, String message);

    /**
     * 信息流广告加载回调
     */
    interface FeedAdLoadListener extends AdLoadListener {
        void onFeedAdLoad(List<Object> ads);
    }

    /**
     * 开屏广告加载回调
     */
    interface SplashAdLoadListener extends AdLoadListener {
        /**
         * Splash loading can also end in a timeout instead of an error.
         */
        void onTimeout();

        void onSplashAdLoad(Object ad);
    }

    /**
     * 激励视频广告加载回调
     */
    interface RewardVideoAdLoadListener extends AdLoadListener {
        void onRewardVideoAdLoad(Object ad);
    }

    /**
     * 插屏广告加载回调
     */
    interface InteractionAdLoadListener extends AdLoadListener {
        void onInteractionAdLoad(Object ad);
    }
}
