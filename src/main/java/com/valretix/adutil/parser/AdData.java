/*
 * Wraps an empty nested AdInfo type that the splash strategy methods take.
 */
package com.valretix.adutil.parser;

/**
 * 广告数据
 */
public class AdData {

    public static class AdInfo {
    }
}
