package com.tencent.klevin.ads.view;

import android.net.Uri;
import android.widget.VideoView;

/** Goes on with the video from the downloaded local file, where the stream had got to. */
final class LocalPlaybackRunnable implements Runnable {
    private final RewardAdActivity activity;

    LocalPlaybackRunnable(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VideoView videoView = activity.videoView;
        if (videoView == null) {
            return;
        }
        activity.isLocalPlaying = true;
        activity.isOnlinePlay = false;
        activity.cancelTimer();
        int position = videoView.getCurrentPosition();
        videoView.setVideoURI(Uri.parse("file://" + activity.videoPath));
        videoView.seekTo(position);
        videoView.start();
    }
}
