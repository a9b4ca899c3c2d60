/*
 * Forwards a click on the sound button to toggleVolume with the activity's current autoMuteState
 * and a null MediaPlayer argument.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

final class SoundClickListener implements View.OnClickListener {
    private final RewardAdActivity activity;

    SoundClickListener(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleVolume(activity.autoMuteState, null);
    }
}
