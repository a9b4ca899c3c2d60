/*
 * Hands every playback error, whatever its what and extra codes, to the activity's onVideoError.
 */
package com.tencent.klevin.ads.view;

import android.media.MediaPlayer;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    private final RewardAdActivity activity;

    VideoErrorListener(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        activity.onVideoError();
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        return true;
    }
}
