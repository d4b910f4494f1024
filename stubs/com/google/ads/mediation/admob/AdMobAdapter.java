/*
 * Stand-in for the Google Mobile Ads SDK: only the members that the AdMob providers call, with
 * plain behaviour. Not Google's code.
 */
package com.google.ads.mediation.admob;

/** Keys the network extras bundle of an ad request. */
public class AdMobAdapter {
}
