/*
 * Draws the control overlay for an interstitial video: a countdown with a skip label, a volume
 * toggle, and the ad's title, summary, button text, DSP name and icon. The owning
 * InterstitialVideoView creates it and calls initView, which inflates the overlay and registers
 * this controller as the view's VideoListener. bindAdInfo must follow before playback ends,
 * because onVideoFinished reads mAdInfo. Video events are passed on to the InterstitialListener.
 * Completion, end and a permitted skip all go through onVideoFinished, which reports the end,
 * switches the view to its end page and, for click-to-end ads, also reports an ad click.
 */
package com.miui.zeus.mimo.sdk.video.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.tracker.AdTracker;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsEvent;
import com.miui.zeus.mimo.sdk.utils.network.DisplayUtils;
import com.miui.zeus.mimo.sdk.video.BaseVideoView;

public class InterstitialMediaController implements View.OnClickListener, BaseVideoView.VideoListener {
    private Context mContext;
    private View mControlView;
    private InterstitialVideoView mVideoView;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSummary;
    private TextView mButton;
    private TextView mDspName;
    private ImageView mVolumeButton;
    private TextView mCountDownText;
    private InterstitialVideoView.InterstitialListener mListener;
    private AdInfo mAdInfo;
    /**
     * Last reported playback position in ms; reset on start and checked by the skip click.
     */
    private long mCurrentTime;
    private AdTracker<AdInfo> mTracker;

    public InterstitialMediaController(Context context, InterstitialVideoView videoView) {
        mContext = context;
        mVideoView = videoView;
        // In this class the tracker only records the skip event.
        mTracker = new AdTracker<>(context, "mimosdk_adfeedback");
    }

    /**
     * Order matters: the listener hears about the end before showEndPage stops playback and
     * removes these controls.
     */
    private void onVideoFinished() {
        if (mListener != null) {
            mListener.onVideoEnd();
        }
        mVideoView.showEndPage();
        if (mAdInfo.isClickToEnd() && mListener != null) {
            mListener.onAdClick();
        }
    }

    public void initView(ViewGroup container) {
        // Runs once; later calls do nothing while mControlView is set.
        if (mControlView == null) {
            // With a non-null root, the inflated layout is attached to the container and the
            // container is returned, so mControlView is the container itself.
            mControlView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayout("mimo_interstitial_media_controller_horizontal"), container);
            mCountDownText = mControlView.findViewById(ResourceUtils.getId("mimo_interstitial_tv_count_down"));
            mVolumeButton = mControlView.findViewById(ResourceUtils.getId("mimo_interstitial_iv_volume_button"));
            mTitle = mControlView.findViewById(ResourceUtils.getId("mimo_interstitial_title"));
            mSummary = mControlView.findViewById(ResourceUtils.getId("mimo_interstitial_summary"));
            mDspName = mControlView.findViewById(ResourceUtils.getId("mimo_interstitial_dsp"));
            mButton = mControlView.findViewById(ResourceUtils.getId("mimo_interstitial_download_btn"));
            mIcon = mControlView.findViewById(ResourceUtils.getId("mimo_interstitial_icon"));

            mVolumeButton.setOnClickListener(this);
            mVideoView.setOnVideoAdListener(this);
            mCountDownText.setOnClickListener(this);
        }
    }

    public void bindAdInfo(AdInfo adInfo) {
        mAdInfo = adInfo;
        mTitle.setText(mAdInfo.getName());
        mSummary.setText(mAdInfo.getSummary());
        mButton.setText(mAdInfo.getButtonText());
        mDspName.setText(mAdInfo.getDspName());
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves
        // the icon view empty.
        Bitmap iconBitmap = BitmapFactory.decodeFile(mAdInfo.getIconPath(), DisplayUtils.getBitmapOptions());
        mIcon.setImageBitmap(iconBitmap);
    }

    public void setListener(InterstitialVideoView.InterstitialListener listener) {
        mListener = listener;
    }

    /**
     * A selected volume button means sound on.
     */
    public void applyMute(boolean isMute) {
        mVideoView.setMute(isMute);
        mVolumeButton.setSelected(!isMute);
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void onVideoComplete() {
        onVideoFinished();
    }

    @Override
    public void onVideoStart() {
        // Restarting playback resets the position, so an earlier run cannot allow an immediate
        // skip.
        mCurrentTime = 0;
        if (mListener != null) {
            mListener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        if (mListener != null) {
            mListener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        if (mListener != null) {
            mListener.onVideoResume();
        }
    }

    @Override
    public void onVideoEnd() {
        onVideoFinished();
    }

    @Override
    public void updateProgress(int currentPosition, int duration) {
        mCurrentTime = currentPosition;
        // Remaining time is clamped at 0 and rounded to seconds: a duration of 15000 at position
        // 6200 leaves 8800 ms, shown as 9, followed by the skip suffix because at least 5000 ms
        // have played.
        double countDown = Math.max(duration - currentPosition, 0);
        String countDownLabel = String.valueOf(Math.round(countDown / 1000.0));
        if (currentPosition >= 5000) {
            countDownLabel += " | 跳过";
        }
        mCountDownText.setText(countDownLabel);
    }

    @Override
    public void onMuteRequest(boolean isMute) {
        applyMute(isMute);
    }

    @Override
    public void hideVolumeButton() {
        if (mVolumeButton != null) {
            mVolumeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId("mimo_interstitial_iv_volume_button")) {
            // Toggles from the video view's current mMuted value.
            applyMute(!mVideoView.mMuted);
        } else if (id == ResourceUtils.getId("mimo_interstitial_tv_count_down")) {
            // Skip works only after more than 5000 ms have played; earlier taps on the countdown
            // do nothing. The skip is tracked after onVideoFinished has switched to the end page.
            if (mCurrentTime > 5000) {
                onVideoFinished();
                mTracker.track(AnalyticsEvent.SKIP, mAdInfo);
            }
        }
    }
}
