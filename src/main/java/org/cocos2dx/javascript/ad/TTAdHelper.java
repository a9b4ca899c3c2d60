/*
 * Serves rewarded videos, one banner and one interstitial through a TTAdNative built in init, and
 * reports rewarded events to an AdEventListener under the name in pfName. init must run first,
 * since it creates the native object, the unit map and the code list. Rewarded ads load per unit
 * code into a map where a non-null entry means ready; showAd takes the entry out before showing,
 * and a close requests every unit again. The banner and the interstitial each keep one loaded ad
 * plus its rendered view, need their code set before loading, are cleared on show, and are
 * requested again on hide or dismiss.
 */
package org.cocos2dx.javascript.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TTAdManagerHolder;

public class TTAdHelper implements AdInterface {

    private static String tag = "TTSDK";
    private AdEventListener listener;
    public static String pfName = "tt";
    /**
     * Unit code to its loaded ad; a non-null value is the only readiness test, set by the load
     * callback and reset to null by showAd or addUnit.
     */
    private HashMap<String, TTRewardVideoAd> mttRewardVideoAdUnits;
    /**
     * Codes in the order added, which loadAd(), hasAdLoaded() and showAd() follow.
     */
    private ArrayList<String> mUnitCodes;
    private TTAdNative mTTAdNative;

    private String mBannerAdCode;//该广告类型具体代码位
    /**
     * Banner from the latest load; together with isBannerLoaded and mBannerView it decides
     * hasBannerAdLoaded.
     */
    private TTNativeExpressAd mBannerAd;
    private String mInterstitialCode;//该广告类型具体代码位
    /**
     * Interstitial from the latest load; it counts as ready only once its render has stored
     * mInterstitialView.
     */
    private TTNativeExpressAd mInterstitialAd;


    @Override
    public void addUnit(String unitCode) {
        // Putting null drops an ad already loaded for this code; a code added twice is listed
        // twice but has one entry.
        mttRewardVideoAdUnits.put(unitCode, null);
        mUnitCodes.add(unitCode);
    }

