/*
 * Forwards a click on the whole end card to the activity's onEndCardClick;
 * EndCardButtonClickListener inherits this for the download button.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

/** A click on the whole end card. */
class EndCardClickListener implements View.OnClickListener {
    private final RewardAdActivity activity;

    EndCardClickListener(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onEndCardClick();
    }
}
