/*
 * Stand-in: not an ad SDK's code. The plain ad window and the helpers that the stand-ins for the
 * AdMob, Chartboost and Revmob SDKs share.
 */
package adstub;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdWindow {
    private AdWindow() {}

    /** Delivers an SDK callback later on the main thread, as the real SDKs do. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** True when the device has an active connected network, as an ad request needs. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows a fullscreen ad: a solid window with the word "Ad" that stays until the user closes it
     * (back key or dismiss). A tap on it runs onClick; closing it runs onClose, later.
     */
    public static Dialog show(Context context, final Runnable onClick, final Runnable onClose) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextSize(48);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1a, 0x3c, 0x8c));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> onClick.run());

        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }

    /** Makes a banner view a plain solid strip once it has an ad. */
    public static void fill(View banner, int color) {
        banner.setBackgroundColor(color);
        banner.setMinimumHeight((int) (50 * banner.getResources().getDisplayMetrics().density));
    }
}
