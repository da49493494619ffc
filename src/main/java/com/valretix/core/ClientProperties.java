/*
 * Static holders for the application context and app key shared across the SDK.
 */
package com.valretix.core;

import android.content.Context;

/**
 * SDK 运行时的全局属性，由 ValretixAds.init 写入
 */
public class ClientProperties {

    public static Context sApplicationContext;

    public static String sAppKey;
}
