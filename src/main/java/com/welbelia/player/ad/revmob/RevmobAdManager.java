/*
 * Starts the Revmob SDK at most once per process, using the app id read from the string resources
 * of the current player activity, and records this in a static flag that the banner and fullscreen
 * providers query. Those providers call ensureRevmobReady before each cache request, so whichever
 * runs first performs the init.
 */
package com.welbelia.player.ad.revmob;

import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.R;

import rm.com.android.sdk.Rm;

public class RevmobAdManager {
    private static final String LOG_TAG = "GSAds_Revmob";
    protected static final String PROVIDER = "revmob";

    /**
     * Set only after Rm.init returns and never cleared, so every later ensureRevmobReady call
     * skips the init.
     */
    private static boolean _revmobInited = false;

    /**
     * Public query to ask if the ads are ready
     **/
    public static boolean isRevmobReady() {
        return _revmobInited;
    }
    /**
     * Public message to cause Revmob to start.
     **/
    public static void ensureRevmobReady( ) {
        if (!_revmobInited) {
            // Assumes GSPlayerActivity.Instance is set and is a GSGameWrapperActivity, or the cast
            // or resource lookup throws before init.
            final GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
            String id = activity.getResources().getString(R.string.GSRevmobAppId);

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
        		Log.d(LOG_TAG, "Revmob.createRevMob Starting Revmob: " + id);
        	}
            
            Rm.init(activity, id);

            _revmobInited = true;
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
        		Log.d(LOG_TAG, "Revmob.onRevMobSessionIsStarted");
        	}
        }
    }
}
