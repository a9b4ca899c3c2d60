package com.tencent.klevin.ads.view;

import android.media.MediaPlayer;

/** Sets the sound, hides the loading bar and starts the stream check; the first start is the ad's show. */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    private final RewardAdActivity activity;
    private boolean shown;

    VideoPreparedListener(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.setMediaVolume(activity.autoMuteState, mp);
        RewardAdActivity.updateLoadingState(activity, false);
        activity.startTimer();
        if (!shown) {
            shown = true;
            activity.onAdShow();
        }
    }
}
