/*
 * Drives RewardAdActivity under Robolectric with the sample ad. Before each test, the ad and a
 * recording listener go into AdCacheManager, a local server collects tracking requests, and a
 * small video file is written. Each test then launches the screen with an intent from SampleAd.
 * The shadow VideoView plays nothing, so tests call its prepared, completion and error listeners
 * themselves and move time with play. Results are read from the listener's heard list, the tracked
 * URIs, the screen's texts and the activity started for the download.
 */
package com.tencent.klevin.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.klevin.R;
import com.tencent.klevin.core.ad.AdCacheManager;
import com.tencent.klevin.core.ad.AdErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RewardAdActivityTest {
    /**
     * Records callback names in order; the tests compare whole lists, so an extra, missing or
     * reordered callback fails them.
     */
    private final SampleAd.Listener listener = new SampleAd.Listener();
    /**
     * The server's handler adds URIs on its own thread while awaitTracked reads them on the test
     * thread, hence a thread-safe list.
     */
    private final List<String> tracked = new CopyOnWriteArrayList<>();
    private HttpServer trackServer;
    private File video;
    /**
     * Set by launch; prepare and text read it, so they work only after a launch.
     */
    private RewardAdActivity activity;

    @Before
    public void showAd() throws Exception {
        trackServer = SampleAd.trackServer(tracked::add);
        // Stored before any launch so the activity finds the sample ad, with its card texts and
        // track URLs pointing at this test's server.
        AdCacheManager.setAd(SampleAd.ad(SampleAd.trackUrl(trackServer)), listener, null);
        // Rewrites the file on each call; tests that delete it get it back with the same call.
        video = SampleAd.videoFile(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopTracking() {
        // A delay of 0 stops the server without waiting for open exchanges.
        trackServer.stop(0);
    }

    private ActivityController<RewardAdActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so the screen is showing
        // when launch returns.
        ActivityController<RewardAdActivity> controller = Robolectric.buildActivity(RewardAdActivity.class, intent).setup();
        activity = controller.get();
        return controller;
    }

    /**
     * Calling the prepared listener with a fresh MediaPlayer stands for the video becoming ready,
     * which is where playback and the countdown start in these tests.
     */
    private ShadowVideoView prepare() {
        ShadowVideoView player = shadowOf(activity.videoView);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        return player;
    }

    /**
     * Advances the main looper's fake clock and runs messages due within that time; play(0) runs
     * only what is due now.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the tracking server has been asked for each URL; requests run in parallel. */
    private void awaitTracked(String... urls) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, then fails with the URIs seen so far
        // in the message.
        for (int i = 0; i < 200 && !tracked.containsAll(List.of(urls)); i++) {
            Thread.sleep(50);
        }
        assertTrue("tracked " + tracked, tracked.containsAll(List.of(urls)));
    }

    @Test
    public void playsCountsDownRewardsOnceEndsOnTheEndCardAndCloses() throws Exception {
        // Reward duration 5 against the sample ad's 10000 ms.
        launch(SampleAd.intent(RuntimeEnvironment.getApplication(), video, 5));
        ShadowVideoView player = prepare();
        assertEquals("file://" + video.getPath(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(List.of("show"), listener.heard);

        play(2000);
        // After 2000 ms of the 10 s ad the countdown reads 10 - 2 = 8s.
        assertEquals("8s", text(R.id.klevin_tv_countdown));
        // The sound icon must lie to the right of the countdown: its left edge is not before the
        // countdown's right edge.
        assertTrue(activity.findViewById(R.id.klevin_iv_sound).getLeft()
                >= activity.findViewById(R.id.klevin_tv_countdown).getRight());
        play(3000);
        // At 2 + 3 = 5 s the reward duration is reached, so the reward arrives and the tip text
        // changes.
        assertEquals(List.of("show", "reward"), listener.heard);
        assertEquals("奖励已发放", text(R.id.klevin_tv_tip));
        play(5000);
        // At 10 s the reward has still been given only once.
        assertEquals(List.of("show", "reward"), listener.heard);
        // Waits up to 100 × 50 ms for coverBitmap, running the main looper between sleeps so
        // anything posted to it can run.
        for (int i = 0; i < 100 && activity.coverBitmap == null; i++) {
            Thread.sleep(50);
            play(0);
        }

        // Completion is reported with a null player.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.klevin_reward_endcard_root).getVisibility());
        assertEquals("Sample Game", text(R.id.klevin_reward_endcard_appname));
        assertEquals("A sample app", text(R.id.klevin_reward_endcard_appdesc));
        assertEquals("Get it", text(R.id.klevin_reward_endcard_download_btn));
        ImageView icon = activity.findViewById(R.id.klevin_reward_endcard_appicon);
        assertNotNull(activity.coverBitmap);
        // assertSame: the end card icon shows the very bitmap object held as coverBitmap.
        assertSame(activity.coverBitmap, ((BitmapDrawable) icon.getDrawable()).getBitmap());

        activity.findViewById(R.id.klevin_ad_iv_close).performClick();
        // Closing from the end card adds complete, skip and closed, in that order, after show and
        // reward.
        assertEquals(List.of("show", "reward", "complete", "skip", "closed"), listener.heard);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingBeforeTheRewardAsksAndGivingUpClosesWithoutReward() {
        // With a reward duration of 0 no reward has come by 7 s here, and the next test gets it
        // only after 10 s in total.
        launch(SampleAd.intent(RuntimeEnvironment.getApplication(), video, 0));
        prepare();
        play(7000);
        View close = activity.findViewById(R.id.klevin_ad_iv_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        // The dialog's give-up button, found by its label.
        clickDialogButton("放弃奖励退出");

        // No reward: skip then closed follow show.
        assertEquals(List.of("show", "skip", "closed"), listener.heard);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continuingInTheExitDialogPlaysOnToTheReward() {
        launch(SampleAd.intent(RuntimeEnvironment.getApplication(), video, 0));
        ShadowVideoView player = prepare();
        play(7000);
        activity.findViewById(R.id.klevin_ad_iv_close).performClick();

        clickDialogButton("继续观看");
        play(3000);

        // The dialog is gone, playback has started again, and the reward arrives at 7 + 3 = 10 s.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(List.of("show", "reward"), listener.heard);
        assertFalse(activity.isFinishing());
    }

    /**
     * Clicks the first view in the latest dialog whose text matches label; get(0) throws when none
     * matches, failing the test.
     */
    private static void clickDialogButton(String label) {
        ArrayList<View> buttons = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    @Test
    public void soundButtonMutesAndUnmutes() {
        // autoMute starts playback silenced; the test keeps its own MediaPlayer so the shadow can
        // read the volume set on it.
        launch(SampleAd.intent(RuntimeEnvironment.getApplication(), video, 0).putExtra("autoMute", true));
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(mediaPlayer);
        ImageView sound = activity.findViewById(R.id.klevin_iv_sound);
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        assertEquals(R.mipmap.klevin_mute, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // Each click toggles the volume between 1 and 0 and the icon between klevin_filling and
        // klevin_mute.
        sound.performClick();
        assertEquals(1f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        assertEquals(R.mipmap.klevin_filling, shadowOf(sound.getDrawable()).getCreatedFromResId());

        sound.performClick();
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        assertEquals(R.mipmap.klevin_mute, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void localPlayErrorReportsVideoPlayErrorAndCloses() {
        launch(SampleAd.intent(RuntimeEnvironment.getApplication(), video, 0));

        // The error comes before any prepare and without a videoUrl, so there is no show, only the
        // error code, then closed.
        shadowOf(activity.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        assertEquals(List.of("error " + AdErrorCode.AD_VIDEO_PLAY_ERROR.code, "closed"), listener.heard);
        assertTrue(activity.isFinishing());
    }

    /**
     * Deleting the file first makes the activity play the videoUrl stream.
     */
    @Test
    public void onlineErrorRetriesFromTheLocalFileOnceItIsThere() throws Exception {
        assertTrue(video.delete());
        launch(SampleAd.intent(RuntimeEnvironment.getApplication(), video, 0)
                .putExtra("videoUrl", "https://video.invalid/sample.mp4"));
        ShadowVideoView player = shadowOf(activity.videoView);
        assertEquals("https://video.invalid/sample.mp4", player.getVideoURIString());

        // While the local file is missing, an error keeps the stream and does not close the
        // screen.
        player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("https://video.invalid/sample.mp4", player.getVideoURIString());
        assertFalse(activity.isFinishing());

        video = SampleAd.videoFile(RuntimeEnvironment.getApplication());
        // Once the file exists again, the next error switches to its file URI and starts it;
        // prepared was never called, so the listener heard nothing.
        player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("file://" + video.getPath(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(listener.heard.isEmpty());
    }

    @Test
    public void streamMovesToTheLocalFileOnceItIsDownloaded() throws Exception {
        assertTrue(video.delete());
        launch(SampleAd.intent(RuntimeEnvironment.getApplication(), video, 0)
                .putExtra("videoUrl", "https://video.invalid/sample.mp4"));
        ShadowVideoView player = prepare();
        video = SampleAd.videoFile(RuntimeEnvironment.getApplication());

        // Waits up to 60 × 50 ms for isLocalPlaying, running the looper between sleeps.
        for (int i = 0; i < 60 && !activity.isLocalPlaying; i++) {
            Thread.sleep(50);
            play(0);
        }

        assertEquals("file://" + video.getPath(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void appCardClickWhileTheVideoPlaysIsReportedAndOpensTheDownload() throws Exception {
        launch(SampleAd.intent(RuntimeEnvironment.getApplication(), video, 0));
        ViewGroup root = activity.findViewById(R.id.klevin_rl_reward_ad_root);
        // The app card is the root's last child; its text is title, newline, description.
        TextView card = (TextView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("Sample Game\nA sample app", card.getText().toString());

        card.performClick();

        // Clicking before prepare gives only click, with no show.
        assertEquals(List.of("click"), listener.heard);
        awaitTracked("/click?e=ad_click");
        assertEquals("https://download.invalid/app.apk",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void endCardClickReachesListenerTrackingAndOpensTheDownload() throws Exception {
        launch(SampleAd.intent(RuntimeEnvironment.getApplication(), video, 0));
        prepare();
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        // The three URIs are the sample imp and play templates as the activity fills them; the
        // test waits for all, in any order.
        awaitTracked("/imp?e=ad_imp&t=5", "/play?e=ad_apk_play_complete", "/imp?e=endcard_imp&t=5");

        activity.findViewById(R.id.klevin_reward_endcard_download_btn).performClick();

        // The end card click follows show and complete in the listener's list.
        assertEquals(List.of("show", "complete", "click"), listener.heard);
        awaitTracked("/click?e=endcard_click");
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://download.invalid/app.apk", download.getDataString());
    }

    @Test
    public void pauseAndScreenOffStopVideoAndCountdownAndResumeGoesOn() {
        ActivityController<RewardAdActivity> controller = launch(SampleAd.intent(RuntimeEnvironment.getApplication(), video, 0));
        ShadowVideoView player = prepare();
        play(3000);
        activity.videoView.seekTo(3000);
        play(1000);
        // After 4 s of looper time the countdown reads 10 - 4 = 6s.
        assertEquals("6s", text(R.id.klevin_tv_countdown));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        play(5000);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        // With the screen off, the video is paused and the countdown stays at 6s through 5 s of
        // looper time.
        assertEquals("6s", text(R.id.klevin_tv_countdown));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        play(1000);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Screen on restarts playback and the countdown goes on: 5s one second later.
        assertEquals("5s", text(R.id.klevin_tv_countdown));

        controller.pause();
        play(2000);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        // A lifecycle pause freezes video and countdown like screen off; resume restarts the video
        // without new listener events.
        assertEquals("5s", text(R.id.klevin_tv_countdown));
        controller.resume();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(List.of("show"), listener.heard);
    }
}
