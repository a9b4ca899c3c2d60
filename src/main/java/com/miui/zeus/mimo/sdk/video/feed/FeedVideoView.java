/*
 * Shows one feed video ad: it inflates its own layout, restyles the button, title, background and
 * margins from the ad's video template, and starts or pauses playback as the view scrolls in and
 * out of sight. Attaching registers a scroll listener and posts a first playback attempt, and
 * detaching pauses, clears mStarted and unregisters the listener. Pause events stamp mPausedTime,
 * which restartIfStale reads to rewind a video left paused longer than
 * Constants.RESTART_INTERVAL_MILLIS. Playback events reach an optional InteractionListener, and
 * resume is forwarded only after a start has been seen. configure must run after initViews, since
 * applyTemplate uses the views that initViews finds.
 */
package com.miui.zeus.mimo.sdk.video.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.utils.Constants;
import com.miui.zeus.mimo.sdk.utils.Log2;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.ViewUtils;
import com.miui.zeus.mimo.sdk.utils.network.DisplayUtils;
import com.miui.zeus.mimo.sdk.video.BaseVideoView;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;

import java.util.Locale;

public class FeedVideoView extends BaseVideoView implements ViewTreeObserver.OnScrollChangedListener, View.OnClickListener, BaseVideoView.VideoListener {
    private static final String TAG = "FeedVideoView";
    /**
     * Visibility fraction passed to ViewUtils.isViewVisible on every scroll; below it, playback
     * pauses.
     */
    public static final float MIN_VISIBLE_RATIO = 0.51f;

    private ImageView mBackgroundImageView;
    private TextureVideoView mVideoView;
    private TextView mProgressTv;
    private ProgressBar mProgressBar;
    private View mErLayout;
    private TextView mTitleTv;
    private TextView mActionBtn;
    private ImageView volumeButton;
    private ImageView closeButton;
    /**
     * Set by onVideoStart and cleared on detach, so within one attachment a listener gets no
     * resume before a start.
     */
    private boolean mStarted = false;
    /**
     * Wall-clock time of the last pause. It stays 0 until the first pause, so the first
     * restartIfStale measures the whole epoch time and rewinds a video that is not playing for any
     * shorter interval.
     */
    private long mPausedTime;
    private InteractionListener mInteractionListener;

    public FeedVideoView(Context context) {
        this(context, null);
    }

    public FeedVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static hook for the Runnable posted from onAttachedToWindow; it only delegates to
     * restartIfStale.
     */
    public static void resetPlayback(FeedVideoView feedVideoView) {
        feedVideoView.restartIfStale();
    }

    /**
     * A null template number read through intValue or floatValue, or a colour string that
     * Color.parseColor rejects, throws out of this method. configure catches it, so styling stops
     * part way and setAdInfo is skipped.
     */
    private void applyTemplate(AdInfo adInfo) {
        // This only hides the video surface; the rest of the template is still applied.
        if (!adInfo.isVideoAvailable()) {
            mVideoView.setVisibility(GONE);
        }

        // Without a template the inflated layout keeps its default look.
        AdInfo.VideoTemplate videoTemplate = adInfo.getVideoTemplate();
        if (videoTemplate == null) {
            Log2.e(TAG, "videoTemplate is null");
            return;
        }

        // A value of 0 hides the button; any other value styles and shows the text.
        if (videoTemplate.downloadBtnVisibility.intValue() == 0) {
            mActionBtn.setVisibility(GONE);
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // 10 dp corner radius, converted to pixels for the current display.
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(getContext(), 10));

            String bgColor = videoTemplate.downloadBtnBgColor;
            if (!TextUtils.isEmpty(bgColor)) {
                gradientDrawable.setColor(Color.parseColor(bgColor));
            }
            mActionBtn.setBackground(gradientDrawable);
            String textColor = videoTemplate.downloadBtnTextColor;
            if (!TextUtils.isEmpty(textColor)) {
                mActionBtn.setTextColor(Color.parseColor(textColor));
            }
            mActionBtn.setText(adInfo.getButtonText());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mActionBtn.getLayoutParams();
            // Template margins go straight to setMargins, so they are taken as pixels, not dp.
            layoutParams.setMargins(videoTemplate.downloadBtnMarginLeft.intValue(), videoTemplate.downloadBtnMarginTop.intValue(),
                    videoTemplate.downloadBtnMarginRight.intValue(), videoTemplate.downloadBtnMarginBottom.intValue());
            mActionBtn.setLayoutParams(layoutParams);
        }

