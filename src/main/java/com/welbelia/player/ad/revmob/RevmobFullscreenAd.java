/*
 * Serves Revmob interstitial and rewarded-video ads and tries to keep one cached ad of each kind
 * ready ahead of time. prefetchAds runs on construction, consent change, resume and at the end of
 * each request. It starts the SDK and caches whichever kind is not ready, and per-kind fetching
 * flags allow only one cache request per kind to be in flight. requestAd and requestRewardAd show
 * a cached ad, clear its ready flag once it is displayed, refetch when it closes or fails, and
 * then hand control back to the wrapper activity through finishedRequest. Pausing or stopping
 * marks both kinds not ready, so nothing shows again until a fresh cache succeeds.
 */
package com.welbelia.player.ad.revmob;

import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

public class RevmobFullscreenAd extends GSFullScreenAdProvider {
	private static final String PROVIDER = "revmob";
	
	/**
	 * True from a successful interstitial cache until the ad is displayed, fails to show, or the
	 * activity pauses or stops.
	 */
	private AtomicBoolean _interstitialAdReady = new AtomicBoolean(false);
	/**
	 * Same life cycle as the interstitial flag, but for the rewarded video.
	 */
	private AtomicBoolean _rewardAdReady = new AtomicBoolean(false);
	/**
	 * Blocks a second interstitial cache request while one is in flight, and is cleared by either
	 * cache callback.
	 */
	private AtomicBoolean _fetchingAd = new AtomicBoolean(false);
	private AtomicBoolean _fetchingRewardAd = new AtomicBoolean(false);
	
	/**
	 * prefetchAds does nothing without consent, so a provider created without consent stays idle
	 * until setConsentState or onResume calls it again.
	 */
	public RevmobFullscreenAd() {
		prefetchAds();
	}
	
	@Override
	public void setConsentState(int consentState) {
		// The base class handles the new state before prefetchAds reads consentGiven.
		super.setConsentState(consentState);
		
		prefetchAds();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
		// Cached ads are treated as unusable after a pause, and onResume refetches both kinds.
		_interstitialAdReady.set(false);
		_rewardAdReady.set(false);
	}

	@Override
	public void onStop() {
		_interstitialAdReady.set(false);
		_rewardAdReady.set(false);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean onBackPressed() {
		// The back press is never consumed here.
		return false;
	}

	@Override
	public void onResume() {
		prefetchAds();
	}
	
    @Override
    public boolean isEnabled() {
    	return true;
    }

	/**
	 * Every path ends in finishedRequest: dismiss, show failure, or not ready. When no ad is ready,
	 * it returns at once instead of waiting.
	 */
	@Override
	public void requestAd() {
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "Revmob.requestAd: _interstitialAdReady = " + _interstitialAdReady);
		}
		if(_interstitialAdReady.get()) {
			final GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
			
			Rm.showInterstitial(activity, null, new RmListener.Show() {
				@Override
                public void onRmAdDisplayed() {
        			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
        				Log.d("GSAds_Fullscreen", "RevmobFullscreenAd.RmListener.Show.onRmAdDisplayed<interstitial>");
        			}	
                	GSMetrics.trackAdShown(PROVIDER);
                	// The flag is cleared on display rather than on dismiss, so a second requestAd
                	// made while this ad is on screen takes the not-ready branch.
                	_interstitialAdReady.set(false);
				}

				@Override
				public void onRmAdClicked() {
        			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
        				Log.d("GSAds_Fullscreen", "RevmobFullscreenAd.RmListener.Show.onRmAdClicked<interstitial>");
        			}
					GSMetrics.trackAdClicked(PROVIDER);
				}

				@Override
				public void onRmAdFailed(String reason) {
        			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
        				Log.e("GSAds_Fullscreen", "RevmobFullscreenAd.RmListener.Show.onRmAdFailed<interstitial>: " + reason);
        			}
					GSMetrics.trackAdLoadFailed(PROVIDER);
					_interstitialAdReady.set(false);
					
					// The ready flag was just cleared, so this prefetch requests a new
					// interstitial unless one is already in flight.
					prefetchAds();
					finishedRequest();
				}

