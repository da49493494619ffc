/*
 * Returns the app's label as the package manager resolves it, converted to a string.
 */
package com.valretix.common.utils;

import android.content.Context;

/**
 * 应用包信息工具
 */
public class PackageUtil {

    /**
     * 获取应用名
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
