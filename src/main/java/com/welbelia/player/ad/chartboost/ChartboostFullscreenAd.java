/*
 * Connects the Chartboost SDK to the player's full-screen ad interface, for interstitials and
 * rewarded videos at the "Default" location. The constructor reads the app id and signature from
 * resources. It then registers a delegate that forwards SDK events to private handlers here,
 * starts the SDK and caches both ad kinds. The game asks for an ad through requestAd or
 * requestRewardAd. A request ends in finishedRequest, either at once when nothing is cached or
 * later when the ad is dismissed or fails in certain ways. Activity lifecycle events are forwarded
 * to the SDK using the shared GSPlayerActivity.Instance, cast to GSGameWrapperActivity.
 */
package com.welbelia.player.ad.chartboost;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.R;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;

/**
 * Chartboost interstitial and rewarded video ads.
 */

public class ChartboostFullscreenAd extends GSFullScreenAdProvider 
{
	/**
	 * Tag for every log call here. Debug lines are written only when Log.isLoggable reports DEBUG
	 * for this tag, while the error line and the consent line are not gated.
	 */
	private static final String LOG_TAG = "GSAds";
	/**
	 * Provider label passed to every GSMetrics call, so shown, clicked and load-failed counts for
	 * both ad kinds are grouped under one name.
	 */
	private static final String PROVIDER = "chartboost";

	/**
	 * Set true only at the end of a completed constructor. It stays false when the app id or
	 * signature resource is empty, and requestAd and requestRewardAd then finish at once.
	 */
	private boolean mEnabled = false;

	/**
	 * The SDK is set up only when both resource strings are non-empty. The early return leaves no
	 * delegate registered, the SDK not started and no ads cached.
	 */
	public ChartboostFullscreenAd() 
	{
		GSGameWrapperActivity activity = 
				(GSGameWrapperActivity) GSPlayerActivity.Instance;

		final String appId = 
				activity.getResources().getString(R.string.GSChartboostAppId);
				
		final String appSig = 
				activity.getResources().getString(R.string.GSChartboostAppSig);
		
		if(Log.isLoggable(LOG_TAG, Log.DEBUG))
		{
			Log.d(LOG_TAG, "Chartboost appId [" + appId + "]");
		}
		
		// Return right away if we are not enabled.
		if(appId == null || appId.isEmpty() || appSig == null || appSig.isEmpty())
			return;
	
		final String creatorVersion =
				GSPlayerActivity.Instance.getResources().getString(R.string.creatorVersion);
		
		// The delegate's methods share names with this class's private handlers, so an unqualified
		// call inside the anonymous class would call the delegate method itself; this captured
		// reference routes each call to the outer handler.
		final ChartboostFullscreenAd ad = this;
		Chartboost.setDelegate(new ChartboostDelegate() 
		{
			// The should* overrides only log and return the SDK's default decision, so they leave
			// the SDK's behavior unchanged.
			@Override
			public boolean shouldRequestInterstitial(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.shouldRequestInterstitial: " + location);
				return super.shouldRequestInterstitial(location);
			}
	
			@Override
			public boolean shouldDisplayInterstitial(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.shouldDisplayInterstitial: " + location);
				return super.shouldDisplayInterstitial(location);
			}
	
			public void didDisplayInterstitial(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didDisplayInterstitial: " + location);
				ad.didDisplayInterstitial(location);
			}
	
			// A finished cache is only logged. Nothing records it here, and requestAd asks the SDK
			// through hasInterstitial when it needs to know.
			public void didCacheInterstitial(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didCacheInterstitial: " + location);			
			}
	
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didFailToLoadInterstitial: " + location);			
				ad.didFailToLoadInterstitial(location, error);
			}
	
			// Dismissal is what ends the request; the close event below goes to an empty handler.
			public void didDismissInterstitial(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didDismissInterstitial: " + location);
				ad.didDismissInterstitial(location);
			}
	
			public void didCloseInterstitial(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didCloseInterstitial: " + location);
				ad.didCloseInterstitial(location);
			}
	
			public void didClickInterstitial(String location)
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didClickInterstitial: " + location);
				ad.didClickInterstitial(location);
			}
	
			@Override
			public boolean shouldDisplayRewardedVideo(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.shouldDisplayRewardedVideo: " + location);
				return super.shouldDisplayRewardedVideo(location);
			}
	
			public void didDisplayRewardedVideo(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didDisplayRewardedVideo: " + location);
				ad.didDisplayRewardedVideo(location);
			}
	
			public void didCacheRewardedVideo(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didCacheRewardedVideo: " + location);
			}
	
			public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didFailToLoadRewardedVideo: " + location);
				// A rewarded video that fails to load goes through the interstitial failure
				// handler, so it is counted and logged the same way, and a failed display finishes
				// the request in the same way.
				ad.didFailToLoadInterstitial(location, error);
			}
	
