/*
 * Stand-in for the Revmob SDK: only the members that the Revmob providers call, with plain
 * behaviour. Not Revmob's code.
 */
package rm.com.android.sdk;

public class RmListener {
    public interface Cache {
        void onRmAdReceived();

        void onRmAdNotReceived(String reason);
    }

    public interface Show {
        void onRmAdDisplayed();

        void onRmAdClicked();

        void onRmAdFailed(String reason);

        void onRmAdDismissed();
    }

    /** A banner's listener. */
    public interface Get extends Show {
    }

    public interface ShowRewardedVideo extends Show {
        void onRmRewardedVideoCompleted();
    }
}
