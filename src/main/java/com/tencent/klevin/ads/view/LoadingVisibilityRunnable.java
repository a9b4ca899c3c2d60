/*
 * A Runnable that sets the loading bar VISIBLE or GONE, the choice being fixed when it is built,
 * so the change can run on the main thread.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

final class LoadingVisibilityRunnable implements Runnable {
    private final RewardAdActivity activity;
    private final boolean visible;

    LoadingVisibilityRunnable(RewardAdActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
