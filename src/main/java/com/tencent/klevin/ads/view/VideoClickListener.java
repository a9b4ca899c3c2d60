package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.utils.AdClickHandler;

/** A click on the playing video opens the ad's download URL and is reported as an ad click. */
final class VideoClickListener implements View.OnClickListener {
    private final RewardAdActivity activity;

    VideoClickListener(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AdClickHandler.handleClick(activity, activity.adBean.getDownload_url(), activity.adBean,
                activity.endCardClickCallback);
    }
}
