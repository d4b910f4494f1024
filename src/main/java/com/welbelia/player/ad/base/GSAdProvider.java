package com.welbelia.player.ad.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbelia.common.GSPlayerActivity;

/**
 * Consent shared by every ad provider. The state is kept in the app's preferences, so a provider
 * created later, also at the next start, begins with the state last set.
 */
public abstract class GSAdProvider {
    public static final int CONSENT_UNKNOWN = 0;
    public static final int CONSENT_GIVEN = 1;
    public static final int CONSENT_REFUSED = 2;

    private static final String PREFERENCES = "GSAds";
    private static final String CONSENT_STATE = "consentState";

    /**
     * apply saves in the background but updates the preferences in memory at once, so consentGiven
     * sees the new state right away.
     */
    public void setConsentState(int consentState) {
        preferences().edit().putInt(CONSENT_STATE, consentState).apply();
    }

    public boolean consentGiven() {
        // Unknown and refused both count as no consent.
        return preferences().getInt(CONSENT_STATE, CONSENT_UNKNOWN) == CONSENT_GIVEN;
    }

    private static SharedPreferences preferences() {
        // Needs Instance to be set; a null Instance throws.
        return GSPlayerActivity.Instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
