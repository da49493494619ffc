package com.valretix.adutil.parser;

/**
 * 原生广告数据
 */
public class NativeAdBeanPro {
}
