/*
 * Supplies a banner ad view for the game wrapper activity through the Google Mobile Ads SDK. The
 * constructor picks an ad unit from string resources, falling back to the shared AdMob unit, and
 * marks the provider not ready when neither has a value. getBanner builds a request, creates a
 * hidden smart banner, starts loading it and keeps it as the one current view in _adView. The
 * listener shows that view when it loads or destroys it when loading fails. cleanupBanner and the
 * lifecycle methods act only on the current view, so they do nothing before the first getBanner or
 * after a failure.
 */
package com.welbelia.player.ad.admob;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.R;
import com.welbelia.player.ad.base.GSBannerAdProvider;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBannerAd extends GSBannerAdProvider {
    /**
     * The one view this provider currently owns. It is null before the first getBanner, after a
     * load failure and after cleanupBanner. Listener callbacks compare against it to tell a live
     * view from a dropped one.
     */
    private AdView _adView;
    private boolean isDebugging = false;
    private String _adUnit;
    private static final String PROVIDER = "admob";

    private static final String LOG_TAG = "GSAds";

    public AdmobBannerAd () {
        GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;

        // A debuggable build sets FLAG_DEBUGGABLE, so the masked value is nonzero and every later
        // request lists the test devices.
        isDebugging = 0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);

        _adUnit = activity.getResources().getString(R.string.GSAdmobBannerAdUnit);

        // The banner-specific unit wins; the shared AdMob unit is read only when the banner
        // resource has no value.
        if(_adUnit == null || _adUnit.isEmpty())
            _adUnit = activity.getResources().getString(R.string.GSAdMobAdUnit);

        if(_adUnit != null && !_adUnit.isEmpty()) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "AdmobBannerAd - Ad Unit: " + _adUnit);
            }
        } else {
            // With neither resource set there is no unit, so the provider reports itself not ready
            // to its base class.
            this.setIsReady(false);
        }
    }
    @Override
    public View getBanner(final int adFormat) {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.getBanner - " + Integer.toString(adFormat));
        }

        GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;

        final AdRequest.Builder adReqBuilder = new AdRequest.Builder();

        // Without consent, the network extras carry npa=1, which asks the SDK for non-personalized
        // ads.
        if (!this.consentGiven()) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Admob.getBanner - Ad not personalized.");
            }

            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adReqBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // Test devices are listed only in debuggable builds; on those devices the SDK serves test
        // ads.
        if (isDebugging) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Admob.getBanner - Adding test devices.");
            }

            adReqBuilder
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("4BFD0B9B47B8709829A882923B9ADD17")
                    .addTestDevice("0FDDAD2FE8137016DADB8E7B971EE4DD")
                    .addTestDevice("D1350EB2F8A7C92E2EB2DE047F16C8F0")
                    .addTestDevice("3E6F1791FE0D6B400A3F2909D0B43975")
                    .addTestDevice("C3C8B114AD4A098B6FF9D09E9B1447C5");
         }

         final AdRequest adRequest = adReqBuilder.build();

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.getBanner - Creating adview.");
        }

        AdView adView = new AdView(activity);

        // The view starts as GONE, so it takes no layout space, and becomes visible only in
        // onAdLoaded. An empty banner therefore never takes room on screen.
        adView.setVisibility(View.GONE);
        // SMART_BANNER lets the SDK size the banner to the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(this._adUnit);

        // The listener captures the local adView rather than the field, so each callback knows
        // which view it was made for.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "Admob.getBanner - Ad loaded.");
                }

                // A callback can arrive after cleanupBanner, a failure or a later getBanner dropped
                // this view; in that case there is nothing to show.
                if(_adView != adView)
                    return;

                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "Admob.getBanner - Ad visible.");
                }

                _adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The failure is counted before the check, so it is tracked even for a view
                // already released; only the current view is destroyed here.
                GSMetrics.trackAdLoadFailed(PROVIDER);
                String errMsg;
                if(_adView != adView)
                    return;

                // The SDK error code is turned into text only for the debug log; unknown codes
                // keep their number.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errMsg = "internal error";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        errMsg = "invalid ad id or other invalid request";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        errMsg = "no network connection";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        errMsg = "no ads to serve";
                        break;
                    default:
                        errMsg = "unknow error code: " + errorCode;
                        break;
                }

                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "AdmobBannerAd.onAdFailedToLoad: " + errMsg);
                }

                // The failed view is destroyed and the field cleared, so cleanup, pause and resume
                // skip it and the next getBanner starts afresh.
                _adView.destroy();
                _adView = null;
            }

            @Override
            public void onAdOpened() {
                // An opened ad counts as shown, and leaving the app (onAdLeftApplication) counts
                // as a click.
                GSMetrics.trackAdShown(PROVIDER);
            }

            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLeftApplication() {
                GSMetrics.trackAdClicked(PROVIDER);
            }
        });

        // loadAd returns at once; the outcome arrives later through the listener.
        adView.loadAd(adRequest);

        // Stored before returning so the listener, pause, resume and cleanup act on this view. A
        // view from an earlier call is hidden and destroyed first.
        cleanupBanner();
        _adView = adView;

        return _adView;
    }

    @Override
    public void cleanupBanner() {
        // Does nothing when there is no current view, so repeated calls are harmless.
        if(_adView != null) {
            _adView.setVisibility(View.GONE);
            _adView.destroy();
            _adView = null;
        }
    }

    @Override
    public void onPause() {
        // Pause and resume are forwarded only to the current view, if one exists.
        if(_adView != null)
            _adView.pause();
    }

    @Override
    public void onResume() {
        if(_adView != null)
            _adView.resume();
    }

    @Override
    public void onDestroy() {
        // Destroys the current view without hiding it or clearing _adView.
        if(_adView != null)
            _adView.destroy();
    }
}
