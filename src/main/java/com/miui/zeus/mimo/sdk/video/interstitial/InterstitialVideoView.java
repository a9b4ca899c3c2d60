/*
 * Hosts an interstitial video ad in three layers from its layout: the video surface with a
 * placeholder image, a container for the InterstitialMediaController overlay, and a container for
 * the end page shown after playback. initViews inflates the layout and creates the controller;
 * setAdInfo then fills the controller and inflates the end page from the ad's template.
 * showEndPage, called by the controller when playback finishes or is skipped, stops the video and
 * replaces the controls with the end page. The end page's close image hides this view and reports
 * onClose, and a tap on the end page container reports onAdClick to the same InterstitialListener
 * the controller uses.
 */
package com.miui.zeus.mimo.sdk.video.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.TemplateUtils;
import com.miui.zeus.mimo.sdk.utils.network.DisplayUtils;
import com.miui.zeus.mimo.sdk.video.BaseVideoView;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;

public class InterstitialVideoView extends BaseVideoView implements View.OnClickListener {
    private InterstitialMediaController mMediaController;
    private FrameLayout mEndPageContainer;
    private FrameLayout mControlContainer;
    private TextureVideoView mVideoView;
    private ImageView mPlaceHolder;
    private InterstitialListener mListener;
    private AdInfo mAdInfo;
    private View mEndPageView;

    public InterstitialVideoView(Context context) {
        super(context);
    }

    public InterstitialVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs mAdInfo set and mEndPageContainer found, so it runs only from setAdInfo after
     * initViews. The layout comes from TemplateUtils for the ad's template, and both bitmaps are
     * decoded with one shared options object. decodeFile returns null for an unreadable path,
     * which leaves that image view empty.
     */
    private void bindEndPage() {
        int endPageLayout = TemplateUtils.getLayoutId(mAdInfo.getTemplate());
        String videoImagePath = mAdInfo.getImagePath();
        String iconPath = mAdInfo.getIconPath();
        BitmapFactory.Options options = DisplayUtils.getBitmapOptions();
        Bitmap videoBitmap = BitmapFactory.decodeFile(videoImagePath, options);
        Bitmap iconBitmap = BitmapFactory.decodeFile(iconPath, options);

        // attachToRoot is true, so the end page is added to the container and the container itself
        // is returned; the lookups below search inside it.
        mEndPageView = LayoutInflater.from(getContext()).inflate(endPageLayout, mEndPageContainer, true);
        View closeView = mEndPageView.findViewById(ResourceUtils.getId("mimo_interstitial_close_img"));
        closeView.setOnClickListener(this);
        ImageView videoImageView = mEndPageView.findViewById(ResourceUtils.getId("mimo_interstitial_ad_main_pic"));
        videoImageView.setImageBitmap(videoBitmap);
        ImageView iconView = mEndPageView.findViewById(ResourceUtils.getId("mimo_interstitial_icon"));
        iconView.setImageBitmap(iconBitmap);
        TextView titleView = mEndPageView.findViewById(ResourceUtils.getId("mimo_interstitial_title"));
        titleView.setText(mAdInfo.getName());
        TextView summaryView = mEndPageView.findViewById(ResourceUtils.getId("mimo_interstitial_summary"));
        summaryView.setText(mAdInfo.getSummary());
        TextView buttonView = mEndPageView.findViewById(ResourceUtils.getId("mimo_interstitial_button"));
        buttonView.setText(mAdInfo.getButtonText());
        TextView dspView = mEndPageView.findViewById(ResourceUtils.getId("mimo_interstitial_dsp"));
        dspView.setText(mAdInfo.getDspName());

        // A tap anywhere on the container reports an ad click through onClick; the close image has
        // its own listener, so a tap on it closes instead.
        mEndPageContainer.setOnClickListener(this);
    }

    /**
     * The controller inflates its views into mControlContainer, so this must run after that
     * container is found.
     */
    private void initMediaController() {
        mMediaController = new InterstitialMediaController(getContext(), this);
        mMediaController.initView(mControlContainer);
    }

    @Override
    public void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayout("mimo_interstitial_view_video_ad"), this);
        mVideoView = view.findViewById(ResourceUtils.getId("mimo_interstitial_view_video"));
        mPlaceHolder = view.findViewById(ResourceUtils.getId("mimo_interstitial_view_background_image"));
        mControlContainer = view.findViewById(ResourceUtils.getId("mimo_interstitial_media_container"));
        mEndPageContainer = view.findViewById(ResourceUtils.getId("mimo_intersitital_end_page_container"));
        initMediaController();
    }

    /**
     * The listener is kept here for the close and ad-click events this view handles, and it is
     * passed to the controller only if the controller already exists.
     */
    public void setInterstitialMediaController(InterstitialListener interstitialListener) {
        mListener = interstitialListener;
        if(mMediaController != null) {
            mMediaController.setListener(interstitialListener);
        }
    }

    public void showEndPage() {
        // Stops playback, then clears the controls so the countdown and volume button no longer
        // show over the end page.
        stop();
        mControlContainer.setVisibility(GONE);
        mControlContainer.removeAllViews();
        mEndPageContainer.setVisibility(VISIBLE);
    }

    @Override
    public TextureVideoView getTextureVideoView() {
        return mVideoView;
    }

    @Override
    public ImageView getBackgroundImageView() {
        return mPlaceHolder;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId("mimo_interstitial_close_img")) {
            // Hides this whole view; it is not removed from its parent here.
            setVisibility(GONE);
            if (mListener != null) {
                mListener.onClose();
            }
        } else if (id == ResourceUtils.getId("mimo_intersitital_end_page_container")) {
            if (mListener != null) {
                mListener.onAdClick();
            }
        }
    }

    @Override
    public void onVolumeChanged(boolean isMute) {
        if (mMediaController != null) {
            // Volume changes from the base view go through the controller, so the volume button
            // stays in step with the sound.
            mMediaController.applyMute(isMute);
        }
    }

    @Override
    public void setAdInfo(AdInfo detail) {
        // The base setAdInfo runs first, then the controller and the end page. mMediaController
        // must already exist, so this depends on initViews having run.
        super.setAdInfo(detail);
        mAdInfo = detail;
        mMediaController.bindAdInfo(detail);
        bindEndPage();
    }

    /**
     * Callbacks for playback, close and ad click, shared by this view and its controller.
     */
    public interface InterstitialListener {
        void onVideoStart();
        void onVideoPause();
        void onVideoResume();
        void onVideoEnd();
        void onClose();
        void onAdClick();
    }
}
