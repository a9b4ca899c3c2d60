/*
 * Runs a full-screen rewarded video ad. onCreate reads the intent extras and the inherited ad
 * data, builds the views, then starts playback: a downloaded local file is preferred, otherwise
 * the online URL is used. A one-second countdown is started with checkpoints taken from the full
 * video length. The lifecycle callbacks pause and resume the video and the countdown around a
 * shared currentPosition. The end card, the exit dialog and the volume state are switched by small
 * helper listeners that receive this activity. Each ad event is forwarded to the listener held by
 * AdCacheManager and reported to the tracking and event reporters.
 */
package com.tencent.klevin.ads.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.klevin.R;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.widget.EndCardView;
import com.tencent.klevin.ads.widget.ExitDialog;
import com.tencent.klevin.core.ad.AdCacheManager;
import com.tencent.klevin.core.ad.AdErrorCode;
import com.tencent.klevin.data.config.AdConfig;
import com.tencent.klevin.data.report.AdEventReporter;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.monitor.ScreenStateListener;
import com.tencent.klevin.monitor.ScreenStateManager;
import com.tencent.klevin.utils.AdClickHandler;
import com.tencent.klevin.utils.ClickGuard;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.MainThreadRunner;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.utils.TaskExecutor;
import com.tencent.klevin.utils.TrackReporter;

