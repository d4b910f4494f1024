/*
 * Stand-in for the Google Mobile Ads SDK: only the members that the AdMob providers call, with
 * plain behaviour. Not Google's code.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import adstub.AdWindow;

/** A rewarded video; closing it after it was shown earns one "reward". */
public class RewardedVideoAd {
    private final Context mContext;
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    public RewardedVideoAd(Context context) {
        mContext = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        MobileAds.load(mContext, adUnitId, () -> {
            mLoaded = true;
            mListener.onRewardedVideoAdLoaded();
        }, error -> mListener.onRewardedVideoAdFailedToLoad(error));
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded)
            return;
        mLoaded = false;
        AdWindow.show(mContext, () -> mListener.onRewardedVideoAdLeftApplication(), () -> {
            // Every close earns the reward here, while the real SDK rewards only a completed
            // video.
            mListener.onRewarded(new RewardItem("reward", 1));
            mListener.onRewardedVideoAdClosed();
        });
        AdWindow.post(() -> {
            mListener.onRewardedVideoAdOpened();
            mListener.onRewardedVideoStarted();
        });
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
