package com.tencent.klevin.ads.view;

import android.media.MediaPlayer;

/** The video has ended: it stays on its last frame and the end card shows. */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private final RewardAdActivity activity;

    VideoCompletionListener(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.isPausedByUser = true;
        activity.savedSeekPosition = activity.videoView.getCurrentPosition();
        activity.cancelTimer();
        activity.onVideoComplete();
        activity.showEndCard();
    }
}
