package com.tencent.klevin.ads.view;

/** A click on the end card's download button, handled as a click on the end card. */
final class EndCardButtonClickListener extends EndCardClickListener {
    EndCardButtonClickListener(RewardAdActivity activity) {
        super(activity);
    }
}
