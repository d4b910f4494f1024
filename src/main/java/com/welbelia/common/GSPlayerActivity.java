package com.welbelia.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * The player's activity. Instance is the running one; the ad providers read it for their context
 * and resources.
 */
public class GSPlayerActivity extends Activity {
    /**
     * Static, so it keeps the last activity created until another replaces it; read it only after
     * onCreate has run.
     */
    public static GSPlayerActivity Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything that the subclass creates can read it.
        Instance = this;
    }
}
