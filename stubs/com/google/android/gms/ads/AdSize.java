/*
 * Stand-in for the Google Mobile Ads SDK: only the members that the AdMob providers call, with
 * plain behaviour. Not Google's code.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {}
}