				@Override
				public void onRmAdDismissed() {
        			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
        				Log.d("GSAds_Fullscreen", "RevmobFullscreenAd.RmListener.Show.onRevMobAdDismissed<interstitial>");
        			}
					// onRmAdDisplayed already cleared the ready flag, so this prefetch caches the
					// next interstitial.
					prefetchAds();
					finishedRequest();
				}
			});
		} else {
			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
				Log.d("GSAds_Fullscreen", "Revmob.requestAd: ad is not ready");
			}
			
			prefetchAds();
			finishedRequest();
		}
	}

	@Override
	public void requestRewardAd() {
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "Revmob.requestRewardAd: _rewardAdReady = " + _rewardAdReady);
    	}

    	// Report a zero reward before trying to show the ad
		giveVideoAdReward("", 0);
    	
		if(_rewardAdReady.get()) {
			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
				Log.d("GSAds_Fullscreen", "Revmob.requestRewardAd: ad is ready showing");
			}
			final GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
			Rm.showRewardedVideo(activity, null, new RmListener.ShowRewardedVideo() {
				@Override
				/**
				 * Called once the user has finished watching video
				 */
				public void onRmRewardedVideoCompleted() {
        			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
        				Log.d("GSAds_Fullscreen", "RevmobFullscreenAd.RmListener.Show.onRmRewardedVideoCompleted<rewardAd> - Reward Given!");
        			}
        			// onRmAdClicked also reports a reward of 1, so a video that is both completed
        			// and clicked produces two reward calls.
        			giveVideoAdReward(PROVIDER, 1);
				}

				@Override
	            public void onRmAdDisplayed() {
        			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
        				Log.d("GSAds_Fullscreen", "RevmobFullscreenAd.RmListener.Show.onRmAdDisplayed<rewardAd>");
        			}
	            	// Cleared on display, as for the interstitial, so a repeat request made during
	            	// playback falls through to the not-ready branch.
	            	_rewardAdReady.set(false);
	            }

				@Override
				public void onRmAdDismissed() {
        			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
        				Log.d("GSAds_Fullscreen", "RevmobFullscreenAd.RmListener.Show.onRmAdDismissed<rewardAd>");
        			}
					prefetchAds();
					// The request ends on dismissal, not on completion, so the activity regains
					// control only after the video closes.
					finishedRequest();
				}

				@Override
				public void onRmAdClicked() {
					if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
        				Log.d("GSAds_Fullscreen", "RevmobFullscreenAd.RmListener.Show.onRmAdClicked<onRmAdClicked> - Reward Given!");
        			}
					giveVideoAdReward(PROVIDER, 1);
				}

				@Override
				public void onRmAdFailed(String reason) {
        			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
        				Log.d("GSAds_Fullscreen", "RevmobFullscreenAd.RmListener.Show.onRmAdFailed<rewardAd>: " + reason);
        			}
					GSMetrics.trackAdLoadFailed(PROVIDER);
					_rewardAdReady.set(false);
					
					prefetchAds();
					finishedRequest();
				}
			});
		} else {
			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
				Log.d("GSAds_Fullscreen", "Revmob.requestRewardAd: ad is not ready");
			}
			
			// A rewarded request with nothing cached still returns control at once, after the
			// zero-reward report above.
			prefetchAds();
			finishedRequest();
		}
	}

	/**
	 * Consent is checked first, so neither the SDK init nor any cache request runs without it. The
	 * ready checks here and the in-flight checks inside each fetch method keep repeated calls to
	 * at most one request per kind.
	 */
	private void prefetchAds() {
		// Only fetch an ad if we have all the consent.
		if (consentGiven()) {

			// Initialize Revmob if need be.
			RevmobAdManager.ensureRevmobReady();
			
			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
				Log.d("GSAds_Fullscreen", "Revmob - First Ad Fetch");
			}			
			if (!_interstitialAdReady.get()) fetchAd();
			if (!_rewardAdReady.get()) fetchRewardAd();
		}
	}
	
	private void fetchAd() {
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "Revmob.fetchAd: revMobValid = " + RevmobAdManager.isRevmobReady()); 
		}
		// Skips the request when an interstitial cache is already in flight or an interstitial is
		// already cached.
		if(!_fetchingAd.get() && !_interstitialAdReady.get()) {
			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
				Log.d("GSAds_Fullscreen", "Revmob.fetchAd: Trying to fetch ad");
			}
			_interstitialAdReady.set(false);
			// The flag is set before the cache call, so prefetches triggered during the request
			// are ignored until a callback clears it.
			_fetchingAd.set(true);
			
			Rm.cacheInterstitial(new RmListener.Cache() {
	            @Override
	            public void onRmAdReceived() {
	            	if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
	            		Log.d("GSAds_Fullscreen", "Revmob.fetchAd.onRmAdReceived"); 
	            	}
	            	_interstitialAdReady.set(true);
	            	_fetchingAd.set(false);
	            }

	            @Override
	            public void onRmAdNotReceived(String reason) {
	            	if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
	            		Log.d("GSAds_Fullscreen", "Revmob.fetchAd.onRmAdNotReceived: " + reason); 
	            	}
	            	
	            	// Nothing retries here; the next prefetchAds call, from resume, a request or a
	            	// consent change, tries again.
	            	_fetchingAd.set(false);
	            }
	        });
		}
	}
	
	private void fetchRewardAd() {
		if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
			Log.d("GSAds_Fullscreen", "Revmob.fetchRewardAd: revMobValid = " + RevmobAdManager.isRevmobReady()); 
		}
		if (!_fetchingRewardAd.get() && !_rewardAdReady.get()) {
			if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
				Log.d("GSAds_Fullscreen", "Revmob.fetchRewardAd: Trying to fetch ad");
			}
			_rewardAdReady.set(false);
			_fetchingRewardAd.set(true);

	        Rm.cacheRewardedVideo(new RmListener.Cache() {
	            @Override
	            public void onRmAdReceived() {
	            	if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
	            		Log.d("GSAds_Fullscreen", "Revmob.fetchRewardAd.onRmAdReceived");
	            	}
	            	_rewardAdReady.set(true);
	            	_fetchingRewardAd.set(false);
	            }

	            @Override
	            public void onRmAdNotReceived(String reason) {
	            	if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
	            		Log.d("GSAds_Fullscreen", "Revmob.fetchRewardAd.onRmAdNotReceived");
	            	}
	            	_rewardAdReady.set(false);
	            	_fetchingRewardAd.set(false);
					
					// Unlike an interstitial cache failure, a failed rewarded-video cache is
					// counted as a load failure in metrics.
					GSMetrics.trackAdLoadFailed(PROVIDER);
	            }
	        });
		}
	}
	
    /**
     * The ending path of both request methods calls this to resume the game through the wrapper
     * activity, after prefetchAds has already been started.
     */
    public void finishedRequest()
    {
		GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
		activity.onAdFinished();
    }
}
