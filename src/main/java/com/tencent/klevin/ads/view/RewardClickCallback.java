package com.tencent.klevin.ads.view;

import com.tencent.klevin.utils.AdClickHandler;

/** Reports a click that AdClickHandler handled as the ad's click. */
final class RewardClickCallback implements AdClickHandler.ClickCallback {
    private final RewardAdActivity activity;

    RewardClickCallback(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClick() {
        activity.onAdClick();
    }
}
