/*
 * Stand-in for the Revmob SDK: only the members that the Revmob providers call, with plain
 * behaviour. Not Revmob's code.
 */
package rm.com.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import adstub.AdWindow;

import rm.com.android.sdk.ads.banner.RMBannerView;

/**
 * Every request before init fails, and caching needs a network. A rewarded video is completed when
 * it is closed after it was shown.
 */
public class Rm {
    private static Context sContext;

    private Rm() {}

    public static void init(Activity activity, String appId) {
        sContext = activity.getApplicationContext();
    }

    public static void cacheInterstitial(RmListener.Cache listener) {
        cache(listener);
    }

    public static void cacheRewardedVideo(RmListener.Cache listener) {
        cache(listener);
    }

    public static void cacheBanner(RmListener.Cache listener) {
        cache(listener);
    }

    public static View getBanner(Activity activity, String placementId, final RmListener.Get listener) {
        if (sContext == null) {
            AdWindow.post(() -> listener.onRmAdFailed("Revmob is not initialised"));
            return null;
        }
        return new RMBannerView(activity, listener);
    }

    public static void showInterstitial(Activity activity, String placementId, RmListener.Show listener) {
        show(activity, listener, null);
    }

    public static void showRewardedVideo(Activity activity, String placementId, RmListener.ShowRewardedVideo listener) {
        show(activity, listener, listener);
    }

    private static void cache(final RmListener.Cache listener) {
        final String reason = sContext == null ? "Revmob is not initialised"
                : !AdWindow.isOnline(sContext) ? "No network connection" : null;
        AdWindow.post(() -> {
            if (reason == null)
                listener.onRmAdReceived();
            else
                listener.onRmAdNotReceived(reason);
        });
    }

    private static void show(Activity activity, final RmListener.Show listener, final RmListener.ShowRewardedVideo video) {
        if (sContext == null) {
            AdWindow.post(() -> listener.onRmAdFailed("Revmob is not initialised"));
            return;
        }
        AdWindow.show(activity, listener::onRmAdClicked, () -> {
            if (video != null)
                video.onRmRewardedVideoCompleted();
            listener.onRmAdDismissed();
        });
        AdWindow.post(listener::onRmAdDisplayed);
    }
}
