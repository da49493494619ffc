/*
 * Process-wide SDK settings kept in public static fields, plus observers that notifyConfigChange
 * calls in registration order with a numeric change type. The observer list is copy-on-write, so a
 * notification in progress iterates a snapshot and does not see observers added during it.
 */
package com.valretix;

import android.os.Environment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 配置
 */
public class ValretixAdsConfig {

    /**
     * 开屏广告文件目录
     */
    public static final String AD_SPLASH_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ValretixAds" + File.separator + "splash";

    /**
     * 开发者模式，开启验包工具；须在 ValretixAds.init 之前设置
     */
    public static boolean DEV_MODE_2 = false;

    /**
     * 配置与上报服务器地址，如 "http://host:port"，由接入方设置
     */
    public static String SERVER_BASE_URL = "";

    private static final List<ConfigObserver> sObservers = new CopyOnWriteArrayList<>();

    public interface ConfigObserver {
        void notifyConfigChanged(short type);
    }

    /**
     * Null and already registered observers are skipped, so each observer is called at most once
     * per notification.
     */
    public static void registerObserver(ConfigObserver observer) {
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void notifyConfigChange(short type) {
        for (ConfigObserver observer : sObservers) {
            observer.notifyConfigChanged(type);
        }
    }
}
