/*
 * A single registry, created on first use, that holds config managers keyed by ad type.
 */
package com.valretix.core.config;

import android.util.SparseArray;

import java.util.Map;

/**
 * 按广告类型创建并保存配置管理器：4 开屏
 */
public class AdConfigAnalysis {

    private static AdConfigAnalysis INSTANCE;

    private final SparseArray<Object> mConfigManagers = new SparseArray<>();

    public static synchronized AdConfigAnalysis getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdConfigAnalysis();
        }
        return INSTANCE;
    }

    private AdConfigAnalysis() {
    }

    /**
     * 每种类型只创建一次
     */
    public synchronized void createConfigManager(int adType, Map<String, String> extras) {
        // Only type 4 gets a manager, and only the first call creates it; any other type is
        // ignored.
        if (mConfigManagers.get(adType) == null && adType == 4) {
            mConfigManagers.put(adType, new SplashConfigManager());
        }
    }

    public synchronized Object getConfigProcessor(int adType, Map<String, String> extras) {
        // Returns null for a type that has no manager, including type 4 before createConfigManager
        // runs.
        return mConfigManagers.get(adType);
    }
}
