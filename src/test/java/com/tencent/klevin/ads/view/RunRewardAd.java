package com.tencent.klevin.ads.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.klevin.R;
import com.tencent.klevin.core.ad.AdCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/**
 * The README's reward ad screen: plays the part of the code that shows an ad, with a sample ad, a
 * small local video file and a tracking server on this machine, and prints the log and what the
 * listener heard. Robolectric's VideoView plays nothing, so the player's prepared and completion
 * calls are made here. Not part of the default test run: mvn -q test -Dtest=RunRewardAd
 */
@RunWith(RobolectricTestRunner.class)
public class RunRewardAd {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        HttpServer trackServer = SampleAd.trackServer(uri -> System.out.println("tracking server got " + uri));
        Application app = RuntimeEnvironment.getApplication();
        SampleAd.Listener listener = new SampleAd.Listener();
        AdCacheManager.setAd(SampleAd.ad(SampleAd.trackUrl(trackServer)), listener, null);

        RewardAdActivity activity = Robolectric.buildActivity(RewardAdActivity.class,
                SampleAd.intent(app, SampleAd.videoFile(app), 5)).setup().get();
        ShadowVideoView player = shadowOf(activity.videoView);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        player.getOnCompletionListener().onCompletion(null);
        activity.findViewById(R.id.klevin_reward_endcard_download_btn).performClick();
        activity.findViewById(R.id.klevin_ad_iv_close).performClick();
        Thread.sleep(1000);
        trackServer.stop(0);
        System.out.println("listener heard: " + listener.heard);
        System.out.println("opened: " + shadowOf(app).getNextStartedActivity().getDataString());
    }
}
