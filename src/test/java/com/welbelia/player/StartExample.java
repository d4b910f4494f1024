package com.welbelia.player;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.welbelia.player.ad.base.GSAdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start example: starts the player as Android does and plays through its ads as a
 * user would, printing the log. Not a test; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        // Prints every log line, so the metrics and onAdFinished messages appear on the console.
        ShadowLog.stream = System.out;
        GSGameWrapperActivity activity = Robolectric.buildActivity(GSGameWrapperActivity.class).setup().get();
        // Consent is given first, so every provider serves.
        activity.setConsentState(GSAdProvider.CONSENT_GIVEN);

        activity.showBanner(0);
        shadowOf(getMainLooper()).idle();

        activity.requestAd();
        shadowOf(getMainLooper()).idle();
        // Dismissing here is the user closing the ad; idle then runs its close callbacks.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();

        activity.requestRewardAd();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();
    }
}
