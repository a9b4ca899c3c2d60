/*
 * Singleton SDK entry that sets up networking, cache folders, system listeners and background
 * tasks, then serves ad loads and APK installs from that shared state. initialize checks the
 * thread, context and config, then hands off to the synchronized doInitialize, which wires
 * everything up and raises the initialized flag. loadAdWithWait checks that flag, the network and
 * the request, fills a protobuf request with app, device and position data, posts it
 * asynchronously and can arm a timeout message on the shared handler keyed by the request object.
 * downloadRequestFiles walks a response through parseAdCreatives, prepareAdDownload and
 * startAdDownload, which queues a DownloadTask on the executor; onAdDownloaded then gives each
 * listener a task object for its ad type. The application context, config, cache folders and the
 * lazily built app and device descriptors live in this one instance and are shared by all of these
 * paths.
 */
package com.tencent.klevin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.core.ad.AdCacheManager;
import com.tencent.klevin.core.ad.AdErrorCode;
import com.tencent.klevin.core.ad.AdType;
import com.tencent.klevin.core.ad.AdTypeResolver;
import com.tencent.klevin.core.ad.InterstitialAdTask;
import com.tencent.klevin.core.ad.RewardAdHelper;
import com.tencent.klevin.core.ad.SplashAdTask;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.receiver.InstallBroadcastReceiver;
import com.tencent.klevin.common.config.AdConfig;
import com.tencent.klevin.common.config.AdRefresher;
import com.tencent.klevin.common.report.AdEventReporter;
import com.tencent.klevin.common.http.HttpCall;
import com.tencent.klevin.common.http.HttpClient;
import com.tencent.klevin.common.http.HttpManager;
import com.tencent.klevin.common.http.HttpRequest;
import com.tencent.klevin.common.http.MediaType;
import com.tencent.klevin.common.http.RequestBody;
import com.tencent.klevin.common.protobuf.nano.ProtoMessage;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.observer.NetworkStateObserver;
import com.tencent.klevin.base.observer.ScreenObserver;
import com.tencent.klevin.screen.ScreenStateManager;
import com.tencent.klevin.listener.AdLoadListener;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.ApkUtils;
import com.tencent.klevin.utils.AppUtils;
import com.tencent.klevin.utils.CacheHelper;
import com.tencent.klevin.utils.ClassUtils;
import com.tencent.klevin.utils.DeviceUtils;
import com.tencent.klevin.utils.FileProvider;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.NetworkUtils;
import com.tencent.klevin.utils.PrefUtils;
import com.tencent.klevin.utils.RequestIds;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.utils.TaskExecutor;
import com.tencent.klevin.utils.TrackReporter;
import com.tencent.tgpa.lite.TGPAManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口类
 */
