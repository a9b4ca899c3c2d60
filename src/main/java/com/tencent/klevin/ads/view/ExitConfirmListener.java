package com.tencent.klevin.ads.view;

import android.content.DialogInterface;

/** Gives up the reward: skips and closes the ad. */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final RewardAdActivity activity;

    ExitConfirmListener(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.onSkipClicked();
    }
}
