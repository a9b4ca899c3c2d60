package com.tencent.klevin.ads.view;

import android.os.CountDownTimer;
import android.view.View;

import com.tencent.klevin.utils.TrackReporter;

/**
 * Counts the video down. Each mark is the number of video seconds left at which it is reached:
 * the three quartiles go to tracking, and the close button shows from the skip mark on. The
 * reward is sent once rewardDuration seconds have played, or at the latest when the count ends.
 */
final class RewardCountDownTimer extends CountDownTimer {
    private final RewardAdActivity activity;
    private final int firstQuartile;
    private final int midpoint;
    private final int thirdQuartile;
    private final int skipTime;

    RewardCountDownTimer(RewardAdActivity activity, long millisInFuture, long countDownInterval,
                         int firstQuartile, int midpoint, int thirdQuartile, int skipTime) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.firstQuartile = firstQuartile;
        this.midpoint = midpoint;
        this.thirdQuartile = thirdQuartile;
        this.skipTime = skipTime;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int secondsLeft = (int) ((millisUntilFinished + 999) / 1000);
        if (activity.videoView != null) {
            activity.currentPosition = activity.videoView.getCurrentPosition();
        }
        activity.countdownText.setText(secondsLeft + "s");
        trackMark(secondsLeft, firstQuartile, "ad_apk_play_first_quartile");
        trackMark(secondsLeft, midpoint, "ad_apk_play_midpoint");
        trackMark(secondsLeft, thirdQuartile, "ad_apk_play_third_quartile");
        if (secondsLeft <= skipTime) {
            activity.closeButton.setVisibility(View.VISIBLE);
        }
        activity.remainingSeconds = activity.rewardDuration - ((int) (activity.duration / 1000) - secondsLeft);
        if (activity.remainingSeconds <= 0) {
            sendReward();
        }
    }

    @Override
    public void onFinish() {
        activity.countdownText.setText("0s");
        activity.closeButton.setVisibility(View.VISIBLE);
        activity.remainingSeconds = 0;
        sendReward();
    }

    private void trackMark(int secondsLeft, int mark, String event) {
        if (secondsLeft == mark) {
            TrackReporter.getInstance().trackEvent(activity.adBean.getPlay_track_urls(), event, "{PLAY_EVENT_TYPE}");
        }
    }

    private void sendReward() {
        if (!activity.isRewardSent) {
            activity.isRewardSent = true;
            activity.onRewardReached();
        }
    }
}