public class AdSdkManager {
    /**
     * Application context stored by initialize and returned by getContext; it stays null until
     * initialize passes its context check, so every path that touches files, prefs or the network
     * depends on that call.
     */
    private Context appContext;
    /**
     * Assigned in initialize right after the null check and before checkValidity runs, so a config
     * that fails validation is still the one getConfig returns.
     */
    private KlevinConfig config;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's
     * class-initialisation lock makes that construction happen once even across threads.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final AdSdkManager INSTANCE = new AdSdkManager();
    }
    /**
     * Raised only at the end of a fully successful doInitialize; loadAdWithWait rejects every
     * request while it is false. It is written inside the synchronized doInitialize but read here
     * without the lock.
     */
    private Boolean initialized = false;

    /**
     * SDK是否已初始化
     *
     * @return true表示已初始化成功,false表示尚未初始化
     */
    public boolean isInitialized() {
        return initialized;
    }
    /**
     * 获取SdkManager实例
     *
     * @return 实例对象
     */
    public static AdSdkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    CacheHelper helper;

    /**
     * 获取当前缓存目录
     *
     * @return 缓存目录
     */
    final File getAdCacheDir() {
        // Rebuilds the path when it was never built or when the folder has since been removed, for
        // example after the system clears the app cache, so callers always get an existing
        // <cache>/klevin/ad folder. The result of mkdirs is not checked.
        if (adCacheDir == null || !adCacheDir.exists()) {
            File cacheDir = FileUtils.getCacheDir(getContext());
            File klevinDir = new File(cacheDir, "klevin");
            adCacheDir = new File(klevinDir, "ad");
            if (!adCacheDir.exists()) {
                adCacheDir.mkdirs();
            }
        }
        return adCacheDir;
    }

    /**
     * Gives the event name used by AdEventReporter; an ad type not listed in the switch yields the
     * empty string.
     */
    private String getAdTypeName(AdType type) {
        String typeName = "";
        switch (type) {
            case REWARD_AD:
                typeName = "EncourageAD";
                break;
            case SPLASH_AD:
                typeName = "SplashAD";
                break;
            case INTERSTITIAL_AD:
                typeName = "InterstitialAD";
                break;
        }
        return typeName;
    }

    /**
     * 判断当前是否主线程
     *
     * @return isMainThread
     */
    private boolean isMainThread() {
        // True only when the calling thread is the one that owns the main looper; initialize
        // refuses to run from anywhere else.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Fills the caller's sspRequest in place. Every field of sspRequest is assigned only at the
     * end, so an exception anywhere in the try, such as a non-numeric appId making parseLong
     * throw, is logged and leaves sspRequest completely unfilled.
     */
    private void buildSspRequest(final Context context, final AdRequest adRequest,
                                        final Sspservice.SspRequest sspRequest) {
        // The request id is created outside the try, so it is logged even when building the rest
        // fails.
        String requestId = RequestIds.create(context);
        ARMLog.i("KLEVINSDK_ads", "requestId=" + requestId);
        try {
            Sspservice.App apps = new Sspservice.App();
            Log.i("KLEVINSDK_ads", "handleRequestPar appId=" + Long.parseLong(getInstance().getConfig().getAppId()));
            apps.appId = Long.parseLong(getInstance().getConfig().getAppId());
            apps.appVer = getInstance().getConfig().getAppVersion();
            apps.appPkg = getInstance().getConfig().getAppBundle();
            apps.sdkVer = DeviceUtils.getSdkVersion();

            // Device data is collected fresh for each request, unlike getDeviceInfo, which caches
            // its first snapshot.
            Sspservice.Device device = new Sspservice.Device();
            device.androidId = DeviceUtils.getAndroidId(context);
            device.brand = DeviceUtils.getBrand();
            device.devicetype = DeviceUtils.getDeviceType(context);
            device.width = DeviceUtils.getScreenWidth(context);
            device.height = DeviceUtils.getScreenHeight(context);
            device.network = NetworkUtils.getNetworkType(context);
            device.imei = DeviceUtils.getImei(context);
            device.ip = NetworkUtils.getIpAddress();
            device.oaid = getInstance().getOaid();
            device.orientation = DeviceUtils.getOrientation(context);
            device.model = DeviceUtils.getModel();
            device.language = DeviceUtils.getLanguage();
            device.os = DeviceUtils.getOs();
            device.osv = DeviceUtils.getOsVersion();
            device.carrier = NetworkUtils.getCarrier(context);
            Sspservice.Geo geo = new Sspservice.Geo();
            DeviceUtils.fillGeo(context, geo);
            device.geo = geo;

            // Each request carries exactly one position, holding the posId and adCount taken from
            // the caller's request.
            List<Sspservice.Position> positionList = new ArrayList<>();
            Sspservice.Position position = new Sspservice.Position();
            position.posId = adRequest.getPosId();
            position.adCount = adRequest.getAdCount();
            positionList.add(position);

            sspRequest.app = apps;
            sspRequest.device = device;
            sspRequest.position = positionList.toArray(new Sspservice.Position[positionList.size()]);
            sspRequest.requestId = requestId;
        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e("KLEVINSDK_ads", "handleRequestPar err:" + e.getMessage());
        }
    }

    /**
     * Only acts for REWARD_AD when the listener is a RewardAdLoadListener; other types, or a
     * listener of the wrong type, leave the helper untouched. For non-reward types the helper
     * passed in is null, but it is only used inside the reward branch.
     */
    private void bindRewardListener(final Sspservice.SspResponse sspResponse, final AdRequest adRequest,
                                    final RewardAdHelper rewardAdHelper, final AdLoadListener<?> adLoadListener) {

        AdType adType = adRequest.getAdType();
        switch (adType) {
            case REWARD_AD:
                if (adLoadListener instanceof RewardAd.RewardAdLoadListener) {
                    rewardAdHelper.setLoadListener((RewardAd.RewardAdLoadListener) adLoadListener);
                    rewardAdHelper.onResponseReceived(sspResponse);
                }
                break;
        }
    }

    /**
     * Handles the response one PosAd at a time. The first null entry or non-zero code cancels the
     * pending timeout, reports AD_REQUEST_NOADRESPONSE and stops the loop, while entries before it
     * have already been handed to parseAdCreatives. A null or empty posAd array produces no
     * callback at all.
     */
    private void downloadRequestFiles(final Sspservice.SspResponse sspResponse, final AdRequest adRequest,
                                      final Sspservice.SspRequest sspRequest,
                                      final AdLoadListener<?> adLoadListener) {
        ARMLog.e("KLEVINSDK_ads", "downloadRequestFile");
        if (sspResponse != null && sspResponse.posAd != null && sspResponse.posAd.length > 0) {
            for (Sspservice.PosAd posAd : sspResponse.posAd) {
                if (posAd == null || posAd.code != 0) {
                    // Passing adRequest as the token removes the timeout message queued in
                    // loadAdWithWait, because that message's obj was set to this same request
                    // object.
                    handler.removeCallbacksAndMessages(adRequest);
                    ARMLog.s("KLEVINSDK_ads", "downloadRequestFile onFail:");
                    if (adLoadListener != null) {
                        AdErrorCode errorCode = AdErrorCode.AD_REQUEST_NOADRESPONSE;
                        adLoadListener.onAdLoadError(errorCode.code, errorCode.msg);
                    }
                    break;
                }
                parseAdCreatives(sspResponse, adRequest, sspRequest, posAd,
                        adLoadListener);
            }
        }
    }

    /**
     * Walks the ads of one PosAd and parses each creativeContent as JSON. A template whose
     * resolved type differs from the request's type reports AD_REQUEST_INVALID_RESPONSE and
     * returns, skipping any remaining ads. An empty URL reports AD_REQUEST_MISSDATA_ERROR and
     * moves on to the next ad, and a JSONException reports AD_REQUEST_PARSEDATA_FAIL for that ad
     * only. A null or empty ad array returns with no callback.
     */
    private void parseAdCreatives(final Sspservice.SspResponse sspResponse, final AdRequest adRequest,
                                  final Sspservice.SspRequest sspRequest, final Sspservice.PosAd posAd,
                                  final AdLoadListener<?> adLoadListener) {
        Sspservice.Ad[] adArray = posAd.ad;
        if (adArray == null || adArray.length <= 0) {
            return;
        }
        // Declared outside the loop, so an ad whose content has neither "image" nor "video" keeps
        // the URL of the previous ad. For the first ad it stays empty and that ad takes the
        // missing-data branch.
        String fileUrl = "";
        for (Sspservice.Ad ad : adArray) {
            try {
                JSONObject jo = new JSONObject(ad.adm.creativeContent);
                JSONObject content = null;
                JSONObject video = null;
                long template = ad.adm.template;
                String fileType = "";
                // "image" is checked first, so content carrying both keys is treated as an image.
                if (jo.has("image")) {
                    content = jo.getJSONObject("image");
                    fileType = "image";
                } else if (jo.has("video")) {
                    video = jo.getJSONObject("video");
                    fileType = "video";
                }
                if (content != null) {
                    fileUrl = content.optString("url");
                } else if (video != null) {
                    fileUrl = video.optString("url");
                }
                // The type check comes before the URL check, so a mismatched template is reported
                // as an invalid response even when its URL is empty.
                if (AdTypeResolver.fromTemplate(template) != adRequest.getAdType()) {
                    ARMLog.s("KLEVINSDK_ads", "素材与资源位不匹配");
                    if (adLoadListener != null) {
                        AdErrorCode errorCode = AdErrorCode.AD_REQUEST_INVALID_RESPONSE;
                        adLoadListener.onAdLoadError(errorCode.code, errorCode.msg);
                    }
                    return;
                } else if (TextUtils.isEmpty(fileUrl)) {
                    ARMLog.s("KLEVINSDK_ads", "返回数据缺失必要字段");
                    if (adLoadListener != null) {
                        AdErrorCode errorCode = AdErrorCode.AD_REQUEST_MISSDATA_ERROR;
                        adLoadListener.onAdLoadError(errorCode.code, errorCode.msg);
                    }
                } else {
                    prepareAdDownload(sspResponse, adRequest, sspRequest,
                            fileType, template, fileUrl, adLoadListener);
                }
            } catch (final JSONException e) {
                ARMLog.s("KLEVINSDK_ads", "数据解析失败: " + e.getMessage());
                if (adLoadListener != null) {
                    AdErrorCode errorCode = AdErrorCode.AD_REQUEST_PARSEDATA_FAIL;
                    adLoadListener.onAdLoadError(errorCode.code, errorCode.msg);
                }
            }
        }
    }

    /**
     * Only reward ads get a cache path and an AdCacheManager here. The path appends the URL's tail
     * from its last slash, slash included, to the cache folder: for "a/b/v.mp4" it becomes
     * <cache>/klevin/ad/v.mp4.
     */
    private void prepareAdDownload(final Sspservice.SspResponse sspResponse, final AdRequest adRequest,
                                   final Sspservice.SspRequest sspRequest, final String fileType, final long template,
                                   final String fileUrl, final AdLoadListener<?> adLoadListener) {
        String cacheFilePath;
        RewardAdHelper rewardAdHelper = null;

        if (adRequest.getAdType() == AdType.REWARD_AD) {
            cacheFilePath = getAdCacheDir() + fileUrl.substring(fileUrl.lastIndexOf("/"));
            AdCacheManager adCacheTask = new AdCacheManager(sspResponse, (RewardAdRequest) adRequest,
                    fileUrl, cacheFilePath);
            rewardAdHelper = new RewardAdHelper();
            rewardAdHelper.setCacheTask(adCacheTask);
        }
        // The listener and the response are bound to the helper before the download is queued, so
        // the helper already holds them when onAdDownloaded later calls onAdFileReady.
        bindRewardListener(sspResponse, adRequest, rewardAdHelper,
                adLoadListener);
        startAdDownload(sspResponse, adRequest, sspRequest, fileType, template, fileUrl, rewardAdHelper, adLoadListener);
    }

    /**
     * Builds the cache path the same way prepareAdDownload does and records the start time, then
     * runs the download on the executor. DownloadTask receives everything it needs, including this
     * manager, so the file download and the later callbacks happen off the calling thread.
     */
    private void startAdDownload(final Sspservice.SspResponse sspResponse,
                                 final AdRequest adRequest,
                                 final Sspservice.SspRequest sspRequest,
                                 final String fileType,
                                 final long template,
                                 final String fileUrl,
                                 final RewardAdHelper rewardAdHelper,
                                 final AdLoadListener<?> adLoadListener) {
        long start = System.currentTimeMillis();
        AdType adType = adRequest.getAdType();
        String cacheFilePath = getAdCacheDir() + fileUrl.substring(fileUrl.lastIndexOf("/"));
        TaskExecutor.getInstance().execute(new DownloadTask(this, fileUrl, adRequest, cacheFilePath, sspResponse, rewardAdHelper, adLoadListener,
                template, fileType, start, adType, sspRequest));
    }

    /**
     * Gives each ad type its result: reward ads go through the helper created in
     * prepareAdDownload, while splash and interstitial ads get a new task object that wraps the
     * response, the request and the downloaded file path. A listener whose type does not match the
     * ad type gets no callback.
     */
    private void onAdDownloaded(final Sspservice.SspResponse sspResponse,
                                 final AdRequest adRequest, String adFilePath,
                                 RewardAdHelper rewardAdHelper, final AdLoadListener<?> adLoadListener) {
        AdType adType = adRequest.getAdType();

        ARMLog.i("KLEVINSDK_ads", "after download type:" + adType);
        switch (adType) {
            case REWARD_AD:
                if (adLoadListener instanceof RewardAd.RewardAdLoadListener) {
                    rewardAdHelper.setLoadListener((RewardAd.RewardAdLoadListener) adLoadListener);
                    rewardAdHelper.onAdFileReady(sspResponse);
                }
                break;
            case SPLASH_AD:
                SplashAdTask splashAdTask = new SplashAdTask(sspResponse,
                        (SplashAdRequest) adRequest, adFilePath);
                if (adLoadListener instanceof SplashAd.SplashAdLoadListener) {
                    ((SplashAd.SplashAdLoadListener) adLoadListener).onAdLoaded(splashAdTask);
                }
                break;
            case INTERSTITIAL_AD:
                InterstitialAdTask interstitialAdTask = new InterstitialAdTask(sspResponse,
                        (InterstitialAdRequest) adRequest, adFilePath);
                if (adLoadListener instanceof InterstitialAd.InterstitialAdLoadListener) {
                    ((InterstitialAd.InterstitialAdLoadListener) adLoadListener).onAdLoaded(interstitialAdTask);
                }
                break;
        }
    }

    /**
     * Checks by reflection that the crash-report class is on the classpath; only then is its setup
     * queued on the executor and a "has_bugly" init event reported. Without that class, nothing
     * happens.
     */
    private void initBugly(Context context) {
        if (ClassUtils.classExists("com.tencent.bugly.crashreport.CrashReport")) {
            TaskExecutor.getInstance().execute(new BuglyInitTask(this, context));
            AdEventReporter.report("init", "", "has_bugly", 0, "", "",
                    2, "", "", null, 0);
        }
    }

    private File adCacheDir;
    private File apkCacheDir;
    /**
     * Both observers are registered with the application context that doInitialize receives from
     * initialize.
     */
    private void initObservers(Context context) {
        ScreenObserver.getInstance().register(context);
        NetworkStateObserver.getInstance().register(context);
    }

    /**
     * ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so the filter also needs the
     * "package" scheme or the receiver would never match them. doInitialize returns early once
     * initialized, so a successful setup registers the receiver only once.
     */
    private void registerInstallReceiver(Context context) {
        final InstallBroadcastReceiver mReceiver = new InstallBroadcastReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(mReceiver, filter);
    }

    private void initTasks() {
        TaskExecutor.getInstance().execute(new InitTaskRunnable(this));
    }

    /**
     * Same lazy create-or-recreate pattern as getAdCacheDir, but for <cache>/klevin/apk.
     */
    private File getApkCacheDir() {
        if (apkCacheDir == null || !apkCacheDir.exists()) {
            File cacheDir = FileUtils.getCacheDir(getContext());
            File klevinDir = new File(cacheDir, "klevin");
            apkCacheDir = new File(klevinDir, "apk");
            if (!apkCacheDir.exists()) {
                apkCacheDir.mkdirs();
            }
        }
        return apkCacheDir;
    }

    /**
     * Replaces the shared static client, using 10-second connect and read timeouts, a 30-second
     * write timeout and retry on connection failure. It runs before HttpInitTask is queued, so
     * that task already sees the new client.
     */
    private void initHttpClient() {
        // 初始化HttpClient
        HttpManager.client = new HttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
    }

    /**
     * Synchronized, so overlapping calls run one after another. A call made after success invokes
     * onSuccess at once and requeues InitReadyTask. If any step throws, the listener gets
     * SDK_INIT_EXCEPTION and initialized stays false, but steps that already ran are not undone,
     * so a later attempt runs them again.
     */
    private synchronized void doInitialize(final Context context, final KlevinConfig config,
                              final InitializationListener callback) {
        try {
            ARMLog.s("KLEVINSDK_ads", "version: 2.1.0.37");
            if (initialized) {
                if (callback != null) {
                    callback.onSuccess();
                }
                ARMLog.s("KLEVINSDK_ads", "已经初始化了");
                // Logs the environment of the config passed into this call, which initialize has
                // already stored as the current config.
                ARMLog.s("KLEVINSDK_ads",
                        config.isTestEnv() ? "已切换为测试环境" : "已切换为正式环境");
                TaskExecutor.getInstance().execute(new InitReadyTask(this, context));
                return;
            } else {
                ARMLog.s("KLEVINSDK_ads", "开始初始化");
            }
            initHttpClient();
            TaskExecutor.getInstance().execute(new HttpInitTask(this, context));
            initCacheDirs();
            // The init call here receives a callback object holding this manager, the context and
            // the listener.
            TGPAManager.init("YOUR_TGPA_APP_ID", context, new TgpaInitCallback(this, context, callback));
            initTasks();
            initBugly(context);
            registerInstallReceiver(context);
            initObservers(context);
            TrackReporter.getInstance().init(context);
            ARMLog.s("KLEVINSDK_ads", "初始化成功");
            // The flag is raised before onSuccess, so code run from the callback already sees
            // isInitialized as true.
            initialized = true;
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (callback != null) {
                AdErrorCode errorCode = AdErrorCode.SDK_INIT_EXCEPTION;
                callback.onError(errorCode.code, errorCode.msg);
            }
            ARMLog.s("KLEVINSDK_ads", "初始化错误");
        }
    }

    private void initCacheDirs() {
        // 缓存文件的目录
        getAdCacheDir();
        getApkCacheDir();
    }

    /**
     * Returns null when the file is missing, when there is no context yet, or when building the
     * intent throws. From Android N on, it uses a content URI from the app's
     * "<package>.klevin.fileProvider" authority with a read grant. From Android O on, a missing
     * install permission is only logged, and the intent is still returned.
     */
    public Intent buildInstallIntent(String apkPath) {
        Intent intent = null;
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return intent;
        }
        if (getContext() == null) {
            return intent;
        }
        intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces any flags set so far, which is why NEW_TASK is added
                // afterwards with addFlags for every Android version.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String fileProviderAuthority = AppUtils.getPackageName(getContext()) + ".klevin.fileProvider";
                ARMLog.d("KLEVINSDK_ads", "fileProvider authority:" + fileProviderAuthority);
                Uri contentUri = FileProvider.getUriForFile(getContext(), fileProviderAuthority, apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!getContext().getPackageManager().canRequestPackageInstalls()) {
                        ARMLog.d("KLEVINSDK_ads", "has not InstallPermission");
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return intent;
    }

    /**
     * The screen-state manager is always set up with the application context, but it is only
     * started, and its listener attached, when the remote screen switch equals 1. The handler's
     * 1002 message calls this method.
     */
    public void initExtensions(Context context) {
        ScreenStateManager.getInstance().init(context.getApplicationContext(), null);
        if (AdConfig.getInstance().getScreenSwitch() == 1) {
            TaskExecutor.getInstance().execute(new ScreenStateTask(this, context));
            ScreenStateManager.getInstance().start();
            ScreenStateManager.getInstance().setListener(new ScreenStateListenerTask(this, context));
        }
    }

    /**
     * 初始化接口
     *
     * @param context  上下文环境
     * @param config   配置信息
     * @param callback 初始化结果
     */
    public void initialize(final Context context, final KlevinConfig config,
                           final InitializationListener callback) {
        // Each early rejection reports SDK_INIT_ERROR, except a config that fails checkValidity,
        // which reports SDK_INIT_CONFIG_ERROR. Because appContext and config are stored before the
        // later checks, a rejected call can still leave them set.
        if (!isMainThread()) {
            Log.e("KLEVINSDK_ads", "is not main thread!!!");
            if (callback != null) {
                AdErrorCode errorCode = AdErrorCode.SDK_INIT_ERROR;
                callback.onError(errorCode.code, errorCode.msg);
            }
            return;
        }
        if (context == null) {
            Log.e("KLEVINSDK_ads", "context is null!!!");
            if (callback != null) {
                AdErrorCode errorCode = AdErrorCode.SDK_INIT_ERROR;
                callback.onError(errorCode.code, errorCode.msg);
            }
            return;
        }
        appContext = context.getApplicationContext();
        if (config == null) {
            Log.e("KLEVINSDK_ads", "config is null!!!");
            if (callback != null) {
                AdErrorCode errorCode = AdErrorCode.SDK_INIT_ERROR;
                callback.onError(errorCode.code, errorCode.msg);
            }
            return;
        }
        this.config = config;
        if (callback == null) {
            Log.w("KLEVINSDK_ads", "init callback is null, will not cb!");
        }
        if (!config.checkValidity(appContext)) {
            Log.e("KLEVINSDK_ads", "please check config!!!");
            if (callback != null) {
                AdErrorCode errorCode = AdErrorCode.SDK_INIT_CONFIG_ERROR;
                callback.onError(errorCode.code, errorCode.msg);
            }
            return;
        }
        doInitialize(appContext, config, callback);
    }

    /**
     * 加载广告请求
     *
     * @param adRequest            广告请求参数，不同类型广告对应不同请求对象
     * @param adLoadListener       广告加载回调接口
     */
    public void loadAd(final AdRequest adRequest, final AdLoadListener<?> adLoadListener) {
        // A wait time of -1 fails the waitTime > 0 test, so no timeout is armed.
        loadAdWithWait(adRequest, -1, adLoadListener);
    }

    /**
     * 加载广告请求，waitTime大于0时设置等待超时时间
     */
    public void loadAdWithWait(final AdRequest adRequest, long waitTime,
                               final AdLoadListener<?> adLoadListener) {
        ARMLog.e("KLEVINSDK_ads", "call_load");
        if (!initialized) {
            ARMLog.s("KLEVINSDK_ads", "SDK未初始化");
            if (adLoadListener != null) {
                AdErrorCode errorCode = AdErrorCode.SDK_INIT_UNINITIALIZED;
                adLoadListener.onAdLoadError(errorCode.code, errorCode.msg);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ARMLog.s("KLEVINSDK_ads", "当前网络不可用");
            if (adLoadListener != null) {
                AdErrorCode errorCode = AdErrorCode.SDK_NETWORK_NOTREACHABLE;
                adLoadListener.onAdLoadError(errorCode.code, errorCode.msg);
            }
            return;
        }

        if (adRequest == null) {
            ARMLog.s("KLEVINSDK_ads", "请求参数为空");
            return;
        }

        if (adRequest.getPosId() <= 0) {
            ARMLog.s("KLEVINSDK_ads", "posId不正确");
            if (adLoadListener != null) {
                AdErrorCode errorCode = AdErrorCode.AD_NULL_POSID_ERROR;
                adLoadListener.onAdLoadError(errorCode.code, errorCode.msg);
            }
            return;
        }

        // Only counts above 1 are rejected; for example, 2 fails here while 0 and 1 pass.
        if (adRequest.getAdCount() > 1) {
            ARMLog.s("KLEVINSDK_ads", "请求广告数量不正确");
            if (adLoadListener != null) {
                AdErrorCode errorCode = AdErrorCode.AD_INVALID_ADCOUNT;
                adLoadListener.onAdLoadError(errorCode.code, errorCode.msg);
            }
            return;
        }

        final Sspservice.SspRequest sspRequest = new Sspservice.SspRequest();
        final Context context = getContext();
        buildSspRequest(context, adRequest, sspRequest);
        final AdType adType = adRequest.getAdType();
        ARMLog.d("KLEVINSDK_ads", "loadAD " + adType + " sspRequest->\n" + sspRequest.toString());

        ARMLog.s("KLEVINSDK_ads", "开始请求：appid=" + getInstance().getConfig().getAppId() + ", requestId=" + sspRequest.requestId);
        // 发送请求
        try {
            // Reads the single position that buildSspRequest adds. If that method swallowed an
            // error, the position was never set, so this line throws and the catch below reports
            // SDK_INTERNAL_ERROR.
            AdEventReporter.report(getAdTypeName(adType), sspRequest.requestId, "ssp_request", 0, "", "",
                    0, "", "start", sspRequest.position[0], 0);

            // The config's test flag picks the test host or the production host; both share the
            // same v2 path.
            String reqUrl = (getInstance().getConfig().isTestEnv() ?
                    "https://test.api.adsdk.example/" : "https://api.adsdk.example/") + "v2/ssp/get/ads";
            // The request body is the binary protobuf encoding of sspRequest, sent with the
            // x-protobuf media type.
            HttpRequest request = new HttpRequest.Builder().url(reqUrl)
                    .post(RequestBody.create(MediaType.parse("application/x-protobuf"), ProtoMessage.toByteArray(sspRequest))).build();

            long adLoadStart = System.currentTimeMillis();
            HttpCall call = HttpManager.newCall(request);
            // The call runs asynchronously. AdLoadCallback gets the start time, so it can measure
            // load latency, along with the request objects it needs to process the response.
            call.enqueue(new AdLoadCallback(this, adLoadStart, adRequest, adLoadListener, adType, sspRequest));
            // A message with a callback runs that Runnable instead of handleMessage. Using the
            // request as obj lets downloadRequestFiles cancel the timeout by token. For example, a
            // waitTime of 3000 fires AdLoadTimeoutTask after 3 seconds unless it is removed first.
            if (waitTime > 0 && handler != null) {
                ARMLog.d("KLEVINSDK_ads", "loadAD sendMsg waitTime: " + waitTime);
                Message msg = Message.obtain(handler, new AdLoadTimeoutTask(this, call, adLoadListener));
                msg.obj = adRequest;
                handler.sendMessageDelayed(msg, waitTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e("KLEVINSDK_ads", "loadAD encode error: " + e.toString());
            if (adLoadListener != null) {
                AdErrorCode errorCode = AdErrorCode.SDK_INTERNAL_ERROR;
                adLoadListener.onAdLoadError(errorCode.code, errorCode.msg);
            }
        }
    }

    private Sspservice.App appInfo;
    /**
     * Built once from the config and then cached, so config changes made after the first call are
     * not reflected. A non-numeric appId makes parseLong throw here.
     */
    public Sspservice.App getAppInfo() {
        if (appInfo != null) {
            return appInfo;
        }

        appInfo = new Sspservice.App();
        appInfo.appId = Long.parseLong(getConfig().getAppId());
        appInfo.appVer = getConfig().getAppVersion();
        appInfo.appPkg = getConfig().getAppBundle();
        appInfo.sdkVer = DeviceUtils.getSdkVersion();
        return appInfo;
    }

    /**
     * Starts the installer only when at least one activity can handle the intent. Before
     * launching, it reports install tracking URLs, using a different event type depending on
     * whether the app is in the foreground. Any failure is printed and swallowed.
     */
    public void installApk(String path) {
        ARMLog.d("KLEVINSDK_ads", "installAPK ");
        try {
            Intent intent = AdSdkManager.getInstance().buildInstallIntent(path);
            if (intent != null) {
                List acts = getContext().getPackageManager().queryIntentActivities(intent, 0);
                if (acts.size() > 0) {
                    String localPath = AppUtils.getLocalPath(getContext(), path);
                    List<String> trackUrls = ApkUtils.getTrackUrls(getContext(), localPath);
                    String typeStr = AppUtils.isAppForeground(getContext()) ? "ad_apk_install" : "ad_apk_install_background";
                    TrackReporter.getInstance().report(trackUrls, typeStr, "{INSTALL_EVENT_TYPE}");
                    getContext().startActivity(intent);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private Sspservice.Device deviceInfo;
    /**
     * Starts empty; getOaid fills it from preferences on demand.
     */
    String oaid = "";
    public Context getContext() {
        return appContext;
    }
    public KlevinConfig getConfig() {
        return config;
    }
    /**
     * Snapshot taken on the first call and reused afterwards, so values such as network type, IP
     * and orientation stay as they were at that moment.
     */
    public Sspservice.Device getDeviceInfo() {
        if (deviceInfo != null) {
            return deviceInfo;
        }

        Context context = getInstance().getContext();
        deviceInfo = new Sspservice.Device();
        deviceInfo.androidId = DeviceUtils.getAndroidId(context);
        deviceInfo.brand = DeviceUtils.getBrand();
        deviceInfo.devicetype = DeviceUtils.getDeviceType(context);
        deviceInfo.width = DeviceUtils.getScreenWidth(context);
        deviceInfo.height = DeviceUtils.getScreenHeight(context);
        deviceInfo.network = NetworkUtils.getNetworkType(context);
        deviceInfo.imei = DeviceUtils.getImei(context);
        deviceInfo.ip = NetworkUtils.getIpAddress();
        deviceInfo.oaid = getInstance().getOaid();
        deviceInfo.orientation = DeviceUtils.getOrientation(context);
        deviceInfo.model = DeviceUtils.getModel();
        deviceInfo.language = DeviceUtils.getLanguage();
        deviceInfo.os = DeviceUtils.getOs();
        deviceInfo.osv = DeviceUtils.getOsVersion();
        deviceInfo.carrier = NetworkUtils.getCarrier(context);
        Sspservice.Geo geo = new Sspservice.Geo();
        DeviceUtils.fillGeo(context, geo);
        deviceInfo.geo = geo;
        return deviceInfo;
    }

    private File klevinDir;
    /**
     * Uses the root folder from FileUtils rather than the cache folder, and is recreated if it has
     * been removed.
     */
    public File getKlevinDir() {
        if (klevinDir == null || !klevinDir.exists()) {
            File rootDir = FileUtils.getRootDir(getContext());
            klevinDir = new File(rootDir, "klevin");
            if (!klevinDir.exists()) {
                klevinDir.mkdirs();
            }
        }
        return klevinDir;
    }

    /**
     * 获取当前OAID值
     *
     * @return OAID值
     */
    public String getOaid() {
        // Preferences are read only while the value is empty and a context exists. The current
        // empty value is the default, so a missing key keeps it empty, and once a non-empty value
        // is found it is never read again.
        if (StringUtils.isEmpty(oaid) && getContext() != null) {
            oaid = PrefUtils.getString(getContext(), "OAID", oaid);
        }
        return oaid;
    }

    /**
     * Private, so the holder's INSTANCE is the only instance.
     */
    private AdSdkManager() {}

    /**
     * Message 1001 refreshes the remote config and reschedules itself after getCheckInterval
     * seconds, so one 1001 message starts a repeating loop; for example, an interval of 60 gives a
     * 60000 ms delay. Message 1002 runs initExtensions, then updates the screen state when the
     * switch is 1. Other codes are ignored, and timeout messages with a callback never reach this
     * method.
     */
    static class MessageHandler extends Handler {
        private MessageHandler() {}
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                AdRefresher.getInstance().refresh();
                AdSdkManager.getInstance().handler.sendEmptyMessageDelayed(1001, AdConfig.getInstance().getCheckInterval() * 1000L);
            } else if (msg.what == 1002) {
                AdSdkManager.getInstance().initExtensions(AdSdkManager.getInstance().getContext());
                if (AdConfig.getInstance().getScreenSwitch() == 1) {
                    ScreenStateManager.getInstance().update();
                }
            }
        }
    }
    /**
     * Created together with the singleton. The no-argument Handler constructor binds it to the
     * looper of the thread that first calls getInstance.
     */
    final MessageHandler handler = new MessageHandler();
}
