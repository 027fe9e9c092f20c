/*
 * Stand-in for Google Mobile Ads' AdMob adapter (an ad service): names the network of extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
