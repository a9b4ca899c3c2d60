// Stand-in for the MTG ad SDK, an ad service that is not rebuilt here: a non-empty unit id loads,
// an empty one fails; answers come later on the main looper. A shown video is a dialog that counts
// as watched once VIDEO_LENGTH_MS has passed; closing the dialog closes the ad.
package com.mintegral.msdk.out;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

public class MTGRewardVideoHandler {
    public static final long VIDEO_LENGTH_MS = 3000;

    private final Context mContext;
    private final String mUnitId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardVideoListener mListener;
    private boolean mReady;
    private boolean mWatched;

    public MTGRewardVideoHandler(Context context, String unitId) {
        mContext = context;
        mUnitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(() -> {
            if (TextUtils.isEmpty(mUnitId)) {
                mListener.onVideoLoadFail("empty unit id");
                return;
            }
            mListener.onLoadSuccess(mUnitId);
            mReady = true;
            mListener.onVideoLoadSuccess(mUnitId);
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show(final String rewardId) {
        if (!mReady) {
            mHandler.post(() -> mListener.onShowFail("not ready"));
            return;
        }
        mReady = false;
        final Runnable watched = () -> {
            mWatched = true;
            mListener.onVideoComplete(mUnitId);
            mListener.onEndcardShow(mUnitId);
        };
        TextView video = new TextView(mContext);
        video.setText("Reward video " + mUnitId);
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(video);
        dialog.setOnDismissListener(d -> {
            mHandler.removeCallbacks(watched);
            mListener.onAdClose(mWatched, rewardId, 1f);
        });
        dialog.show();
        mHandler.post(() -> mListener.onAdShow());
        mHandler.postDelayed(watched, VIDEO_LENGTH_MS);
    }
}
