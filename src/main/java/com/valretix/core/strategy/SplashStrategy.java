/*
 * Lists the splash steps an implementation provides: parse data, download resources, load, pick a
 * platform and show, plus the lifecycle calls.
 */
package com.valretix.core.strategy;

import com.valretix.adutil.parser.AdData;

import java.util.Map;

/**
 * 开屏广告策略
 */
public interface SplashStrategy {

    void parseData(Map<String, Object> map);

    void downloadResource(AdData.AdInfo adInfo);

    void load();

    void chosePlatformAndShow(AdData.AdInfo adInfo);

    void onResume();

    void onPause();

    void onDestroy();
}
