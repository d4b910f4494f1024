/*
 * Stand-in for the Chartboost SDK: only the members that ChartboostFullscreenAd calls, with plain
 * behaviour. Not Chartboost's code.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

import adstub.AdWindow;

/**
 * Ads are cached by location within the session that startWithAppId starts; a cached ad is shown
 * once. A completed rewarded video earns 1.
 */
public class Chartboost {
    public enum CBFramework { CBFrameworkWelbeLia }

    private static ChartboostDelegate sDelegate;
    private static Activity sActivity;
    private static final Set<String> sInterstitials = new HashSet<>();
    private static final Set<String> sRewardedVideos = new HashSet<>();
    private static Dialog sVisible;

    private Chartboost() {}

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    /**
     * This stub ignores the app id and signature, unlike Chartboost's SDK, which uses them to
     * start the session; here any values start it.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sActivity = activity;
        sInterstitials.clear();
        sRewardedVideos.clear();
        sVisible = null;
    }

    public static void setFramework(CBFramework framework, String version) {}

    /**
     * This stub has an empty body, so the restriction is not applied, unlike Chartboost's SDK,
     * which limits the data it collects when asked.
     */
    public static void restrictDataCollection(Context context, boolean restrict) {}

    public static void onCreate(Activity activity) {}

    public static void onStart(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    /** Closes a visible ad and returns true; false when none is visible. */
    public static boolean onBackPressed() {
        if (sVisible == null)
            return false;
        sVisible.dismiss();
        return true;
    }

    public static boolean hasInterstitial(String location) {
        return sInterstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return sRewardedVideos.contains(location);
    }

    public static void cacheInterstitial(String location) {
        if (sDelegate != null && !sDelegate.shouldRequestInterstitial(location))
            return;
        cache(location, false);
    }

    public static void cacheRewardedVideo(String location) {
        cache(location, true);
    }

    public static void showInterstitial(String location) {
        if (sDelegate.shouldDisplayInterstitial(location))
            show(location, false);
    }

    public static void showRewardedVideo(String location) {
        if (sDelegate.shouldDisplayRewardedVideo(location))
            show(location, true);
    }

    private static void cache(final String location, final boolean rewarded) {
        final CBImpressionError error = sActivity == null ? CBImpressionError.SESSION_NOT_STARTED
                : !AdWindow.isOnline(sActivity) ? CBImpressionError.INTERNET_UNAVAILABLE : null;
        AdWindow.post(() -> {
            if (sDelegate == null)
                return;
            if (error != null && rewarded) {
                sDelegate.didFailToLoadRewardedVideo(location, error);
            } else if (error != null) {
                sDelegate.didFailToLoadInterstitial(location, error);
            } else if (rewarded) {
                sRewardedVideos.add(location);
                sDelegate.didCacheRewardedVideo(location);
            } else {
                sInterstitials.add(location);
                sDelegate.didCacheInterstitial(location);
            }
        });
    }

    /**
     * Shows the cached ad of the location once; nothing when none is cached. While another ad is
     * visible, the display fails and the ad stays cached.
     */
    private static void show(final String location, final boolean rewarded) {
        final ChartboostDelegate delegate = sDelegate;
        if (sVisible != null && (rewarded ? sRewardedVideos : sInterstitials).contains(location)) {
            AdWindow.post(() -> {
                if (rewarded)
                    delegate.didFailToLoadRewardedVideo(location, CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
                else
                    delegate.didFailToLoadInterstitial(location, CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
            });
            return;
        }
        if (!(rewarded ? sRewardedVideos : sInterstitials).remove(location))
            return;
        sVisible = AdWindow.show(sActivity, () -> {
            if (rewarded)
                delegate.didClickRewardedVideo(location);
            else
                delegate.didClickInterstitial(location);
        }, () -> {
            sVisible = null;
            if (rewarded) {
                // This stub always reports a reward of 1, whereas Chartboost's SDK reports the
                // amount set for the rewarded video.
                delegate.didCompleteRewardedVideo(location, 1);
                delegate.didDismissRewardedVideo(location);
                delegate.didCloseRewardedVideo(location);
            } else {
                delegate.didDismissInterstitial(location);
                delegate.didCloseInterstitial(location);
            }
        });
        AdWindow.post(() -> {
            if (rewarded) {
                delegate.willDisplayVideo(location);
                delegate.didDisplayRewardedVideo(location);
            } else {
                delegate.didDisplayInterstitial(location);
            }
        });
    }
}
