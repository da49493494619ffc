/*
 * Stand-in for the ad union (com.elvatix.adunion) that loads this adapter: only the parts that
 * ValretixVideoAdapter uses, written for this project.
 */
package com.elvatix.library.a;

/**
 * The union's object checks.
 */
public class f {

    public static boolean checkObjectNotNull(Object object) {
        return object != null;
    }
}
