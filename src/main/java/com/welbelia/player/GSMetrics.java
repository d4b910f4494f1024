package com.welbelia.player;

import android.util.Log;

/**
 * Records ad events in the log, each with the name of the provider that reported it.
 */
public class GSMetrics {
    private static final String LOG_TAG = "GSMetrics";

    public static void trackAdShown(String provider) {
        track("ad_shown", provider);
    }

    public static void trackAdClicked(String provider) {
        track("ad_clicked", provider);
    }

    public static void trackAdLoadFailed(String provider) {
        track("ad_load_failed", provider);
    }

    private static void track(String event, String provider) {
        // The tests compare "event - provider: name" messages exactly, so keep this format.
        Log.i(LOG_TAG, event + " - provider: " + provider);
    }
}
