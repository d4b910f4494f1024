/*
 * Hosts the game in a FrameLayout and routes its ad calls to at most one banner provider and one
 * full-screen provider, which createAdProviders picks from the GSAdProvider string resource. A
 * request sent to a missing or disabled full-screen provider ends in onAdFinished at once.
 * Otherwise the provider ends the request there, after any giveVideoAdReward call has stored the
 * reward in the two reward fields for the game to read. Between showBanner and hideBanner, the
 * banner view is the last child of the layout.
 */
package com.welbelia.player;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.ad.admob.AdmobBannerAd;
import com.welbelia.player.ad.admob.AdmobFullscreenAd;
import com.welbelia.player.ad.base.GSBannerAdProvider;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;
import com.welbelia.player.ad.chartboost.ChartboostFullscreenAd;
import com.welbelia.player.ad.revmob.RevmobBannerAd;
import com.welbelia.player.ad.revmob.RevmobFullscreenAd;

/**
 * The player's start. Creates the ad providers of the network that GSAdProvider names, takes the
 * game's ad calls to them and forwards its lifecycle and the back key.
 */
public class GSGameWrapperActivity extends GSPlayerActivity {
    private static final String LOG_TAG = "GSGameWrapper";

    private FrameLayout _layout;
    private View _banner;
    private GSBannerAdProvider _bannerAdProvider;
    private GSFullScreenAdProvider _fullScreenAdProvider;
    /**
     * These hold an empty type and a zero amount until a provider reports a reward.
     * setVideoAdReward overwrites them and nothing here resets them, so a later request that
     * grants no reward still shows the last reward granted.
     */
    private String _videoAdRewardType = "";
    private int _videoAdRewardAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _layout = new FrameLayout(this);
        setContentView(_layout);

        // This runs after super.onCreate, so GSPlayerActivity.Instance already points to this
        // activity. GSAdProvider reaches its consent preferences through Instance, so the
        // providers can use them from the moment they are created.
        createAdProviders(getResources().getString(R.string.GSAdProvider));
    }

    /**
     * Creates the providers by the names they report metrics under; chartboost has no banner.
     */
    void createAdProviders(String provider) {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "createAdProviders - " + provider);
        }

        // Both are cleared first, so an unknown or null name leaves no provider at all. Every
        // later call then takes its null path; for example, requestAd finishes at once.
        _bannerAdProvider = null;
        _fullScreenAdProvider = null;

        if ("admob".equals(provider)) {
            _bannerAdProvider = new AdmobBannerAd();
            _fullScreenAdProvider = new AdmobFullscreenAd();
        } else if ("chartboost".equals(provider)) {
            // Chartboost gets no banner provider, so showBanner and hideBanner return at once
            // while it is selected.
            _fullScreenAdProvider = new ChartboostFullscreenAd();
        } else if ("revmob".equals(provider)) {
            _bannerAdProvider = new RevmobBannerAd();
            _fullScreenAdProvider = new RevmobFullscreenAd();
        }
    }

    public void showBanner(int position) {
        if (_bannerAdProvider == null)
            return;

        // This overwrites _banner. A null result leaves the layout as it is.
        _banner = _bannerAdProvider.getBanner(position);

        if (_banner != null) {
            // The banner takes the full width and its own height, and sits on the bottom edge of
            // the frame.
            _layout.addView(_banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void hideBanner() {
        if (_bannerAdProvider == null)
            return;

        // removeView with a null _banner changes nothing, so hideBanner after a showBanner that
        // got no view still reaches cleanupBanner.
        _layout.removeView(_banner);
        _banner = null;
        _bannerAdProvider.cleanupBanner();
    }

    /**
     * A disabled provider has no ad to show, so the activity finishes the request at once.
     */
    public void requestAd() {
        // A null provider ends here too, so every request with no selected or enabled network
        // still reaches onAdFinished.
        if (_fullScreenAdProvider != null && _fullScreenAdProvider.isEnabled())
            _fullScreenAdProvider.requestAd();
        else
            onAdFinished();
    }

    public void requestRewardAd() {
        if (_fullScreenAdProvider != null && _fullScreenAdProvider.isEnabled())
            _fullScreenAdProvider.requestRewardAd();
        else
            onAdFinished();
    }

    /**
     * Both providers write the same preference key, so the value is stored once for each provider
     * that exists. With no provider at all, the consent is not stored.
     */
    public void setConsentState(int consentState) {
        if (_bannerAdProvider != null)
            _bannerAdProvider.setConsentState(consentState);

        if (_fullScreenAdProvider != null)
            _fullScreenAdProvider.setConsentState(consentState);
    }

    public void setVideoAdReward(String type, int amount) {
        _videoAdRewardType = type;
        _videoAdRewardAmount = amount;
    }

    public String getVideoAdRewardType() {
        return _videoAdRewardType;
    }

    public int getVideoAdRewardAmount() {
        return _videoAdRewardAmount;
    }

    /**
     * The ad request is over and the game goes on; a rewarded video's reward stays readable.
     */
    public void onAdFinished() {
        // This only logs. The tests count these lines by their onAdFinished prefix, so the start
        // of the message must stay as it is.
        Log.i(LOG_TAG, "onAdFinished - reward: " + _videoAdRewardType + " " + _videoAdRewardAmount);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (_fullScreenAdProvider != null)
            _fullScreenAdProvider.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (_bannerAdProvider != null)
            _bannerAdProvider.onResume();

        if (_fullScreenAdProvider != null)
            _fullScreenAdProvider.onResume();
    }

    @Override
    protected void onPause() {
        // Providers pause before super.onPause and are destroyed before super.onDestroy, the
        // reverse of start and resume, where super runs first.
        if (_bannerAdProvider != null)
            _bannerAdProvider.onPause();

        if (_fullScreenAdProvider != null)
            _fullScreenAdProvider.onPause();

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Only the full-screen provider has start and stop hooks; the banner base class has none.
        if (_fullScreenAdProvider != null)
            _fullScreenAdProvider.onStop();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (_bannerAdProvider != null)
            _bannerAdProvider.onDestroy();

        if (_fullScreenAdProvider != null)
            _fullScreenAdProvider.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A provider that handles the key, such as one closing a visible ad, keeps the activity open.
        if (_fullScreenAdProvider != null && _fullScreenAdProvider.onBackPressed())
            return;

        super.onBackPressed();
    }
}
