/*
 * Launches AppActivity before each test, runs the main looper for 100 ms, then drives the static
 * ttAdHelper and mtgAdHelper directly. What they tell the game script is read back through
 * GameScript.told. A shown reward video is the latest Dialog. watchAndClose lets it run for a
 * time, then dismisses it, and the time decides the reward: 3000 ms gives onRewardOk, 1000 ms does
 * not. Each expected script call names the network and the unit, as in AdUtil.onLoadReady('tt',
 * 'YOUR_TT_REWARD_CODE');.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameScript.runFor;
import static org.cocos2dx.javascript.GameScript.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHelpersTest {
    /**
     * The two reward units loaded at start; the expected script calls are built from these
     * strings.
     */
    private static final String TT_UNIT = "'tt', 'YOUR_TT_REWARD_CODE'";
    private static final String MTG_UNIT = "'mtg', 'YOUR_MTG_REWARD_UNIT'";

    private AppActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        runFor(100);
    }

    /** Plays the shown video for the given time, closes it and returns what the script was told then. */
    private List<String> watchAndClose(long millis) {
        // Clears the log so told() returns only what follows the watch.
        ShadowLog.reset();
        runFor(millis);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        video.dismiss();
        // Gives the close, and the reload it starts, 100 ms to report to the script.
        runFor(100);
        return told();
    }

    @Test
    public void startLoadsEveryUnitAndTellsTheScript() {
        assertTrue(told().contains("AdUtil.onLoadReady(" + TT_UNIT + ");"));
        assertTrue(told().contains("AdUtil.onLoadReady(" + MTG_UNIT + ");"));
        assertTrue(AppActivity.ttAdHelper.hasBannerAdLoaded());
        assertTrue(AppActivity.ttAdHelper.hasInterstitialLoaded());
    }

    @Test
    public void ttRewardVideoWatchedGivesRewardThenCloseThenReloads() {
        // showAd returns true only for a loaded unit, and the shown ad no longer counts as loaded
        // until the reload after close.
        assertTrue(AppActivity.ttAdHelper.showAd("YOUR_TT_REWARD_CODE"));
        runFor(0);
        assertFalse(AppActivity.ttAdHelper.hasAdLoaded());

        List<String> script = watchAndClose(3000);

        assertEquals(List.of("AdUtil.onRewardOk(" + TT_UNIT + ");", "AdUtil.onAdClose(" + TT_UNIT + ");",
                "AdUtil.onLoadReady(" + TT_UNIT + ");"), script);
        assertTrue(AppActivity.ttAdHelper.hasAdLoaded());
    }

    @Test
    public void ttRewardVideoSkippedIsInterruptedWithoutReward() {
        // The expected calls name TT_UNIT, so showAd() with no unit shows that one.
        AppActivity.ttAdHelper.showAd();

        List<String> script = watchAndClose(1000);

        assertEquals(List.of("AdUtil.onAdInterrupt(" + TT_UNIT + ");", "AdUtil.onAdClose(" + TT_UNIT + ");",
                "AdUtil.onLoadReady(" + TT_UNIT + ");"), script);
    }

    @Test
    public void ttShowingAnUnloadedUnitReportsLoadFailedAndReloads() {
        // A unit added but never loaded: showing it returns false, reports onLoadFailed first,
        // then loads it and reports ready.
        AppActivity.ttAdHelper.addUnit("OTHER_CODE");
        ShadowLog.reset();

        assertFalse(AppActivity.ttAdHelper.showAd("OTHER_CODE"));
        runFor(100);

        assertEquals("AdUtil.onLoadFailed('tt', 'OTHER_CODE');", told().get(0));
        assertTrue(told().contains("AdUtil.onLoadReady('tt', 'OTHER_CODE');"));
        assertTrue(AppActivity.ttAdHelper.hasAdLoaded("OTHER_CODE"));
    }

    @Test
    public void ttShowsCalledTwiceFromTheGameThreadShowEachAdOnce() throws InterruptedException {
        boolean[] shown = new boolean[6];
        // All six calls run on another thread before the main looper runs; only the first call of
        // each kind returns true.
        Thread game = new Thread(() -> {
            shown[0] = AppActivity.ttAdHelper.showAd("YOUR_TT_REWARD_CODE");
            shown[1] = AppActivity.ttAdHelper.showAd("YOUR_TT_REWARD_CODE");
            shown[2] = AppActivity.ttAdHelper.showInterstitial();
            shown[3] = AppActivity.ttAdHelper.showInterstitial();
            shown[4] = AppActivity.ttAdHelper.showBanner();
            shown[5] = AppActivity.ttAdHelper.showBanner();
        });
        game.start();
        game.join();
        runFor(0);

        assertTrue(shown[0] && shown[2] && shown[4]);
        assertFalse(shown[1] || shown[3] || shown[5]);
        // One reward dialog and one interstitial dialog, with one banner view in the container.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(1, activity.mBannerContainer.getChildCount());
    }

    @Test
    public void ttBannerShowsInTheContainerAndHideClearsItAndLoadsTheNext() {
        assertTrue(AppActivity.ttAdHelper.showBanner());
        runFor(0);
        assertEquals(1, activity.mBannerContainer.getChildCount());
        assertFalse(AppActivity.ttAdHelper.hasBannerAdLoaded());

        // Hiding removes the banner view, and 100 ms later a new banner is loaded.
        assertTrue(AppActivity.ttAdHelper.hideBanner());
        runFor(100);

        assertEquals(0, activity.mBannerContainer.getChildCount());
        assertTrue(AppActivity.ttAdHelper.hasBannerAdLoaded());
    }

    @Test
    public void ttInterstitialShowsAndItsDismissalClearsItAndLoadsTheNext() {
        assertTrue(AppActivity.ttAdHelper.showInterstitial());
        runFor(0);
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        // A second interstitial cannot be shown while the first is on screen.
        assertFalse(AppActivity.ttAdHelper.showInterstitial());

        interstitial.dismiss();
        runFor(100);

        assertFalse(interstitial.isShowing());
        // Dismissal logs exactly one hide under the TTSDK tag, so the hide is not repeated.
        assertEquals(1, ShadowLog.getLogsForTag("TTSDK").stream()
                .filter(item -> item.msg.equals("InterstitialAd hideInterstitial")).count());
        assertTrue(AppActivity.ttAdHelper.showInterstitial());
        runFor(0);
        assertTrue(ShadowDialog.getLatestDialog() != interstitial && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mtgRewardVideoWatchedGivesRewardThenCloseThenReloads() {
        assertTrue(AppActivity.mtgAdHelper.showAd("YOUR_MTG_REWARD_UNIT"));
        runFor(0);
        assertFalse(AppActivity.mtgAdHelper.hasAdLoaded());

        List<String> script = watchAndClose(3000);

        assertEquals(List.of("AdUtil.onRewardOk(" + MTG_UNIT + ");", "AdUtil.onAdClose(" + MTG_UNIT + ");",
                "AdUtil.onLoadReady(" + MTG_UNIT + ");"), script);
    }

    @Test
    public void mtgRewardVideoClosedEarlyGivesNoReward() {
        // Closing early gives no onAdInterrupt, unlike TT: only close, then ready.
        AppActivity.mtgAdHelper.showAd();

        List<String> script = watchAndClose(1000);

        assertEquals(List.of("AdUtil.onAdClose(" + MTG_UNIT + ");", "AdUtil.onLoadReady(" + MTG_UNIT + ");"), script);
    }

    @Test
    public void mtgShowAdPassesAnUnreadyUnitAndShowsALaterReadyOne() {
        // SECOND_UNIT is loaded and gets 100 ms to be ready, while the default unit is requested
        // again without running the looper, so showAd() passes it and shows SECOND_UNIT.
        AppActivity.mtgAdHelper.addUnit("SECOND_UNIT");
        AppActivity.mtgAdHelper.loadAd("SECOND_UNIT");
        runFor(100);
        AppActivity.mtgAdHelper.loadAd("YOUR_MTG_REWARD_UNIT");

        AppActivity.mtgAdHelper.showAd();

        assertTrue(watchAndClose(3000).contains("AdUtil.onRewardOk('mtg', 'SECOND_UNIT');"));
    }

    @Test
    public void mtgShowingAnUnreadyUnitReportsLoadFailedAndReloads() {
        // The first show takes the loaded ad, so the second finds the unit unready.
        AppActivity.mtgAdHelper.showAd("YOUR_MTG_REWARD_UNIT");
        ShadowLog.reset();

        assertFalse(AppActivity.mtgAdHelper.showAd("YOUR_MTG_REWARD_UNIT"));
        runFor(100);

        assertEquals(List.of("AdUtil.onLoadFailed(" + MTG_UNIT + ");", "AdUtil.onLoadReady(" + MTG_UNIT + ");"), told());
    }
}
