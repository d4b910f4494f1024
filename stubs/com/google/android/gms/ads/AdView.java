/*
 * Stand-in for the Google Mobile Ads SDK: only the members that the AdMob providers call, with
 * plain behaviour. Not Google's code.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import adstub.AdWindow;

/** A banner: a plain green strip once its ad has loaded; a tap opens the ad and leaves the app. */
public class AdView extends View {
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
        // This needs a listener set, unlike the real AdView, which works without one.
        setOnClickListener(v -> {
            mAdListener.onAdOpened();
            mAdListener.onAdLeftApplication();
        });
    }

    public void setAdSize(AdSize adSize) {}

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.load(getContext(), mAdUnitId, () -> {
            AdWindow.fill(this, Color.rgb(0x2e, 0x8b, 0x57));
            mAdListener.onAdLoaded();
        }, error -> mAdListener.onAdFailedToLoad(error));
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