        // The close button is hidden only for 0; otherwise its layout visibility stays as it is.
        if (videoTemplate.closeBtnVisibility.intValue() == 0) {
            closeButton.setVisibility(GONE);
        }

        String bgColor = videoTemplate.bgColor;
        if (!TextUtils.isEmpty(bgColor)) {
            mErLayout.setBackgroundColor(Color.parseColor(bgColor));
        }

        String textColor = videoTemplate.titleTextColor;
        if (!TextUtils.isEmpty(textColor)) {
            mTitleTv.setTextColor(Color.parseColor(textColor));
        }
        // TextView.setTextSize(float) takes scaled-pixel units.
        mTitleTv.setTextSize(videoTemplate.titleTextSize.floatValue());
        mTitleTv.setText(adInfo.getTitle());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
        layoutParams.setMargins(videoTemplate.titleMarginLeft.intValue(), videoTemplate.titleMarginTop.intValue(),
                videoTemplate.titleMarginRight.intValue(), videoTemplate.titleMarginBottom.intValue());
        mTitleTv.setLayoutParams(layoutParams);

        // The video margins are applied to the background image view; the video surface is not
        // moved here.
        layoutParams = (RelativeLayout.LayoutParams) mBackgroundImageView.getLayoutParams();
        layoutParams.setMargins(videoTemplate.videoMarginLeft.intValue(), videoTemplate.videoMarginTop.intValue(),
                videoTemplate.videoMarginRight.intValue(), videoTemplate.videoMarginBottom.intValue());
        mBackgroundImageView.setLayoutParams(layoutParams);
    }

    /**
     * Rewinds only when the video is not playing and the last pause is older than the restart
     * interval; a video paused briefly resumes where it stopped. play() runs in every case, so
     * this is also the start path on attach and when the view scrolls back into sight.
     */
    private void restartIfStale() {
        if (!mVideoView.isPlaying() && System.currentTimeMillis() - mPausedTime > Constants.RESTART_INTERVAL_MILLIS) {
            mVideoView.seekTo(0);
        }
        play();
    }

    /**
     * A selected volume button means sound on, so its state is the inverse of isMute.
     */
    private void setVideoMute(boolean isMute) {
        setMute(isMute);
        volumeButton.setSelected(!isMute);
    }

    @Override
    public void initViews(Context context) {
        // Inflating with this view as root attaches the layout to it, so the lookups below search
        // this view's own children.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayout("mimo_feed_video_ad"), this);
        mErLayout = view.findViewById(ResourceUtils.getId("mimo_feed_erlayout"));
        mVideoView = view.findViewById(ResourceUtils.getId("mimo_feed_view_video"));
        mBackgroundImageView = view.findViewById(ResourceUtils.getId("mimo_feed_view_background_image"));
        mProgressBar = view.findViewById(ResourceUtils.getId("mimo_feed_progressbar"));
        mProgressTv = view.findViewById(ResourceUtils.getId("mimo_feed_timer"));
        volumeButton = view.findViewById(ResourceUtils.getId("mimo_feed_volume_button"));
        closeButton = view.findViewById(ResourceUtils.getId("mimo_feed_iv_close"));
        mActionBtn = view.findViewById(ResourceUtils.getId("mimo_feed_download_btn"));
        mTitleTv = view.findViewById(ResourceUtils.getId("mimo_feed_title"));
        // The feed video repeats instead of stopping at its end.
        mVideoView.setLooping(true);
        // This view registers itself as its own VideoListener, so base playback events arrive at
        // the callbacks below.
        setOnVideoAdListener(this);
        volumeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Template styling runs before setAdInfo. A failure in either is logged and swallowed, which
     * leaves the view partly configured instead of crashing the host.
     */
    public void configure(AdInfo detail) {
        try {
            applyTemplate(detail);
            setAdInfo(detail);
        } catch (Exception ex) {
            Log2.e(TAG, "configByAdInfo e:", ex);
        }
    }

    @Override
    public TextureVideoView getTextureVideoView() {
        return mVideoView;
    }

    @Override
    public ImageView getBackgroundImageView() {
        return mBackgroundImageView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every scroll anywhere in the window's view tree now calls onScrollChanged, whichever
        // view scrolled.
        getViewTreeObserver().addOnScrollChangedListener(this);
        // Runs on a later main-thread message, after the attach has finished, not inside the
        // attach callback.
        post(new Runnable() {
            @Override
            public void run() {
                FeedVideoView.resetPlayback(FeedVideoView.this);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
        // With mStarted cleared, resume events after a reattach are not forwarded until playback
        // starts again.
        mStarted = false;
        // Removed so that scrolling elsewhere no longer drives a view that is off screen.
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResourceUtils.getId("mimo_feed_volume_button")) {
            // The icon is refreshed from mMuted after the toggle; selected means sound on.
            setMute(!mMuted);
            volumeButton.setSelected(!mMuted);
        } else if (id == ResourceUtils.getId("mimo_feed_iv_close")) {
            // Playback stops before onClose is sent. With no listener set, the click only stops
            // the video.
            stop();
            if (mInteractionListener != null) {
                mInteractionListener.onClose();
            }
        }
    }

    @Override
    public void onScrollChanged() {
        // Runs often during scrolling: play is requested on each call while the view is visible
        // enough, and pause on each call while it is not.
        if (ViewUtils.isViewVisible(this, MIN_VISIBLE_RATIO)) {
            restartIfStale();
        } else {
            pause();
        }
    }

    @Override
    public void onVolumeChanged(boolean isMute) {
        volumeButton.setSelected(!isMute);
    }

    @Override
    public void onMuteRequest(boolean isMute) {
        setVideoMute(isMute);
    }

    @Override
    public void hideVolumeButton() {

    }

    @Override
    public void updateProgress(int currentPosition, int duration) {
        // Percentage for the progress bar: 83400 ms of 120000 ms gives 69.5, truncated to 69. A
        // duration of 0 makes the float division non-finite, and the int cast then gives 0 or
        // Integer.MAX_VALUE.
        int progress = (int) (currentPosition * 100.0f / duration);
        if (mProgressTv != null) {
            // Elapsed time is rounded to whole seconds first: 83400 ms becomes 83 and is shown as
            // 01:23.
            double time = Math.round(currentPosition / 1000.0);
            // whole minutes, then the remaining seconds
            mProgressTv.setText(String.format(Locale.ENGLISH, "%02d", (long) (time / 60.0)) + ":" + String.format(Locale.ENGLISH, "%02d", Math.round(time % 60.0)));
        }
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    @Override
    public void onVideoStart() {
        if (mInteractionListener != null) {
            mInteractionListener.onVideoStart();
        }
        mStarted = true;
    }

    @Override
    public void onVideoPause() {
        // restartIfStale reads this to decide whether resuming should rewind.
        mPausedTime = System.currentTimeMillis();
        if (mInteractionListener != null) {
            mInteractionListener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        // Resume is forwarded only after onVideoStart has been seen since the view was attached.
        if (mInteractionListener != null && mStarted) {
            mInteractionListener.onVideoResume();
        }
    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoEnd() {

    }

    @Override
    public void onClose() {

    }

    /**
     * May be null or replaced at any time; each callback checks for null before use.
     */
    public void setInteractionListener(InteractionListener interactionListener) {
        mInteractionListener = interactionListener;
    }

    /**
     * Callbacks the host receives for this view's playback and its close button.
     */
    public interface InteractionListener {
        void onVideoStart();
        void onVideoPause();
        void onVideoResume();
        void onClose();
    }
}
