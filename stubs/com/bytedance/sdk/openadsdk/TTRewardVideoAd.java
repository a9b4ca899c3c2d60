// Stand-in for the TT ad SDK, an ad service that is not rebuilt here: a reward video shows as a
// dialog and counts as watched once VIDEO_LENGTH_MS has passed; closing the dialog ends it, and
// closing it earlier is a skip.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class TTRewardVideoAd {
    public static final long VIDEO_LENGTH_MS = 3000;

    private final AdSlot mAdSlot;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener mListener;
    private boolean mWatched;

    TTRewardVideoAd(AdSlot adSlot) {
        mAdSlot = adSlot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final Runnable watched = () -> {
            mWatched = true;
            mListener.onVideoComplete();
            mListener.onRewardVerify(true, mAdSlot.getRewardAmount(), "reward");
        };
        TextView video = new TextView(activity);
        video.setText("Reward video " + mAdSlot.getCodeId());
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(video);
        dialog.setOnDismissListener(d -> {
            mHandler.removeCallbacks(watched);
            if (!mWatched) {
                mListener.onSkippedVideo();
            }
            mListener.onAdClose();
        });
        dialog.show();
        mHandler.post(() -> mListener.onAdShow());
        mHandler.postDelayed(watched, VIDEO_LENGTH_MS);
    }
}
