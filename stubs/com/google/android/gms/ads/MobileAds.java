/*
 * Stand-in for the Google Mobile Ads SDK: only the members that the AdMob providers call, with
 * plain behaviour. Not Google's code.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.function.IntConsumer;

import adstub.AdWindow;

public class MobileAds {
    private MobileAds() {}

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call makes a new ad, while the real SDK shares one instance.
        return new RewardedVideoAd(context);
    }

    /**
     * Loads an ad of the unit: onLoaded runs later, or onFailed with the error code when the device
     * is offline or the unit is empty.
     */
    public static void load(Context context, String adUnitId, Runnable onLoaded, IntConsumer onFailed) {
        final int error = !AdWindow.isOnline(context) ? AdRequest.ERROR_CODE_NETWORK_ERROR
                : TextUtils.isEmpty(adUnitId) ? AdRequest.ERROR_CODE_INVALID_REQUEST : -1;
        AdWindow.post(() -> {
            if (error < 0)
                onLoaded.run();
            else
                onFailed.accept(error);
        });
    }
}
