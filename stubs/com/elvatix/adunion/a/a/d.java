/*
 * Stand-in for the ad union (com.elvatix.adunion) that loads this adapter: only the parts that
 * ValretixVideoAdapter uses, written for this project.
 */
package com.elvatix.adunion.a.a;

/**
 * The union's ad position; positionId names the platform's block.
 */
public class d {

    public String positionId;
}
