package com.tencent.klevin.ads.view;

import com.tencent.klevin.monitor.ScreenStateListener;

/** Screen off pauses the video and the countdown; screen on resumes them. */
final class RewardScreenStateListener implements ScreenStateListener {
    private final RewardAdActivity activity;

    RewardScreenStateListener(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScreenOn() {
        activity.resumeVideo();
    }

    @Override
    public void onScreenOff() {
        activity.pauseVideo();
    }
}
