package com.welbelia.player.ad.base;

import android.view.View;

/**
 * A provider of banner views. isReady is false until the provider sets it.
 */
public abstract class GSBannerAdProvider extends GSAdProvider {
    /**
     * Kept per instance, so a newly created provider starts out not ready.
     */
    private boolean _isReady = false;

    public void setIsReady(boolean isReady) {
        _isReady = isReady;
    }

    public boolean getIsReady() {
        return _isReady;
    }

    /**
     * Returns the banner view to add to the layout, or null when there is none.
     */
    public abstract View getBanner(int position);

    public abstract void cleanupBanner();

    /**
     * No-ops by default, for providers with nothing to pause, resume or free.
     */
    public void onPause() {}

    public void onResume() {}

    public void onDestroy() {}
}
