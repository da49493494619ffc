/*
 * Registers splash platform classes whose SDK class can be loaded, then creates and keeps one
 * instance per name. judgeThirdPartySplashPlatform must run before createPlatform; otherwise every
 * name is unregistered and yields null. getPlatform returns the instance last created under a
 * name.
 */
package com.valretix.factory;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.platform.splash.ToutiaoSplashReflect;

import java.util.HashMap;
import java.util.Map;

/**
 * 开屏平台工厂：登记 SDK 存在的平台，按名字创建并保存平台实例
 */
public class SplashFactory {

    private static final String TAG = "ValretixAds_SplashFactory";

    private static final Map<String, Class<? extends BaseSplashPlatform>> sPlatformClasses = new HashMap<>();

    private static final Map<String, BaseSplashPlatform> sPlatforms = new HashMap<>();

    /**
     * 登记 SDK 类存在的开屏平台
     */
    public static synchronized void judgeThirdPartySplashPlatform() {
        try {
            // Loads the SDK class only to test that it is on the classpath; if it is not, the
            // platform simply stays unregistered.
            Class.forName(ToutiaoSplashReflect.CLASS_NAME);
            sPlatformClasses.put(ToutiaoSplashReflect.NAME, ToutiaoSplashReflect.class);
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "Toutiao SDK is not found: " + ToutiaoSplashReflect.CLASS_NAME);
        }
    }

    /**
     * 创建平台并按名字保存；未登记的名字返回 null
     */
    public static synchronized BaseSplashPlatform createPlatform(String name) {
        Class<? extends BaseSplashPlatform> platformClass = sPlatformClasses.get(name);
        if (platformClass == null) {
            LogUtil.w(TAG, "Splash platform is not registered: " + name);
            return null;
        }
        try {
            // Needs an accessible no-argument constructor; any failure is logged and gives null. A
            // new instance replaces any earlier one stored under the same name.
            BaseSplashPlatform platform = platformClass.newInstance();
            sPlatforms.put(name, platform);
            return platform;
        } catch (Exception e) {
            LogUtil.e(TAG, "Create splash platform failed: " + e);
            return null;
        }
    }

    public static synchronized BaseSplashPlatform getPlatform(String name) {
        return sPlatforms.get(name);
    }
}
