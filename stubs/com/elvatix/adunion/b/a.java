/*
 * Stand-in for the ad union (com.elvatix.adunion) that loads this adapter: only the parts that
 * ValretixVideoAdapter uses, written for this project.
 */
package com.elvatix.adunion.b;

/**
 * The union's error messages.
 */
public class a {

    public static String getPlatformNoAd(String className) {
        return "Platform SDK is not found: " + className;
    }
}