    @Override
    public boolean hasAdLoaded() {
        for (String unitCode : mUnitCodes) {
            // Same test as hasAdLoaded(unitCode); true for the first unit holding an ad, false
            // when no units are added.
            if (mttRewardVideoAdUnits.get(unitCode) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasAdLoaded(String unitCode) {
        return mttRewardVideoAdUnits.get(unitCode) != null;
    }

    /**
     * Set by onRenderSuccess and cleared on show or hide, so a banner whose render failed never
     * becomes ready.
     */
    private boolean isBannerLoaded = false;
    private View mBannerView = null;
    private View mInterstitialView = null;

    @Override
    public boolean hasBannerAdLoaded() {
        // All three must hold: the ad was loaded, its render succeeded, and the rendered view was
        // kept. After a load whose render failed, mBannerAd is set but the flag is false, so this
        // returns false.
        return mBannerAd != null && isBannerLoaded && mBannerView != null;
    }

    @Override
    public boolean hasInterstitialLoaded() {
        // Needs both the ad and its rendered view; an ad still waiting for render success reports
        // false.
        return mInterstitialAd != null && mInterstitialView != null;
    }

    @Override
    public boolean hideBanner() {
        // The clearing runs on the UI thread because it changes the banner container; true is
        // returned before it runs, without checking that a banner was shown.
        AppActivity.getAppActivity().runOnUiThread(() -> {
            Log.d(tag, "banner hideBanner");
            AppActivity.getAppActivity().mBannerContainer.removeAllViews();

            mBannerView = null;
            mBannerAd = null;
            isBannerLoaded = false;
            // A new banner is requested right after the old one is dropped, using the code last
            // given to setBannerAdCode.
            loadBannerAd();
        });
        return true;
    }

    @Override
    public boolean hideInterstitial() {
        AppActivity.getAppActivity().runOnUiThread(() -> {
            Log.d(tag, "InterstitialAd hideInterstitial");
            // Also reached from the interstitial's onAdDismiss; the state is cleared and a new
            // interstitial is requested.
            AppActivity.getAppActivity().mInterstitialContainer.removeAllViews();

            mInterstitialView = null;
            mInterstitialAd = null;
            loadInterstitialAd();
        });
        return true;
    }

    @Override
    public void init(AdEventListener listener, Context activity) {
        this.listener = listener;
        //初始化TTAdManager
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        //创建TTAdNative对象
        mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());
        mttRewardVideoAdUnits = new HashMap<>();
        mUnitCodes = new ArrayList<>();
    }

    @Override
    public void loadAd() {
        for (String unitCode : mUnitCodes) {
            // Every unit is requested again, including units that already hold an ad; a newly
            // arrived ad replaces the stored one.
            loadAd(unitCode);
        }
    }

    @Override
    public void loadAd(String unitCode) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unitCode)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardAmount(1)  //奖励的数量
                .setExpressViewAcceptedSize(1080, 1920)
                .setUserID(AppActivity.userId)//用户id
                .setOrientation(1) //设置期望视频播放的方向
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            //请求成功的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Storing the ad here makes hasAdLoaded true at once, while onLoadReady waits for
                // onRewardVideoCached below.
                Log.d(tag, "rewardVideoAd loaded");
                // A listener is set on each new ad and captures unitCode, so its events report the
                // code the ad was requested for.
                mttRewardVideoAdUnits.put(unitCode, ad);
                //广告的交互
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d(tag, "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        //激励视频广告被点击
                        Log.d(tag, "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(tag, "rewardVideoAd close");
                        //广告被关闭
                        listener.onAdClose(pfName, unitCode);
                        // After a close every unit is requested again, since loadAd() does not
                        // skip units that already hold an ad.
                        loadAd();
                    }

                    @Override
                    public void onVideoComplete() {
                        //视频播放完毕
                        Log.d(tag, "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        //视频播放出错
                        Log.d(tag, "rewardVideoAd error");
                        // A video error is reported as an interruption and, unlike a close,
                        // triggers no reload.
                        listener.onAdInterrupt(pfName, unitCode);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                        Log.d(tag, "rewardVideoAd rewardVerify");
                        // A reward is reported only when verification passes.
                        if (rewardVerify) {
                            listener.onRewardOk(pfName, unitCode);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        // A skipped video counts as an interruption; nothing here reports a reward
                        // for it.
                        listener.onAdInterrupt(pfName, unitCode);
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(tag, "rewardVideoAd loaded");
                // Only this callback tells the listener the unit is ready.
                listener.onLoadReady(pfName, unitCode);
            }

            //请求失败的回调
            @Override
            public void onError(int code, String message) {
                Log.d(tag, code + " " + message);
                // The map entry is left as it was: null, unless an earlier ad for the code is
                // still stored.
                listener.onLoadFailed(pfName, unitCode);
            }
        });
    }

    @Override
    public void loadBannerAd() {
        // Reads mBannerAdCode, so setBannerAdCode must be called before a banner is loaded.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mBannerAdCode)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(600, 90)
                .setImageAcceptedSize(600, 150)
                .build();
        //拉取广告
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(tag, "banner ad load error:" + code + " " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                // A null or empty result returns early and leaves the previous banner state as it
                // was.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mBannerAd = ads.get(0);
                // 30 * 1000 gives 30000, the slide interval passed to the SDK.
                mBannerAd.setSlideIntervalTime(30 * 1000);
                mBannerAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        Log.d(tag, "banner onAdDismiss");
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(tag, "banner onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(tag, "banner onAdShow");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.d(tag, "banner onRenderFail:" + code + " " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.d(tag, "banner onRenderSuccess:" + width + " " + height);
                        // Only a successful render makes the banner ready; this view is the one
                        // showBanner later adds to the container.
                        isBannerLoaded = true;
                        mBannerView = view;
                    }
                });
                // Readiness waits for onRenderSuccess; if the render fails, mBannerAd stays set
                // but the banner never becomes ready.
                mBannerAd.render();
            }
        });
    }

    @Override
    public void loadInterstitialAd() {
        // Reads mInterstitialCode, so setInterstitialAdCode must be called before an interstitial
        // is loaded.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mInterstitialCode)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(250, 250)
                .build();
        //拉取广告
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(tag, "loadInterstitialAd ad load error:" + code + " " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                // A null or empty result returns early and leaves the previous interstitial state
                // as it was.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mInterstitialAd = ads.get(0);

                mInterstitialAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        Log.d(tag, "InterstitialAd onAdDismiss");
                        // Dismissal goes through hideInterstitial, which clears the state and
                        // requests the next interstitial.
                        hideInterstitial();
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(tag, "InterstitialAd onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(tag, "InterstitialAd onAdShow");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.d(tag, "InterstitialAd onRenderFail:" + code + " " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.d(tag, "InterstitialAd onRenderSuccess:" + width + " " + height);
                        // Storing the view completes readiness, as long as mInterstitialAd is
                        // still set.
                        mInterstitialView = view;
                    }

                });
                mInterstitialAd.render();
            }
        });
    }

    @Override
    public void setBannerAdCode(String adCode) {
        this.mBannerAdCode = adCode;
    }

    @Override
    public void setInterstitialAdCode(String adCode) {
        // Only the next loadInterstitialAd reads this code; an ad already loaded is kept.
        mInterstitialCode = adCode;
    }

    @Override
    public void showAd() {
        // Stops at the first unit that shows; each unit without an ad before it reports
        // onLoadFailed and makes every unit load again.
        for (String unitCode : mUnitCodes) {
            if (showAd(unitCode)) {
                break;
            }
        }
    }

    @Override
    public boolean showAd(String unitCode) {
        //展示广告
        TTRewardVideoAd ad = mttRewardVideoAdUnits.get(unitCode);
        if (ad != null) {
            // The ad is single use: resetting the entry at once makes hasAdLoaded false, and a
            // second showAd before this show runs finds no ad, until the unit loads again.
            mttRewardVideoAdUnits.put(unitCode, null);
            AppActivity.getAppActivity().runOnUiThread(() -> {
                Log.d(tag, "展示激励视频");
                ad.showRewardVideoAd(AppActivity.getAppActivity());
            });
            return true;
        } else {
            Log.d(tag, "请先加载广告");
            // A missing ad is reported as a load failure, and every unit is requested again.
            listener.onLoadFailed(pfName, unitCode);
            loadAd();
        }
        return false;
    }

    @Override
    public boolean showBanner() {
        if (hasBannerAdLoaded()) {
            // The view is kept in a local because the fields are cleared before the UI-thread step
            // runs.
            View bannerView = mBannerView;
            // The shown banner is forgotten at once, so showBanner returns false until a new
            // banner is loaded and rendered.
            isBannerLoaded = false;
            mBannerView = null;
            mBannerAd = null;
            AppActivity.getAppActivity().runOnUiThread(() -> {
                Log.d(tag, "banner showBanner");
                // Earlier views in the container are removed before the new banner view is added.
                AppActivity.getAppActivity().mBannerContainer.removeAllViews();
                AppActivity.getAppActivity().mBannerContainer.addView(bannerView);
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean showInterstitial() {
        if (hasInterstitialLoaded()) {
            // Kept in a local because the fields are cleared before the UI-thread step runs.
            TTNativeExpressAd interstitialAd = mInterstitialAd;
            // The interstitial is single use; showInterstitial returns false at once, until
            // loadInterstitialAd renders a new one.
            mInterstitialAd = null;
            mInterstitialView = null;
            AppActivity.getAppActivity().runOnUiThread(() -> {
                Log.d(tag, "InterstitialAd showInterstitial");

                // The interstitial is shown by the SDK against the activity rather than added to
                // mInterstitialContainer, although hideInterstitial clears that container.
                interstitialAd.showInteractionExpressAd(AppActivity.getAppActivity());
            });
            return true;
        }
        return false;
    }
}
