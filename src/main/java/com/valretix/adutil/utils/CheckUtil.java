/*
 * Prepares an optional ad-checker window when the checker class is on the classpath, and forwards
 * log lines to it. getInstance creates the one instance, which registers itself with
 * ValretixAdsConfig and LogUtil. initialize then fills the shared level map, prepares a
 * CheckerWindow builder and marks the instance ready. It then calls notifyConfigChange with type
 * 0, the type that notifyConfigChanged acts on. notifyConfigChanged builds the window at most
 * once, and log maps each log type through the map before passing it to CheckerWindow.conveyInfo.
 */
package com.valretix.adutil.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.SparseIntArray;

import com.valretix.ValretixAdsConfig;
import com.valretix.ads.checker.CheckerWindow;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;

/**
 * Checker 工具类，广告校验
 *
 */
public class CheckUtil implements ValretixAdsConfig.ConfigObserver, LogUtil.Observer {

    private static final String TAG = "ValretixAds_CheckUtil";

    // 唯一实例
    private static CheckUtil INSTANCE = null;

    // Checker Builder-需要在接收到配置信息之后才开始创建
    private CheckerWindow.Builder mBuilder;

    // 查询数组 第一级是日志等级; 第二级是具体的checker等级
    private static SparseIntArray sLogCheckMap;

    /**
     * Becomes true only at the end of initialize, after mBuilder is assigned, so
     * notifyConfigChanged never builds from a half-prepared builder.
     */
    private boolean mIsInit = false;

    // 标记isBuilt
    private static boolean sIsBuilt = false;

    /**
     * Registration happens at creation, before initialize, so callbacks can arrive early: log
     * returns while the map is null, and notifyConfigChanged only warns while mIsInit is false.
     */
    private CheckUtil() {
        ValretixAdsConfig.registerObserver(this);
        LogUtil.registerObserver(this);
    }

    /**
     * Probes the class by name so the rest can run without the checker library; when this is
     * false, initialize leaves the map null and mIsInit false.
     */
    public static boolean isJarExists() {
        try {
            Class.forName("com.valretix.ads.checker.CheckerWindow");
            return true;
        } catch (ClassNotFoundException e) {
            LogUtil.w("验包工具无法启动：找不到\"com.valretix.ads.checker.CheckerWindow\"");
            return false;
        }
    }

    /**
     * 获取唯一实例
     */
    public static CheckUtil getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new CheckUtil();
        }
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void initialize(Context context) {
        if (!isJarExists()) {
            return;
        }

        // The map is static and filled once. Keys 1 to 8 are matched by the low byte of a log
        // type, and keys 256 to 1024 by bits 8 to 11.
        if (sLogCheckMap == null) {
            // 等级的map LOG_TYPE => Checker.Level
            sLogCheckMap = new SparseIntArray();
            sLogCheckMap.append(256, 512);
            sLogCheckMap.append(1024, 768);
            sLogCheckMap.append(512, 1024);
            sLogCheckMap.append(768, 256);
            sLogCheckMap.append(1, 2);
            sLogCheckMap.append(2, 2);
            sLogCheckMap.append(3, 5);
            sLogCheckMap.append(4, 3);
            sLogCheckMap.append(5, 4);
            sLogCheckMap.append(6, 6);
            sLogCheckMap.append(7, 7);
            sLogCheckMap.append(8, 8);
        }

        // Get appVersion
        String appVersion = "";
        // If the package lookup fails, appVersion stays empty and setup continues.
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only the builder is prepared here, from the application context; the window itself is
        // built later in notifyConfigChanged.
        mBuilder = CheckerWindow.create(context.getApplicationContext())
                .setPackageName(context.getPackageName())
                    .setSdkVersion("4.2.0")
                    .setGameVersion(appVersion)
                    .setAppName(PackageUtil.getAppName(context))
                    .setHeight(550)
                    .setCheckTasksFromAssets("checkTask.json");

        mIsInit = true;

        // 通知 配置接收状态
        ValretixAdsConfig.notifyConfigChange((short) 0);
    }

    @Override
    public void notifyConfigChanged(short type) {
        // All four conditions must hold. For example, type 0 after initialize with DEV_MODE_2
        // false logs the warning, and so does every call after the first build.
        if (mIsInit && !sIsBuilt
                && 0 == type
                && ValretixAdsConfig.DEV_MODE_2) {

            // 开启
            if (null != mBuilder) {
                mBuilder.build();
            } else {
                LogUtil.w(TAG, "验包工具创建失败:空配置");
            }

            // Set even when the builder was null, so later type-0 notifications do not try again.
            sIsBuilt = true;
        } else {
            LogUtil.w(TAG, "验包工具创建失败:非开发者模式或未下发验包状态位");
        }
    }

    @Override
    public void log(int type, String msg) {
        // The low byte picks the level and bits 8-11 pick the sub-level. An unmapped key gives 0
        // and adds nothing to the OR. For example, type 0x203 maps 3 to 5 and 0x200 to 1024, so
        // 1029 is passed. Before initialize has filled the map there is no checker to tell.
        if (sLogCheckMap == null) {
            return;
        }
        int level = sLogCheckMap.get(type & 0x000000FF);
        int subLevel = sLogCheckMap.get(type & 0x00000F00);
        CheckerWindow.conveyInfo(level | subLevel, msg);
    }
}
