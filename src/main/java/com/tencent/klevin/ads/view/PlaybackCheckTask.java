package com.tencent.klevin.ads.view;

import android.widget.VideoView;

import com.tencent.klevin.utils.FileUtils;

/**
 * Checks a streamed video every second: the loading bar shows while it is stuck, and once the
 * local file has been downloaded playback moves to it.
 */
final class PlaybackCheckTask extends java.util.TimerTask {
    private final RewardAdActivity activity;

    PlaybackCheckTask(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VideoView videoView = activity.videoView;
        if (videoView == null) {
            return;
        }
        int position = videoView.getCurrentPosition();
        boolean stuck = videoView.isPlaying() && position == activity.lastPosition;
        activity.lastPosition = position;
        activity.pendingTicks = stuck ? activity.pendingTicks + 1 : 0;
        RewardAdActivity.updateLoadingState(activity, stuck);
        if (FileUtils.exists(activity.videoPath)) {
            activity.playLocalVideo();
        }
    }
}
