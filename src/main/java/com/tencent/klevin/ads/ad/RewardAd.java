package com.tencent.klevin.ads.ad;

/**
 * A reward video ad.
 */
public class RewardAd {

    /**
     * What the app hears of a reward video ad while it is shown.
     */
    public interface RewardAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdError(int errorCode, String errorMsg);

        void onVideoComplete();

        void onReward();

        void onAdSkip();
    }
}