import java.util.Arrays;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAdActivity extends BaseActivity implements RewardAd.RewardAdListener {
    /**
     * Fetched from AdCacheManager in onCreate before anything else; every callback below
     * null-checks it before forwarding, so a missing listener only drops the app notification, not
     * the reporting.
     */
    private RewardAd.RewardAdListener adListener;   // 广告监听
    private ExitDialog exitDialog;
    private FrameLayout videoContainer;   // 视频承载布局容器
    private ImageView soundButton;         // 声音控制按钮
    VideoView videoView;          // 视频播放控件
    /**
     * Defaults to 5 and is overwritten from the "adRewardTrigger" extra; here it is only written
     * into the {AD_REWARD_TRIGGER} placeholder of impression tracking.
     */
    protected int rewardTrigger = 5;
    /**
     * java.util.Timer for the online-playback check; startTimer creates at most one, and
     * cancelTimer nulls it so a later startTimer can create a fresh one.
     */
    private Timer countTimer;
    // 视频时长(毫秒)
    long duration = 3 * 1000;
    // 音量状态，1 为有声，0 为静音
    int autoMuteState = 1;
    // 视频时长倒计时
    TextView countdownText;
    // 视频时长后提示语
    TextView tipText;
    // 背景图片
    ImageView bgImage;
    // 关闭按钮
    ImageView closeButton;
    /**
     * When true, pauseVideo leaves the view alone, and resumeVideo seeks to savedSeekPosition and
     * shows the end card instead of restarting playback.
     */
    boolean isPausedByUser = false;
    boolean isRewardSent;
    // 是否开启了倒计时
    private boolean timerRunning = false;
    // 倒计时器
    private CountDownTimer countDownTimer;
    /**
     * Created in initViews; showEndCard dismisses it and sets it to null, so onResume and
     * onDestroy skip it from then on.
     */
    EndCardView endCardView;
    private RelativeLayout endCardRoot;
    private ImageView endCardIcon;
    private TextView endCardName;
    private TextView endCardDesc;
    private Button endCardButton;
    // 视频在线播放
    boolean isOnlinePlay = false;
    /**
     * playLocalVideo only posts the switch while this is false, which prevents queuing a second
     * switch to the local file.
     */
    boolean isLocalPlaying = false;
    /**
     * Wall-clock start of the first playback; the retry and success reports send the milliseconds
     * elapsed since it.
     */
    long playStartTime;
    private String localVideoUrl;
    // 视频播放进度
    int currentPosition = 0;
    int savedSeekPosition;
    Bitmap coverBitmap;
    long pendingDuration;
    int pendingTicks;
    int lastPosition;
    /**
     * Cached by setMediaVolume and toggleVolume whenever they get a non-null player; resumeVideo
     * only restarts the view once this is set.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set by onAdClosed; it then suppresses the pause tracking event and blocks a late switch to
     * the local file.
     */
    boolean isClosed = false;
    /**
     * While true, onPause does not pause and onResume only re-seeks, so playback continues across
     * the pause.
     */
    boolean keepPlaying;
    /**
     * Set by onAdError; pauseVideo then skips pausing the view but still cancels the countdown.
     */
    private boolean hasError = false;
    /**
     * 102 selects portrait, per the orientation comment in initViews; any other value gives sensor
     * landscape.
     */
    long orientationType = 102L;
    private RelativeLayout rewardRoot;

    private String videoUrl;
    /**
     * Registered in onCreate and unregistered in onDestroy under the same config check, so the two
     * calls stay paired.
     */
    private final ScreenStateListener screenStateListener = new RewardScreenStateListener(this);
    // 剩余秒数
    int remainingSeconds;
    // 奖励时长
    int rewardDuration = 0;
    // 跳过/可领奖时间(秒)
    private int calcSkipTime(long duration) {
        // Uses whole seconds of the given length minus the configured delay minus one. For
        // example, 20000 ms with a delay of 3 gives 20 - 3 - 1 = 16. The result can go negative
        // for short videos.
        int skipDelay = AdConfig.getInstance().getSkipDelay(posId);
        return (int) (duration / 1000) - skipDelay - 1;
    }

    /**
     * Applies the same volume to both channels. A null player argument reuses the previously
     * cached player, and any exception is logged rather than thrown.
     */
    final void setMediaVolume(int volume, MediaPlayer mediaPlayer) {
        try {
            if (mediaPlayer != null) {
                this.mediaPlayer = mediaPlayer;
            }
            if (this.mediaPlayer != null) {
                ARMLog.i("KLEVINSDK_rewardAd", "prepareMediaVolume:" + volume);
                this.mediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e("KLEVINSDK_rewardAd", "updateVolume：" + e.getMessage());
        }
    }

    /**
     * The argument is the current state and gets flipped: 0 sets the klevin_filling icon and
     * volume 1, and anything else sets klevin_mute and volume 0. The new value is saved in
     * autoMuteState, so passing autoMuteState again toggles back.
     */
    final void toggleVolume(int volume, MediaPlayer mediaPlayer) {
        try {
            if (mediaPlayer != null) {
                this.mediaPlayer = mediaPlayer;
            }
            if (this.mediaPlayer != null) {
                ARMLog.i("KLEVINSDK_rewardAd", "set volume:" + volume);
                int newVolume;
                if (volume == 0) {
                    soundButton.setImageResource(R.mipmap.klevin_filling);
                    newVolume = 1;
                } else {
                    soundButton.setImageResource(R.mipmap.klevin_mute);
                    newVolume = 0;
                }
                autoMuteState = newVolume;
                this.mediaPlayer.setVolume(newVolume, newVolume);
                ARMLog.i("KLEVINSDK_rewardAd", "next volume " + autoMuteState);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e("KLEVINSDK_rewardAd", "updateVolume：" + e.getMessage());
        }
    }

    private void startCountDown(long duration) {
        // Prevents a second timer from running alongside the first; cancelCountDown clears the
        // flag so that a resume can start a new one.
        if (timerRunning) {
            return;
        }
        // The checkpoints always come from the full video length in this.duration, not from the
        // parameter, so a resumed timer keeps the same marks. For 20000 ms, quarter is 5 and the
        // timer gets 15, 10 and 5. The parameter only sets how long this timer runs.
        int quarter = (int) (this.duration / 4000);
        int showTime = calcSkipTime(this.duration);
        ARMLog.d("KLEVINSDK_rewardAd", "duration=" + this.duration + ", skip=" + showTime);
        // Ticks every 1000 ms for the given length and receives the three checkpoints in
        // descending order plus the skip time.
        countDownTimer = new RewardCountDownTimer(this, duration, 1000, 3 * quarter, 2 * quarter, quarter, showTime);
        countDownTimer.start();
        timerRunning = true;
    }

    /**
     * onAdClosed runs before finish so that isClosed is set and the listener is told before the
     * activity goes away.
     */
    private void closeActivity() {
        onAdClosed();
        finish();
    }

    /**
     * Number of consecutive true calls to updateLoadingState; any false call resets it to 0.
     */
    private int visibleCount;

    // 连续两次及以上传入 true 时显示加载条，否则隐藏
    private void updateLoadingState(boolean visible) {

        // Only a second consecutive true shows the bar. For example, true gives 1 and nothing
        // changes, true again gives 2 and the bar is shown, then false gives 0 and the bar is
        // hidden.
        if (visible) {
            visibleCount++;
        } else {
            visibleCount = 0;
        }
        boolean current = loadingBar.getVisibility() == View.VISIBLE;
        boolean next = visibleCount >= 2;
        // A visibility change is posted through MainThreadRunner, and only when the target state
        // differs from what the bar shows now.
        if (next != current) {
            MainThreadRunner.post(new LoadingVisibilityRunnable(this, next));
        }
    }

    /**
     * Static entry point so that helper classes holding this activity can drive the private
     * method.
     */
    static void updateLoadingState(RewardAdActivity activity, boolean visible) {
        activity.updateLoadingState(visible);
    }

    final void playLocalVideo() {
        // The switch is needed only while streaming, not already local, not closed, and with a
        // live view; the actual switch is posted through MainThreadRunner.
        if (isOnlinePlay && !isLocalPlaying && !isClosed && videoView != null) {
            ARMLog.i("KLEVINSDK_rewardAd", "视频文件下载完成，优先本地播放");
            MainThreadRunner.post(new LocalPlaybackRunnable(this));
        }
    }

    View loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klevin_activity_ad_reward);
        // Fetched first so that any callback fired during setup already has a target.
        adListener = AdCacheManager.getRewardAdListener();
        // 读取意图参数
        readIntentExtras();
        // 填充View
        initViews();
        // 奖励视频操作
        initPlayback();
        refreshAdState();
        // The screen listener is skipped when config disables it; onDestroy checks the same flag
        // before unregistering.
        if (!AdConfig.getInstance().isScreenListenerDisabled()) {
            ScreenStateManager.getInstance().register(screenStateListener);
        }
    }

    /**
     * Order matters here: startVideo sets isOnlinePlay and playStartTime, computeRewardTime clamps
     * the reward time, and the countdown then starts for the full length.
     */
    private void initPlayback() {
        // 竖屏加载缩略图
        if (orientationType == 102L && adBean != null) {
            // A cached cover hides the loading bar immediately. The cache is cleared whether or
            // not a bitmap was there, so this activity is the only user of it.
            Bitmap cacheImage = AdCacheManager.getCoverBitmap();
            if (cacheImage != null) {
                loadingBar.setVisibility(View.GONE);
                bgImage.setImageBitmap(cacheImage);
            }
            AdCacheManager.clearCoverBitmap();
        }
        // 启动视频播放
        startVideo();
        // 初始化奖励可领取时间
        computeRewardTime();
        // 开始倒计时
        startCountDown(duration);
    }

    private void readIntentExtras() {
        rewardTrigger = getIntent().getIntExtra(
                "adRewardTrigger",
                5);
        // Without ad data, duration stays at 3000 ms and the orientation stays portrait.
        if (adBean != null) {
            orientationType = adBean.getOrientationType();
            duration = adBean.getDuration();
        }
        Log.i("KLEVINSDK_rewardAd", "video duration: " + duration);
        // 0 (also the default) means "reward at the full length" once computeRewardTime clamps it.
        rewardDuration = getIntent().getIntExtra("adRewardDuration", 0);
        // autoMute true gives 0 (muted), and false or absent gives 1 (sound on).
        autoMuteState = getIntent().getBooleanExtra("autoMute", false) ? 0 : 1;
        videoUrl = getIntent().getStringExtra("videoUrl");
    }

    private void bindEndCardViews() {
        // showEndCard and onAdSkip read these views, so they must be bound before either runs.
        endCardRoot = findViewById(R.id.klevin_reward_endcard_root);
        endCardIcon = findViewById(R.id.klevin_reward_endcard_appicon);
        endCardName = findViewById(R.id.klevin_reward_endcard_appname);
        endCardDesc = findViewById(R.id.klevin_reward_endcard_appdesc);
        endCardButton = findViewById(R.id.klevin_reward_endcard_download_btn);
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new CloseClickListener(this));
        soundButton.setOnClickListener(new SoundClickListener(this));
        // 根据配置决定视频区域是否可点击
        if (AdConfig.getInstance().getVideoClickMode(posId) == 2) {
            // Only mode 2 makes the whole ad area clickable; in other modes taps on the video do
            // nothing here.
            rewardRoot.setOnClickListener(new VideoClickListener(this));
        }
    }

    private void loadIcard() {
        if (adBean == null) {
            return;
        }
        JSONObject icardObject = adBean.getIcard();
        if (icardObject != null) {
            // The icard JSON is handed to a background task via TaskExecutor instead of being
            // processed on the UI thread.
            TaskExecutor.getInstance().execute(new IcardLoadTask(this, icardObject));
        }
    }

    private void computeRewardTime() {
        // Clamps to the video length in whole seconds. With 30000 ms, an extra of 0 or 45 becomes
        // 30, while 15 stays 15. remainingSeconds starts from the result.
        if (rewardDuration <= 0 || rewardDuration >= (int) (duration / 1000)) {
            rewardDuration = (int) (duration / 1000);
        }
        remainingSeconds = rewardDuration;
    }

    final void startTimer() {
        // Only online playback needs the check, and an existing timer is kept. The first run comes
        // after 1000 ms and then every 1000 ms, with pendingTicks reset to 0.
        if (!isOnlinePlay) {
            return;
        }
        if (countTimer != null) {
            return;
        }
        pendingTicks = 0;
        countTimer = new Timer();
        countTimer.schedule(new PlaybackCheckTask(this), 1000, 1000);
    }

    final void cancelTimer() {
        if (countTimer == null) {
            return;
        }
        countTimer.cancel();
        countTimer = null;
    }

    private void initVideoView() {
        // The view is created in code with the application context on the first call. The three
        // listeners are attached on every call.
        if (videoView == null) {
            videoView = new VideoView(getApplicationContext());
            videoContainer.addView(videoView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
    }

    private void initViews() {
        // 102 为竖屏
        setRequestedOrientation(orientationType == 102L ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        countdownText = findViewById(R.id.klevin_tv_countdown);
        tipText = findViewById(R.id.klevin_tv_tip);
        // 缩略图
        bgImage = findViewById(R.id.klevin_iv_image_bg);
        soundButton = findViewById(R.id.klevin_iv_sound);
        closeButton = findViewById(R.id.klevin_ad_iv_close);
        videoContainer = findViewById(R.id.klevin_vv_video_container);
        loadingBar = findViewById(R.id.klevin_bar_loading);
        rewardRoot = findViewById(R.id.klevin_rl_reward_ad_root);
        // endCardClickCallback is a field initialized at construction, so it is already non-null
        // when passed here.
        endCardView = new EndCardView(rewardRoot, adBean, this, endCardClickCallback);
        // 加载消息卡icard
        loadIcard();
        // The icon follows the state read from the intent: muted shows klevin_mute, sound on shows
        // klevin_filling.
        soundButton.setImageResource(autoMuteState == 0 ?
                R.mipmap.klevin_mute :
                R.mipmap.klevin_filling);
        // 绑定点击事件
        bindClickListeners();
        // 绑定结束卡视图
        bindEndCardViews();
    }

    private void startVideo() {
        videoContainer.setVisibility(View.VISIBLE);
        initVideoView();
        soundButton.setVisibility(View.VISIBLE);
        // 是否在线播放
        isOnlinePlay = StringUtils.isNotEmpty(videoUrl) && !FileUtils.exists(videoPath);
        // The local URI is always built, so retryLocalPlay and the posted local switch can use it
        // later even when streaming starts.
        localVideoUrl = "file://" + videoPath;
        // Streaming is chosen only when a URL was passed and the file at videoPath does not exist
        // yet.
        String playingUrl = isOnlinePlay ? videoUrl : localVideoUrl;
        ARMLog.i("KLEVINSDK_rewardAd", "视频本地播放地址：" + localVideoUrl);
        ARMLog.i("KLEVINSDK_rewardAd", "视频在线播放地址：" + videoUrl);
        ARMLog.i("KLEVINSDK_rewardAd", "最终播放地址：" + playingUrl);
        videoView.setVideoURI(Uri.parse(playingUrl));
        videoView.start();
        // Reports the start of playback with its mode; the request id falls back to an empty
        // string when there is no ad data.
        AdEventReporter.reportPlayEvent(
                "EncourageAD",
                adBean != null ? adBean.getRequestId() : "",
                "play_media_start",
                0,
                "",
                isOnlinePlay ? "online" : "local",
                0,
                "",
                "start",
                adCount, 0);
        playStartTime = System.currentTimeMillis();
    }

    private void cancelCountDown() {
        // Clears timerRunning so that a later startCountDown can create a new timer; the cancelled
        // timer object itself is kept.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            timerRunning = false;
        }
    }

    final void pauseVideo() {
        if (!hasError && (videoView != null) && !isPausedByUser) {
            ARMLog.d("KLEVINSDK_rewardAd", "pauseVideo");
            videoView.pause();
            if (!isClosed) {
                TrackReporter.getInstance().trackEvent(adBean.getPlay_track_urls(),
                        "ad_apk_play_pause",
                        "{PLAY_EVENT_TYPE}");
            }
        }
        // Runs even when the video was not paused, so the countdown always stops with the
        // activity.
        cancelCountDown();
    }

    final void retryLocalPlay() {
        ARMLog.i("KLEVINSDK_rewardAd", "在线播放使用本地视频文件本地重试播放");
        // Clearing the flag makes a later error take the local branch of onVideoError and report a
        // play error instead of retrying again.
        isOnlinePlay = false;
        videoView.setVideoURI(Uri.parse(localVideoUrl));
        videoView.start();
        AdEventReporter.reportPlayEvent(
                "EncourageAD",
                adBean.getRequestId(),
                "play_media_retry",
                0,
                "",
                "online",
                0,
                "",
                "start",
                adCount, (int) (System.currentTimeMillis() - playStartTime));
    }

    final void resumeVideo() {
        // In the user-paused branch, it only seeks and shows the end card if it is hidden, and
        // returns without restarting the countdown. If the player is not cached yet, it falls
        // through to the normal path.
        if (isPausedByUser) {
            if ((videoView != null) && (mediaPlayer != null)) {
                videoView.seekTo(savedSeekPosition);
                if (endCardRoot.getVisibility() != View.VISIBLE) {
                    showEndCard();
                }
                return;
            }
        }
        if ((videoView != null) && (mediaPlayer != null)) {
            TrackReporter.getInstance().trackEvent(adBean.getPlay_track_urls(),
                    "ad_apk_play_resume",
                    "{PLAY_EVENT_TYPE}");
            ARMLog.d("KLEVINSDK_rewardAd", "reStartVideo curTime:" + currentPosition);
            videoView.start();
            videoView.seekTo(currentPosition);
        }
        // Counts down only the remainder while keeping the original checkpoints. For example,
        // 20000 ms at position 8000 gives 11000 ms. On first launch the countdown from onCreate is
        // still running, so the guard makes this call do nothing.
        startCountDown(duration - currentPosition - 1000);
    }

    final AdClickHandler.ClickCallback endCardClickCallback = new RewardClickCallback(this);

    /**
     * Three cases: streaming failed with the file already downloaded, so retry locally; streaming
     * failed with no file, so log and wait; local playback failed, so hide the loader and report
     * through onAdError, which closes the activity.
     */
    final void onVideoError() {
        if (isOnlinePlay) {
            if (FileUtils.exists(videoPath)) {
                retryLocalPlay();
            } else {
                ARMLog.e("KLEVINSDK_rewardAd", "在线播放失败，等待超时或者视频下载完成回调");
            }
        } else {
            ARMLog.e("KLEVINSDK_rewardAd", "本地播放失败，回调错误");
            loadingBar.setVisibility(View.GONE);
            onAdError(AdErrorCode.AD_VIDEO_PLAY_ERROR.code, AdErrorCode.AD_VIDEO_PLAY_ERROR.message);
        }
    }

    final void onRewardReached() {
        tipText.setText("奖励已发放");
        onReward();
    }

    /**
     * Built once and reused; the confirm and continue buttons get helper listeners holding this
     * activity.
     */
    final void showExitDialog() {
        if (exitDialog == null) {
            ExitDialog.ExitDialogBuilder builder = new ExitDialog.ExitDialogBuilder(this);
            builder.setTitle("确认退出");
            builder.setMessage("观看完整视频即可获得奖励\n确定要退出吗?\n");
            builder.addButton("放弃奖励退出", new ExitConfirmListener(this));
            builder.addButton("继续观看", new ContinueWatchingListener(this));
            exitDialog = builder.build();
        }
        exitDialog.show();
    }

    final void onSkipClicked() {
        // The skip is reported first, while endCardRoot and remainingSeconds still describe the
        // current screen, and the activity is closed afterwards.
        onAdSkip();
        closeActivity();
    }

    final void showEndCard() {
        // Hides the playback controls. The close button is then raised above the end card so it
        // stays on top.
        countdownText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        soundButton.setVisibility(View.GONE);
        if (endCardView != null) {
            endCardView.dismiss();
            endCardView = null;
        }
        endCardRoot.setVisibility(View.VISIBLE);
        endCardRoot.bringToFront();
        closeButton.bringToFront();
        try {
            JSONObject icardObject = adBean.getIcard();
            if (icardObject != null) {
                // Placeholder title and description are used when the icard lacks those keys.
                String title = "消息卡标题";
                if (icardObject.has("title")) {
                    title = icardObject.optString("title");
                }
                String desc = "消息卡描述";
                if (icardObject.has("desc")) {
                    desc = icardObject.optString("desc");
                }
                endCardName.setText(title);
                endCardDesc.setText(desc);
                if (icardObject.has("btn_label")) {
                    String btnLabel = icardObject.optString("btn_label");
                    // An empty label keeps the button's existing text.
                    if (StringUtils.isNotEmpty(btnLabel)) {
                        endCardButton.setText(btnLabel);
                    }
                }
            }
            // The icon is set even without an icard. Any exception in this block is caught so the
            // click binding and reporting below still run.
            endCardIcon.setImageBitmap(coverBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mode 1 makes the whole end card clickable; any other mode binds only the download
        // button.
        if (AdConfig.getInstance().getEndCardClickMode(posId) == 1) {
            endCardRoot.setOnClickListener(new EndCardClickListener(this));
        } else {
            endCardButton.setOnClickListener(new EndCardButtonClickListener(this));
        }
        TrackReporter.getInstance().trackEvents(adBean.getImp_track_urls(),
                Arrays.asList("endcard_imp", String.valueOf(rewardTrigger)),
                Arrays.asList("{IMP_EVENT_TYPE}", "{AD_REWARD_TRIGGER}"));
        AdEventReporter.reportAdEvent(
                "EncourageAD",
                adBean.getRequestId(),
                "endcard_show_success",
                0, "", "", 0, "", "success", adCount, 0);
    }

    @Override
    protected void onPause() {
        // Playback is left alone while keepPlaying is set or the exit dialog is showing.
        if (!keepPlaying && (exitDialog == null || !exitDialog.isShowing())) {
            pauseVideo();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown, dismisses the end card if present, and suspends the video with
        // its listeners detached before dropping it. It then unregisters the screen listener and
        // cancels the check timer.
        super.onDestroy();
        AdCacheManager.release();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (endCardView != null) {
            endCardView.dismiss();
        }
        if (videoView != null) {
            videoView.suspend();
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView = null;
            videoContainer.removeAllViews();
        }
        if (!AdConfig.getInstance().isScreenListenerDisabled()) {
            ScreenStateManager.getInstance().unregister(screenStateListener);
        }
        cancelTimer();
        ARMLog.i("KLEVINSDK_rewardAd", "广告关闭");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAdState();
        if (endCardView != null) {
            endCardView.updateAd(adBean);
        }
        // Mirrors onPause: in the same two cases it only re-seeks to currentPosition; otherwise
        // resumeVideo restarts the video and the countdown.
        if (keepPlaying || (exitDialog != null && exitDialog.isShowing())) {
            if (videoView != null) {
                videoView.seekTo(currentPosition);
            }
            return;
        }
        resumeVideo();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs.
        super.onConfigurationChanged(newConfig);
        ARMLog.i("KLEVINSDK_rewardAd", "onConfigurationChanged");
    }

    @Override
    public void onAdShow() {
        ARMLog.i("KLEVINSDK_rewardAd", "ad show");
        try {
            if (adListener != null) {
                adListener.onAdShow();
            }
            AdEventReporter.reportAdEvent(
                    "EncourageAD",
                    adBean.getRequestId(),
                    "show_success",
                    0, "", "", 0, "", "success", adCount, 0);
            AdEventReporter.reportPlayEvent(
                    "EncourageAD",
                    adBean.getRequestId(),
                    "play_media_success",
                    0,
                    "",
                    isOnlinePlay ? "online" : "local",
                    0,
                    "",
                    "success",
                    adCount, (int) (System.currentTimeMillis() - playStartTime));
            TrackReporter.getInstance().trackEvents(adBean.getImp_track_urls(),
                    Arrays.asList("ad_imp", String.valueOf(rewardTrigger)),
                    Arrays.asList("{IMP_EVENT_TYPE}", "{AD_REWARD_TRIGGER}"));
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_rewardAd", "ad show:" + e.getMessage());
        }
    }

    public void onEndCardClick() {
        // Repeated fast taps are dropped by ClickGuard.
        if (ClickGuard.isFastClick()) {
            return;
        }
        ARMLog.i("KLEVINSDK_rewardAd", "endcard click");
        try {
            if (adListener != null) {
                adListener.onAdClick();
            }
            AdEventReporter.reportAdEvent(
                    "EncourageAD",
                    adBean.getRequestId(),
                    "click_ad",
                    0, "", "", 0, "", "success", adCount, 0);
            TrackReporter.getInstance().trackEvent(adBean.getClick_track_urls(),
                    "endcard_click",
                    "{CLICK_EVENT_TYPE}");
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_rewardAd", "ad endcard click:" + e.getMessage());
        }
        // Outside the try, so the click is still handled even if reporting throws.
        AdClickHandler.handleClick(this, adBean.getDownload_url(), adBean, null);
    }

    @Override
    public void onAdClick() {
        ARMLog.i("KLEVINSDK_rewardAd", "ad click");
        try {
            if (adListener != null) {
                adListener.onAdClick();
            }
            AdEventReporter.reportAdEvent(
                    "EncourageAD",
                    adBean.getRequestId(),
                    "click_ad",
                    0, "", "", 0, "", "success", adCount, 0);
            TrackReporter.getInstance().trackEvent(adBean.getClick_track_urls(),
                    "ad_click",
                    "{CLICK_EVENT_TYPE}");
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_rewardAd", "ad click:" + e.getMessage());
        }
    }

    @Override
    public void onAdSkip() {
        ARMLog.i("KLEVINSDK_rewardAd", "ad skip");
        try {
            if (adListener != null) {
                adListener.onAdSkip();
            }
            TrackReporter.getInstance().trackEvents(adBean.getClose_track_urls(),
                    Arrays.asList(
                            endCardRoot.getVisibility() != View.GONE ? "2" : "1",
                            "2",
                            remainingSeconds > 0 ? String.valueOf(remainingSeconds) : "0"),
                    Arrays.asList(
                            "{SKIP_EVENT_TYPE}",
                            "{AD_SKIP_ACT}",
                            "{AD_VIDEO_REMAIN}"));

        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_rewardAd", "ad skip:" + e.getMessage());
        }
    }

    @Override
    public void onAdClosed() {
        // Set before notifying, so pauseVideo and playLocalVideo see the closed state even if the
        // listener throws.
        isClosed = true;
        ARMLog.i("KLEVINSDK_rewardAd", "ad close");
        try {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_rewardAd", "ad closed:" + e.getMessage());
        }
    }

    @Override
    public void onAdError(int errorCode, String errorMsg) {
        // Set first so that a pause during closing does not touch the failed video view.
        hasError = true;
        ARMLog.i("KLEVINSDK_rewardAd", "ad error: " + errorCode + ", " + errorMsg);
        try {
            if (adListener != null) {
                adListener.onAdError(errorCode, errorMsg);
            }
            closeActivity();
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_rewardAd", "ad error:" + e.getMessage());

        }
    }

    @Override
    public void onVideoComplete() {
        ARMLog.i("KLEVINSDK_rewardAd", "视频播放完毕");
        try {
            if (adListener != null) {
                adListener.onVideoComplete();
            }

            TrackReporter.getInstance().trackEvent(adBean.getPlay_track_urls(),
                    "ad_apk_play_complete",
                    "{PLAY_EVENT_TYPE}");
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_rewardAd", "ad video complete:" + e.getMessage());
        }
    }

    @Override
    public void onReward() {
        ARMLog.i("KLEVINSDK_rewardAd", "send reward");
        try {
            if (adListener != null) {
                adListener.onReward();
            }
            TrackReporter.getInstance().trackEvent(adBean.getPlay_track_urls(),
                    "ad_apk_play_reward",
                    "{PLAY_EVENT_TYPE}");

            String reward = "";
            JSONObject object = new JSONObject();
            try {
                object.put("rewardTime", rewardDuration);
                reward = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdEventReporter.reportAdEvent(
                    "EncourageAD",
                    adBean.getRequestId(),
                    "did_reward",
                    0, "", reward, 0, "", "success", adCount, 0);
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_rewardAd", "ad reward:" + e.getMessage());
        }
    }
}
