/*
 * Runs the real activity under Robolectric. Tasks posted to the main looper run only when idle()
 * is called, so each assertion before an idle sees the state before the SDK callbacks. The tests
 * check results only through what the code leaves behind: onAdFinished log lines, GSMetrics log
 * lines, the latest Dialog that is still showing and the last child of the content frame. Consent
 * persists in shared preferences across start() calls within a test, and newProcess resets the
 * static Revmob flag before each test.
 */
package com.welbelia.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.ad.base.GSAdProvider;
import com.welbelia.player.ad.revmob.RevmobAdManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GSGameWrapperActivityTest {
    private GSGameWrapperActivity activity;

    /** Each test is a new start of the app, so Revmob is started anew as well. */
    @Before
    public void newProcess() throws Exception {
        // setBoolean with a null target works only on a static field. The flag is therefore shared
        // by every test in the run, and without this reset a Revmob start in one test would count
        // as already done in the next.
        Field inited = RevmobAdManager.class.getDeclaredField("_revmobInited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
    }

    private ActivityController<GSGameWrapperActivity> start() {
        // setup() runs create, start, postCreate, resume and visible. onCreate has therefore made
        // the configured admob providers before idle delivers their posted load callbacks.
        ActivityController<GSGameWrapperActivity> controller =
                Robolectric.buildActivity(GSGameWrapperActivity.class).setup();
        activity = controller.get();
        idle();
        return controller;
    }

    private void startWith(String provider) {
        start();
        // This is called after the idle in start(), so the callbacks posted by the admob providers
        // from onCreate have already run before the new provider is made.
        activity.createAdProviders(provider);
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Sets the active network, null for none, and returns the one before. */
    private static NetworkInfo network(NetworkInfo network) {
        // Returning the previous network lets a test go offline and later restore the start
        // network, as noNetworkFailsLoadsAndFinishesRequests does with online.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(network);
        return before;
    }

    private static int finished() {
        int count = 0;
        // ShadowLog keeps every log line of the test, so counts add up: the second finished
        // request in a test reads 2, not 1.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GSGameWrapper"))
            if (item.msg.startsWith("onAdFinished"))
                count++;
        return count;
    }

    private static List<String> metrics() {
        List<String> events = new ArrayList<>();
        // Messages come back in logging order. Several tests compare whole lists, so any extra
        // metric event breaks those assertions.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GSMetrics"))
            events.add(item.msg);
        return events;
    }

    private static Dialog adWindow() {
        Dialog window = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, so the isShowing check makes a closed
        // ad read as none.
        return window != null && window.isShowing() ? window : null;
    }

    /**
     * This clicks the content view that AdWindow.show set, which runs the ad's click callback.
     */
    private static void tap(Dialog window) {
        ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    private static void close(Dialog window) {
        // Dialog delivers its dismiss listener through the main looper, so the idle is what lets
        // the provider see the close.
        window.dismiss();
        idle();
    }

    private View banner() {
        // The content view holds the activity's FrameLayout as its first child. The banner is the
        // frame's last child, or null when the frame is empty.
        ViewGroup layout = activity.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) layout.getChildAt(0);
        return frame.getChildCount() == 0 ? null : frame.getChildAt(frame.getChildCount() - 1);
    }

    private void assertReward(String type, int amount) {
        assertEquals(type, activity.getVideoAdRewardType());
        assertEquals(amount, activity.getVideoAdRewardAmount());
    }

    @Test
    public void startCreatesTheConfiguredProvidersAndForwardsTheLifecycle() {
        ActivityController<GSGameWrapperActivity> controller = start();
        // GSPlayerActivity.onCreate set Instance, and consent and rewards both go through it.
        assertSame(activity, GSPlayerActivity.Instance);

        // admob is configured: its interstitial has loaded during the start.
        activity.requestAd();
        idle();
        assertTrue(metrics().contains("ad_shown - provider: admob"));

        // Revmob drops its cached ads on pause and fetches them again on resume.
        activity.setConsentState(GSAdProvider.CONSENT_GIVEN);
        activity.createAdProviders("revmob");
        idle();
        // Paused straight after createAdProviders, Revmob has nothing cached, so this request ends
        // at once. finished() reads 1 because the admob ad above was never closed and so never
        // finished.
        controller.pause();
        activity.requestAd();
        assertEquals(1, finished());
        controller.resume();
        idle();
        activity.requestAd();
        idle();
        assertTrue(metrics().contains("ad_shown - provider: revmob"));
        // This drives teardown in order so that onPause, onStop and onDestroy reach the Revmob
        // providers.
        controller.pause().stop().destroy();
    }

    @Test
    public void admobBannerIsHiddenUntilLoadedThenShownAndCleanedUp() {
        start();
        activity.showBanner(0);
        View banner = banner();
        // Before idle the banner's load callback has not run, so the view is already added but
        // still GONE.
        assertEquals(View.GONE, banner.getVisibility());
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        // This checks the whole list: the impression comes from the load run at idle, the click
        // from performClick, and nothing else may be logged.
        assertEquals(List.of("ad_shown - provider: admob", "ad_clicked - provider: admob"), metrics());

        activity.hideBanner();
        // hideBanner removed the only child, so banner() finds an empty frame.
        assertNull(banner());
    }

    @Test
    public void admobInterstitialShowsWhenLoadedAndLoadsTheNextOneOnClose() {
        start();
        activity.requestAd();
        // The idle at start loaded the interstitial, so requestAd shows it at once, with no
        // further idle.
        Dialog first = adWindow();
        tap(first);
        assertTrue(metrics().contains("ad_clicked - provider: admob"));
        close(first);
        assertEquals(1, finished());
        activity.requestAd();
        Dialog next = adWindow();
        assertNotNull(next);
        // The next ad is a different Dialog, which shows the provider loaded a new one after the
        // first was closed.
        assertNotSame(first, next);
        close(next);

        // Asked for before it has loaded, an interstitial is shown when it loads.
        activity.createAdProviders("admob");
        // The new provider has posted its load but it has not run yet, so the request waits and no
        // window appears until idle.
        activity.requestAd();
        assertNull(adWindow());
        idle();
        assertNotNull(adWindow());
    }

    @Test
    public void admobRewardedVideoRewardsTheActivityAndFinishesOnClose() {
        start();
        activity.requestRewardAd();
        // close() idles, which delivers the reward ("reward", 1) through giveVideoAdReward and
        // then onAdFinished.
        close(adWindow());
        assertReward("reward", 1);
        assertEquals(1, finished());

        // Nothing has loaded yet: the request finishes at once.
        activity.createAdProviders("admob");
        activity.requestRewardAd();
        // The count reads two because it includes the first request's finish; the second request
        // ends at once.
        assertEquals(2, finished());
    }

    @Test
    public void chartboostInterstitialShowsWhenCachedElseFinishesAtOnce() {
        startWith("chartboost");
        activity.requestAd();
        // The window is taken before idle. The stub shows it synchronously, while the display
        // callback that logs ad_shown waits for idle.
        Dialog window = adWindow();
        idle();
        tap(window);
        close(window);
        assertEquals(1, finished());
        assertEquals(List.of("ad_shown - provider: chartboost", "ad_clicked - provider: chartboost"), metrics());

        activity.requestAd();
        // With no idle since the close, no new ad has been cached, so the request ends at once and
        // the count reaches 2.
        assertNull(adWindow());
        assertEquals(2, finished());

        // Asked for while a video shows, a cached interstitial fails to display: that finishes too.
        activity.setConsentState(GSAdProvider.CONSENT_GIVEN);
        idle();
        // The video window shows synchronously, so the interstitial request then meets a visible
        // ad. The stub posts IMPRESSION_ALREADY_VISIBLE, and at idle that failure gives the third
        // finish while the video stays open.
        activity.requestRewardAd();
        activity.requestAd();
        idle();
        assertEquals(3, finished());
    }

    @Test
    public void chartboostRewardedVideoReportsZeroThenTheCompletedReward() {
        startWith("chartboost");
        activity.requestRewardAd();
        // The reward arrives only on close, so right after the request the fields still hold their
        // defaults, "" and 0.
        assertReward("", 0);
        close(adWindow());
        assertReward("chartboost", 1);
        assertEquals(1, finished());
    }

    @Test
    public void revmobBannerIsShownOnlyWithConsentAndCleanedUp() {
        startWith("revmob");
        activity.showBanner(0);
        // Consent is still unknown, so no Revmob banner view is added and the frame stays empty.
        assertNull(banner());

        activity.setConsentState(GSAdProvider.CONSENT_GIVEN);
        idle();
        activity.showBanner(0);
        View banner = banner();
        // The view is taken before idle; it stays the same object while its load callback makes it
        // visible.
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(List.of("ad_shown - provider: revmob"), metrics());

        activity.hideBanner();
        assertNull(banner());
    }

    @Test
    public void revmobInterstitialShowsWhenCachedAndFetchesAgainOnDismiss() {
        start();
        activity.setConsentState(GSAdProvider.CONSENT_GIVEN);
        activity.createAdProviders("revmob");
        // Without an idle nothing is cached yet, so the first request finishes at once and opens
        // no window.
        activity.requestAd();
        assertNull(adWindow());
        assertEquals(1, finished());

        idle();
        activity.requestAd();
        close(adWindow());
        assertEquals(2, finished());
        // close() idled, which also ran the fetch started by the dismiss, so this request shows a
        // window with no further idle.
        activity.requestAd();
        assertNotNull(adWindow());
    }

    @Test
    public void revmobRewardedVideoReportsZeroThenRewardsCompletion() {
        start();
        activity.setConsentState(GSAdProvider.CONSENT_GIVEN);
        activity.createAdProviders("revmob");
        idle();
        activity.requestRewardAd();
        assertReward("", 0);
        close(adWindow());
        assertReward("revmob", 1);
        assertEquals(1, finished());
    }

    @Test
    public void consentReachesProvidersCreatedLaterAndAtTheNextStart() {
        startWith("revmob");
        // No consent has been stored in this run, so Revmob was not started.
        assertFalse(RevmobAdManager.isRevmobReady());
        // Without consent AdMob still serves, non-personalised.
        activity.createAdProviders("admob");
        idle();
        activity.showBanner(0);
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());

        // The live admob providers store the consent in preferences, and the second start() reads
        // it back. start() also replaces activity with the new instance.
        activity.setConsentState(GSAdProvider.CONSENT_GIVEN);
        start();
        activity.createAdProviders("revmob");
        assertTrue(RevmobAdManager.isRevmobReady());

        activity.setConsentState(GSAdProvider.CONSENT_REFUSED);
        // setConsentState wrote REFUSED through the previous Revmob providers, so the new ones
        // read a refusal and add no banner.
        activity.createAdProviders("revmob");
        idle();
        activity.showBanner(0);
        assertNull(banner());
    }

    @Test
    public void noNetworkFailsLoadsAndFinishesRequests() {
        // online keeps the start network so it can be restored below.
        NetworkInfo online = network(null);
        start();
        // The interstitial failed at start, which finished at once; a request loads it again.
        assertEquals(1, finished());
        activity.requestAd();
        idle();
        assertEquals(2, finished());

        activity.showBanner(0);
        idle();
        // The failed load leaves the banner added to the frame but GONE.
        assertEquals(View.GONE, banner().getVisibility());

        // Back online: a banner whose failure comes after it was replaced leaves the new one be,
        // and the interstitial loads again.
        activity.showBanner(0);
        // The showBanner just above queues its failure while offline. The next showBanner replaces
        // that banner after going online, and the stale failure run at idle must not hide the new,
        // visible banner.
        network(online);
        activity.showBanner(0);
        activity.requestAd();
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());
        close(adWindow());

        network(null);
        activity.setConsentState(GSAdProvider.CONSENT_GIVEN);
        activity.createAdProviders("chartboost");
        activity.createAdProviders("revmob");
        idle();
        List<String> failures = metrics();
        // Only load-failure events are kept, so impression and click lines from earlier in the
        // test do not affect the checks.
        failures.removeIf(event -> !event.startsWith("ad_load_failed"));
        assertTrue(failures.contains("ad_load_failed - provider: admob"));
        assertTrue(failures.contains("ad_load_failed - provider: chartboost"));
        assertTrue(failures.contains("ad_load_failed - provider: revmob"));
    }

    @Test
    public void backKeyClosesAVisibleChartboostAdElseLeaves() {
        startWith("chartboost");
        activity.requestAd();
        // The ad window shows synchronously, so back finds it visible and closes it, and the
        // activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The dismiss and the close callbacks run at idle, which ends the request once.
        idle();
        assertNull(adWindow());
        assertEquals(1, finished());

        activity.onBackPressed();
        // No ad is visible now, so back reaches Activity.onBackPressed, which finishes the
        // activity.
        assertTrue(activity.isFinishing());
    }
}
