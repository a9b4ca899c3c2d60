package com.tencent.klevin.ads.view;

import android.content.DialogInterface;

/** Plays on: the video keeps running behind the exit dialog, so closing the dialog is enough. */
final class ContinueWatchingListener implements DialogInterface.OnClickListener {
    ContinueWatchingListener(RewardAdActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
