/*
 * Shows interstitial and rewarded video ads through the Google Mobile Ads SDK and tells the game
 * wrapper activity when a request is over. The constructor reads the ad unit (the fullscreen
 * resource, else the shared one), creates one interstitial and the rewarded video instance,
 * attaches their listeners and starts loading both. A missing unit or any exception leaves the
 * provider disabled. requestAd shows a loaded interstitial, or marks the request pending and
 * reloads so that onAdLoaded can finish it later. requestRewardAd shows only an ad that is already
 * loaded. finishedRequest, which calls onAdFinished on the activity, runs after either ad closes,
 * on an interstitial load failure, and at once when nothing can be shown.
 */
package com.welbelia.player.ad.admob;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.R;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobFullscreenAd extends GSFullScreenAdProvider {
	
	/**
	 * True only after the constructor found an ad unit and set up both ads without an exception.
	 * requestAd and requestRewardAd check it before touching the ad objects.
	 */
	private boolean mEnabled = false;
    /**
     * Set when requestAd found no loaded interstitial. onAdLoaded then calls requestAd again to
     * show it. A show or an interstitial load failure clears it.
     */
    private boolean mAdRequestPending = false;
	private InterstitialAd mInterstitial;
    /**
     * Obtained from MobileAds for the activity. The lifecycle methods forward pause, resume and
     * destroy only to this ad, never to the interstitial.
     */
    private RewardedVideoAd mRewardAd;
    private boolean isDebugging = false;
    /**
     * A single unit serves both interstitial and rewarded loads.
     */
    private String adUnit;
    private static final String PROVIDER = "admob";

    private static final String LOG_TAG = "GSAds_Fullscreen";

    public AdmobFullscreenAd() {
        // Any exception during setup, such as a missing string resource or a failed activity cast,
        // disables the provider instead of crashing the game.
        try {
            GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;

            isDebugging = 0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);

            adUnit = activity.getResources().getString(R.string.GSAdmobFullscreenAdUnit);

            // The fullscreen-specific unit wins; the shared AdMob unit is used only when it has no
            // value.
            if(adUnit == null || adUnit.isEmpty())
                adUnit = activity.getResources().getString(R.string.GSAdMobAdUnit);


            // With no unit, both ad objects stay null. The null checks in createNewAd,
            // createNewRewardAd and the lifecycle methods rely on this, and requestAd reaches
            // mInterstitial only when mEnabled is true.
            if(adUnit != null && !adUnit.isEmpty()) {
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "Admob - Ad Unit: " + adUnit);
                }

                // Create the interstitial.
                mInterstitial = new InterstitialAd(activity);
                mInterstitial.setAdUnitId(adUnit);

                //Create reward ad instance
                mRewardAd = MobileAds.getRewardedVideoAdInstance(activity);

                // Create an ad listener.
                mInterstitial.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onAdClosed(Interstitial)");
                        }

                        // A fresh interstitial load starts before the game is told the request is
                        // over, so the next requestAd can find one ready.
                        createNewAd();
                        finishedRequest();
                    }

                    @Override
                    public void onAdFailedToLoad(int errCode) {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onAdFailedToLoad(Interstitial)");
                        }

                        // Counted for every interstitial load failure, including reloads started
                        // after a close.
                        GSMetrics.trackAdLoadFailed(PROVIDER);
                        // An interstitial load failure releases any waiting game; the next
                        // request loads again.
                        AdmobFullscreenAd.this.onAdFailedToLoad(errCode, true);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onAdLeftApplication(Interstitial)");
                        }

                        GSMetrics.trackAdClicked(PROVIDER);
                    }

                    @Override
                    public void onAdLoaded() {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onAdLoaded(Interstitial)");
                        }

                        // Check if ad request is pending one and show it
                        if (mAdRequestPending)
                            requestAd();
                    }

                    @Override
                    public void onAdOpened() {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onAdOpened(Interstitial)");
                        }

                        // An opened interstitial counts as shown, and leaving the app counts as a
                        // click.
                        GSMetrics.trackAdShown(PROVIDER);
                    }
                });

                mRewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem reward) {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onRewarded(Reward)");
                        }

                        // The reward type and amount from the SDK's RewardItem are passed
                        // unchanged to the base class.
                        AdmobFullscreenAd.this.giveVideoAdReward(reward.getType(), reward.getAmount());
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onRewardedVideoAdClosed(Reward)");
                        }

                        // As with the interstitial, the next rewarded ad starts loading before the
                        // finish is signaled.
                        createNewRewardAd();
                        finishedRequest();
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errCode) {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onRewardedVideoAdFailedToLoad(Reward)");
                        }

                        GSMetrics.trackAdLoadFailed(PROVIDER);
                        // Rewarded failures pass false, so no finish is signaled here; the next
                        // rewarded request loads again.
                        onAdFailedToLoad(errCode, false);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onRewardedVideoAdLeftApplication(Reward)");
                        }

                        GSMetrics.trackAdClicked(PROVIDER);
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onRewardedVideoAdLoaded(Reward)");
                        }
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onRewardedVideoAdOpened(Reward)");
                        }

                        // Both opened and started call trackAdShown, so one viewing records two
                        // shown events.
                        GSMetrics.trackAdShown(PROVIDER);
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Admob.onRewardedVideoStarted(Reward)");
                        }

                        GSMetrics.trackAdShown(PROVIDER);
                    }
                });

                // Both loads start during construction, so an ad can be ready by the first
                // request. mEnabled becomes true only after both calls return.
                createNewAd();
                createNewRewardAd();
                mEnabled = true;
            }else {
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "Admob - No Ad Unit, Disabled");
                }

                mEnabled = false;
            }
        } catch(Exception err)  {
            mEnabled = false;
            Log.e(LOG_TAG, "Error initializing AdMob: " + err);
        }
	}

    /**
     * Starts loading the next interstitial. When mInterstitial is null, which happens only when
     * setup did not finish, it only logs. Exceptions from building or loading are logged and
     * swallowed.
     */
    private void createNewAd(){
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.createNewAd - " + (mInterstitial != null));
        }

        try {
        	if (mInterstitial != null) {
                // Create ad request.
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                if (isDebugging) {
                    adRequestBuilder
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice("4BFD0B9B47B8709829A882923B9ADD17")
                            .addTestDevice("0FDDAD2FE8137016DADB8E7B971EE4DD")
                            .addTestDevice("D1350EB2F8A7C92E2EB2DE047F16C8F0")
                            .addTestDevice("3E6F1791FE0D6B400A3F2909D0B43975")
                            .addTestDevice("C3C8B114AD4A098B6FF9D09E9B1447C5");
                }

                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "createNewAd()");
                }

                // Without consent, npa=1 in the network extras asks for non-personalized ads, the
                // same as the banner request.
                if (!this.consentGiven()) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }

                AdRequest adRequest = adRequestBuilder.build();
                // Begin loading cached ad.
                mInterstitial.loadAd(adRequest);
            }
        } catch (Exception err) {
            Log.e(LOG_TAG, "Error loading AdMob ad: " + err);
        }
    }
    
    /**
     * Loads the rewarded ad on adUnit. The extras bundle is always attached here: it holds
     * _noRefresh and, without consent, also npa=1. Unlike the interstitial request, it lists no
     * test devices.
     */
    private void createNewRewardAd(){
        try {
        	if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Admob.createNewRewardAd - " + (mRewardAd != null));
            }
        	
            if (mRewardAd != null) {
                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh", true);

                if(!this.consentGiven())
                    extras.putString("npa", "1");

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                mRewardAd.loadAd(adUnit, adRequest);
            }
        } catch (Exception err) {
            Log.e(LOG_TAG, "Error loading AdMob reward ad: " + err);
        }
    }

    @Override
    public boolean isEnabled() {
    	return mEnabled;
    }
    
	@Override
	public void onStart() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.onStart");
        }
	}

	@Override
	public void onPause() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.onPause");
        }

        // Only the rewarded ad receives pause, resume and destroy calls; the interstitial gets
        // none here.
        if(mRewardAd != null)
            mRewardAd.pause();
	}

	@Override
	public void onResume() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.onResume");
        }

        if(mRewardAd != null)
            mRewardAd.resume();
	}

	@Override
	public void onStop() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.onStop");
        }
	}

	@Override
	public void onDestroy() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.onDestroy");
        }

        if(mRewardAd != null)
            mRewardAd.destroy();
	}

	@Override
	public boolean onBackPressed() {
		// Returns false on every call, whatever ad is showing.
		return false;
	}

    @Override
    public void requestAd() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.requestAd - mEnabled = " + mEnabled + ", mInterstitial.isLoaded() = " + (mInterstitial != null && mInterstitial.isLoaded()));
        }

        // When disabled the request finishes at once.
        if (mEnabled) {
            // Show ad when loaded or later
            if ( mInterstitial.isLoaded()) {
                // The flag is cleared before showing. Otherwise the reload started in onAdClosed
                // would, once it loaded, show another ad that nobody requested.
                mAdRequestPending = false;
                mInterstitial.show();
            }else {
                // Loaded again, as an earlier load may have failed, and shown from onAdLoaded; if
                // loading fails instead, onAdFailedToLoad clears the flag and signals finish.
                mAdRequestPending = true;
                createNewAd();
            }
        } else {
            finishedRequest();
        }
    }
    
    @Override
    public void requestRewardAd() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.requestRewardAd - mEnabled = " + mEnabled + ", mRewardAd.isLoaded() = " + (mRewardAd != null && mRewardAd.isLoaded()));
        }

        // If nothing is ready, finish is signaled at once so the game does not wait for an ad that
        // will not show, and a load starts again for the next request.
        if (mEnabled && mRewardAd != null && mRewardAd.isLoaded()) {
            mRewardAd.show();
        } else {
        	createNewRewardAd();
        	finishedRequest();
        }    	
    }

    /**
     * Takes no argument, so the activity learns only that a request is over, not which ad type it
     * was or whether an ad was shown.
     */
    public void finishedRequest(){
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.finishedRequest");
        }

        GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
        activity.onAdFinished();
    }

    /**
     * The SDK error code is mapped to a message for the error log. For example, ERROR_CODE_NO_FILL
     * gives "No ads to serve", and an unknown code logs its number.
     */
    public void onAdFailedToLoad(int errCode, boolean finishPendingRequest) {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Admob.onAdFailedToLoad errCode:" + errCode + " finishPendingRequest:" + finishPendingRequest);
        }

        String errMsg;
        switch (errCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errMsg = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errMsg = "Invalid ad placement or other invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errMsg = "No network connection";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errMsg = "No ads to serve";
                break;
            default:
                errMsg = "Unknown error code: " + errCode;
                break;
        }

        // Always logged at error level, unlike the debug messages that are guarded by isLoggable.
        Log.e(LOG_TAG, "AdMob.onAdFailedToLoad Error: " + errMsg);

        // Only interstitial failures pass true. Finish is signaled here because a pending request
        // would otherwise never finish; ads stay enabled, as the failure may pass.
        if (finishPendingRequest) {
            mAdRequestPending = false;

            finishedRequest();
        }
    }

    /**
     * Reads the active network from ConnectivityManager. A null result, meaning there is no active
     * network, gives false.
     */
    private boolean isNetworkAvailable() {
        GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // Returns true if the device has an active connection to the network, false otherwise.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
