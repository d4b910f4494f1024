/*
 * Stand-in for the Revmob SDK: only the members that the Revmob providers call, with plain
 * behaviour. Not Revmob's code.
 */
package rm.com.android.sdk.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import adstub.AdWindow;

import rm.com.android.sdk.RmListener;

/** A banner: a plain orange strip; a tap is a click. */
public class RMBannerView extends View {
    private final RmListener.Get mListener;

    public RMBannerView(Context context, RmListener.Get listener) {
        super(context);
        mListener = listener;
        AdWindow.fill(this, Color.rgb(0xe0, 0x7b, 0x1a));
        setOnClickListener(v -> mListener.onRmAdClicked());
    }

    public void show() {
        setVisibility(VISIBLE);
        AdWindow.post(mListener::onRmAdDisplayed);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Takes the banner off its parent. */
    public void release() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }
}
