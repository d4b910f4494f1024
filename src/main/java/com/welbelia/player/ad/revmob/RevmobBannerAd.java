package com.welbelia.player.ad.revmob;

import android.util.Log;
import android.view.View;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.ad.base.GSBannerAdProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.banner.RMBannerView;

/**
 * Shows a banner only when consent is given; isReady is false while a banner is being cached and
 * true once one arrives.
 */
public class RevmobBannerAd extends GSBannerAdProvider {
	private static final String PROVIDER = "revmob";
	
	private AtomicBoolean _fetchingAd = new AtomicBoolean(false);
	private AtomicBoolean _adLoaded = new AtomicBoolean(false);
	
	private RMBannerView _adView = null;

	public RevmobBannerAd() {
		if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
			Log.d("GSAds_Banner", "RevmobBannerAd");
		}

		if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
			Log.d("GSAds_Banner", "RevmobBannerAd - initial consent check.");
		}
		
		// Only init if we have consent.
		if (consentGiven()) {
			// Allow calls to get ad to work.
			setIsReady(true);

			// Init the Network.
			initNetwork();
		}
	}

	/**
	 * Runs from the constructor and again from every setConsentState call that leaves consent
	 * given, so a cache request may be issued more than once.
	 */
	private void initNetwork() {
		// Do the generic network init.
		RevmobAdManager.ensureRevmobReady();

		// Init any Banner specific things here.
		if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
			Log.d("GSAds_Banner", "Revmob.initNetwork - Fetching Ad");
		}
		fetchAd();
	}
	
	@Override
	public void setConsentState(int consentState) {
		super.setConsentState(consentState);

		// Allow calls to get ad to work, once no cache request is in flight.
		setIsReady(consentGiven() && !_fetchingAd.get());

		// see if this caused a network init - if so then do Banner stuff.
		if(getIsReady()) {
			initNetwork();
		}
	}
	
	@Override
	public View getBanner(int position) {
		if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
			Log.d("GSAds_Banner", "Revmob.getBanner");
		}

		final GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;

		// A banner from an earlier call is hidden and released first.
		cleanupBanner();

		if (getIsReady()) {
			if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
				Log.d("GSAds_Banner", "Revmob.getBanner: ad loaded");
			}
			
			// Each ready call makes a new banner.
			_adView = (RMBannerView) Rm.getBanner(activity, null, new RmListener.Get() {
				@Override
			    public void onRmAdDisplayed() {
					GSMetrics.trackAdShown(PROVIDER);
			    }

				@Override
				public void onRmAdDismissed() {
					if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
						Log.d("GSAds_Banner", "RevmobBannerAds.getBanner.onRmAdDismissed");
					}
				}

				@Override
				public void onRmAdClicked() {
					GSMetrics.trackAdClicked(PROVIDER);
				}

				@Override
				public void onRmAdFailed(String reason) {
					if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
						Log.d("GSAds_Banner", "RevmobBannerAds.getBanner.onRmAdFailed: " + reason);
					}
					GSMetrics.trackAdLoadFailed(PROVIDER);
				}
			});		

			_adView.show();
		} else {
			if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
				Log.d("GSAds_Banner", "RevmobBannerAds.getBanner: Not loaded");
			}
		}
		
		return _adView;
	}
	
	@Override
	public void cleanupBanner() {
		if (_adView != null) {
			_adView.hide();
			_adView.release();
			_adView = null;
		}
	}

	/**
	 * The _fetchingAd guard stops overlapping cache requests. isReady stays false until
	 * onRmAdReceived, so getBanner shows nothing until then.
	 */
	public void fetchAd() {
		if(!_fetchingAd.get()) {
			if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
				Log.d("GSAds_Banner", "RevmobBannerAds: fetchAd");
			}
	
			setIsReady(false);
			_fetchingAd.set(true);
	
			Rm.cacheBanner(new RmListener.Cache() {
	            @Override
	            public void onRmAdReceived() {
	            	// This one will get called once the ad has been downloaded and is ready to display
	    			if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
	    				Log.d("GSAds_Banner", "RevmobBannerAds.fetchAd ad cached");
	    			}
	            	
	    			// Consent may have been refused while the banner was cached.
	    			setIsReady(consentGiven());
	    			
	    			_fetchingAd.set(false);
	            }

	            @Override
	            public void onRmAdNotReceived(String reason) {
	            	// Ad not received, it may be because of no network or any other error
	    			if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
	    				Log.e("GSAds_Banner", "RevmobBannerAds.fetchAd error: " + reason);
	    			}
	    			GSMetrics.trackAdLoadFailed(PROVIDER);
	            	
	            	// isReady stays false after a failure; only a later fetchAd call can make
	            	// banners available again.
	            	_fetchingAd.set(false);
	            }
	        });
		}
    }
}