			public void didDismissRewardedVideo(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didDismissRewardedVideo: " + location);
				ad.didDismissRewardedVideo(location);
			}
	
			public void didCloseRewardedVideo(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didCloseRewardedVideo: " + location);
				ad.didCloseRewardedVideo(location);
			}
	
			public void didClickRewardedVideo(String location) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didClickRewardedVideo: " + location);
				ad.didClickRewardedVideo(location);
			}
	
			// reward is the amount the SDK reports for the completed video and is passed on
			// unchanged.
			public void didCompleteRewardedVideo(String location, int reward) 
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.didCompleteRewardedVideo: " + location);
				ad.didCompleteRewardedVideo(location, reward);
			}
			
			public void willDisplayVideo(String location)
			{
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostDelegate.willDisplayVideo: " + location);
			}
		});
	
		if (Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreenAd - Init Network");
		// SDK start, the framework tag with the creatorVersion string, and onCreate run in this
		// order before mEnabled is set, so isEnabled reports true only after all three calls
		// return.
		Chartboost.startWithAppId(activity, appId, appSig);
		Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkWelbeLia, creatorVersion);
	
		Chartboost.onCreate(activity);
		mEnabled = true;
	
		// Prefetch ads to speed things up
		prefetchAds();
	}

	@Override
	public void setConsentState(int consentState)
	{
		// The superclass call comes first so that consentGiven() below reads the new state. Data
		// collection is restricted exactly when consent is not given; for example, consentGiven()
		// returning false passes true.
		super.setConsentState(consentState);
		
		GSGameWrapperActivity activity = 
				(GSGameWrapperActivity) GSPlayerActivity.Instance;
		
		Log.d(LOG_TAG, "ChartboostFullscreenAd restrict data collection: " + Boolean.toString(!consentGiven()));
		Chartboost.restrictDataCollection(activity, !consentGiven());
		
		// Caching again after the change lets the next ads be fetched under the new consent
		// setting. prefetchAds skips any kind that is already cached.
		prefetchAds();
	}

    @Override
    public boolean isEnabled() 
    {
        return mEnabled;
    }

	/**
	 * Each lifecycle method forwards the matching Activity event to the SDK with the shared
	 * activity instance.
	 */
	@Override
	public void onStart() 
	{
		if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreen onStart()");
		GSGameWrapperActivity activity = 
				(GSGameWrapperActivity) GSPlayerActivity.Instance;

		Chartboost.onStart(activity);
	}

	@Override
	public void onPause()
	{
		if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreen onPause()");
		GSGameWrapperActivity activity = 
				(GSGameWrapperActivity) GSPlayerActivity.Instance;

		Chartboost.onPause(activity);
	}

	@Override
	public void onResume()
	{
		if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreen onResume()");
		GSGameWrapperActivity activity = 
				(GSGameWrapperActivity) GSPlayerActivity.Instance;

		Chartboost.onResume(activity);
	}

	@Override
	public void onStop()
	{
		if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreen onStop()");
		GSGameWrapperActivity activity = 
				(GSGameWrapperActivity) GSPlayerActivity.Instance;

		Chartboost.onStop(activity);
	}

	@Override
	public void onDestroy()
	{
		if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreen onDestroy()");
		GSGameWrapperActivity activity = 
				(GSGameWrapperActivity) GSPlayerActivity.Instance;

		Chartboost.onDestroy(activity);
	}

	@Override
	public boolean onBackPressed()
	{
		if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreen onBackpressed()");
		// Passes the SDK's boolean back to the caller, which uses it to decide whether the back
		// press was taken by the ad.
		return Chartboost.onBackPressed();
	}

	@Override
	public void requestAd() 
	{
		if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreenAd.requestAd");

		// Shows only an ad already cached at "Default". When the provider is disabled or nothing
		// is cached, the request finishes at once so the game does not wait. A shown ad finishes
		// later through didDismissInterstitial or through one of the failure cases that call
		// finishedRequest.
		if(isEnabled() && Chartboost.hasInterstitial("Default")) 
		{
			Chartboost.showInterstitial("Default");
		}
		else 
		{
			finishedRequest();
		}
	}

	@Override
	public void requestRewardAd() 
	{
		if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreenAd.requestRewardAd");
		
		// Provide a video reward ad try with no reward -- if none is given, there is no actual reward
		giveVideoAdReward("", 0);

		// Same rule as requestAd, for the rewarded kind. If the video completes,
		// didCompleteRewardedVideo calls giveVideoAdReward again with the provider name and the
		// SDK's reward.
		if(isEnabled() && Chartboost.hasRewardedVideo("Default")) 
		{
			Chartboost.showRewardedVideo("Default");
		} 
		else 
		{
			finishedRequest();
		}
	}

	/**
	 * Tells the game wrapper through onAdFinished that the ad flow is over. It is reached from
	 * both request methods when nothing is shown, from both dismiss handlers, and from three
	 * load-failure cases.
	 */
	public void finishedRequest() 
	{
		if(Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreenAd.finishedRequest");
		((GSGameWrapperActivity) GSPlayerActivity.Instance).onAdFinished();
	}

	/**
	 * Handles load failures for both ad kinds. It records a failed-load metric and logs a readable
	 * reason. Only NO_AD_FOUND triggers a fresh prefetch; every other error waits for the next
	 * prefetch, which setConsentState or the constructor starts. The errors of a cached ad that
	 * fails to display finish the request, as no dismissal follows.
	 */
	private void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) 
	{
		GSMetrics.trackAdLoadFailed(PROVIDER);

		String errMsg;
		// Example: NO_AD_FOUND records the failed metric, caches both kinds again and logs
		// "Chartboost ad error: No ad found" without finishing the request. WRONG_ORIENTATION
		// instead finishes the request and caches nothing.
		switch (error) {
		case INTERNAL:
			errMsg = "Internal error";
			break;

		case INTERNET_UNAVAILABLE:
			errMsg = "Internet unavailable";
			break;

		case TOO_MANY_CONNECTIONS:
			errMsg = "Too many connections";
			break;

		case WRONG_ORIENTATION:
			errMsg = "Bad orientation";
			finishedRequest();
			break;

		case FIRST_SESSION_INTERSTITIALS_DISABLED:
			errMsg = "No ads on 1st session";
			break;

		case NETWORK_FAILURE:
			errMsg = "Network failure";
			break;

		case NO_AD_FOUND:
			errMsg = "No ad found";
			prefetchAds();
			break;

		case SESSION_NOT_STARTED:
			errMsg = "Session not started";
			break;

		case IMPRESSION_ALREADY_VISIBLE:
			errMsg = "Ad already showing";
			finishedRequest();
			break;

		case NO_HOST_ACTIVITY:
			errMsg = "No host";
			finishedRequest();
			break;

		// Error values not listed above are logged with the enum constant's string form appended.
		default:
			errMsg = "Unknow error code:"+error;
			break;
		}

		Log.e(LOG_TAG, "Chartboost ad error: "+errMsg);
	}

	/**
	 * Each kind is checked separately, so a call only requests the kinds not already cached. With
	 * an interstitial cached and no video, only cacheRewardedVideo runs.
	 */
	private void prefetchAds() 
	{
		// Prefetch Ads so we can show quick
		if(!Chartboost.hasInterstitial("Default")) 
		{
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreenAd - Caching interstitial ads.");
			Chartboost.cacheInterstitial("Default");
		}

		if(!Chartboost.hasRewardedVideo("Default")) 
		{
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) Log.d(LOG_TAG, "ChartboostFullscreenAd - Caching reward ads.");
			Chartboost.cacheRewardedVideo("Default");
		}
	}

	// Chartboost interstitial ad callbacks
	private void didCloseInterstitial(String location) {}
	/**
	 * The click and display handlers for both kinds only record metrics under PROVIDER; they leave
	 * the request state alone.
	 */
	private void didClickInterstitial(String location) 
	{
		GSMetrics.trackAdClicked(PROVIDER);
	}

	/**
	 * The wrapper is notified on dismissal rather than on close, since the close handler above is
	 * empty.
	 */
	private void didDismissInterstitial(String location) {
		finishedRequest();
	}

	private void didDisplayInterstitial(String location) 
	{
		GSMetrics.trackAdShown(PROVIDER);
	}

	// Chartboost rewarded video ad callbacks
	private void didCloseRewardedVideo(String location) {}
	private void didClickRewardedVideo(String location) 
	{
		GSMetrics.trackAdClicked(PROVIDER);
	}

	/**
	 * As with interstitials, dismissal of the video ends the request, and the close handler does
	 * nothing.
	 */
	private void didDismissRewardedVideo(String location) {
		finishedRequest();
	}

	/**
	 * Grants the SDK-reported reward under the provider name; requestRewardAd gave an empty, zero
	 * reward when the request began.
	 */
	private void didCompleteRewardedVideo(String location, int reward) 
	{
		giveVideoAdReward("chartboost", reward);
	}

	private void didDisplayRewardedVideo(String location) 
	{
		GSMetrics.trackAdShown(PROVIDER);
	}
}
