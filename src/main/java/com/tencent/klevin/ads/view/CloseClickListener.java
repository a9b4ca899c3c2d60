package com.tencent.klevin.ads.view;

import android.view.View;

/** Before the reward, asks in the exit dialog; after it, skips and closes. */
final class CloseClickListener implements View.OnClickListener {
    private final RewardAdActivity activity;

    CloseClickListener(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isRewardSent) {
            activity.onSkipClicked();
        } else {
            activity.showExitDialog();
        }
    }
}
