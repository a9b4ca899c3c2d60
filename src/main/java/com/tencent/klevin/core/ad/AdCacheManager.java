package com.tencent.klevin.core.ad;

import android.graphics.Bitmap;

import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdBean;

/**
 * Holds the ad being shown, its listener and its cover picture. The code that shows an ad puts
 * them here before it starts the ad's screen, and the screen releases them when it closes.
 */
public class AdCacheManager {
    private static AdBean adBean;
    private static RewardAd.RewardAdListener rewardAdListener;
    private static Bitmap coverBitmap;

    public static void setAd(AdBean ad, RewardAd.RewardAdListener listener, Bitmap cover) {
        adBean = ad;
        rewardAdListener = listener;
        coverBitmap = cover;
    }

    public static AdBean getAdBean() {
        return adBean;
    }

    public static RewardAd.RewardAdListener getRewardAdListener() {
        return rewardAdListener;
    }

    public static Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public static void clearCoverBitmap() {
        coverBitmap = null;
    }

    public static void release() {
        setAd(null, null, null);
    }
}
