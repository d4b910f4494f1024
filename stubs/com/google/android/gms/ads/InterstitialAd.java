/*
 * Stand-in for the Google Mobile Ads SDK: only the members that the AdMob providers call, with
 * plain behaviour. Not Google's code.
 */
package com.google.android.gms.ads;

import android.content.Context;

import adstub.AdWindow;

public class InterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    /**
     * This can be reset here, while the real InterstitialAd throws when it is set twice.
     */
    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.load(mContext, mAdUnitId, () -> {
            mLoaded = true;
            mAdListener.onAdLoaded();
        }, error -> mAdListener.onAdFailedToLoad(error));
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Shows the loaded ad once; it is then no longer loaded. */
    public void show() {
        if (!mLoaded)
            return;
        mLoaded = false;
        AdWindow.show(mContext, () -> mAdListener.onAdLeftApplication(), () -> mAdListener.onAdClosed());
        AdWindow.post(() -> mAdListener.onAdOpened());
    }
}
