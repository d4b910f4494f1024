package com.welbelia.player.ad.base;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;

/**
 * A provider of interstitial and rewarded video ads. Every request ends in the activity's
 * onAdFinished.
 */
public abstract class GSFullScreenAdProvider extends GSAdProvider {
    /**
     * When this is false, the activity calls neither request method and finishes the request
     * itself.
     */
    public abstract boolean isEnabled();

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onDestroy();

    /**
     * Returns true when the provider handled the back key.
     */
    public abstract boolean onBackPressed();

    /**
     * Each call must lead to exactly one onAdFinished, also when no ad loads; the tests count
     * them.
     */
    public abstract void requestAd();

    public abstract void requestRewardAd();

    /**
     * Hands the reward to the activity; the last call before onAdFinished is the one the game gets.
     */
    public void giveVideoAdReward(String type, int amount) {
        ((GSGameWrapperActivity) GSPlayerActivity.Instance).setVideoAdReward(type, amount);
    }
}
