/*
 * Contract for an ad platform helper: init takes the listener and context, rewarded units are
 * added, loaded and shown by code or as a group, and banners and interstitials each use one set ad
 * code.
 */
package org.cocos2dx.javascript.ad;

import android.content.Context;

public interface AdInterface {
    void init(AdEventListener listener, Context activity);
    boolean showAd(String unitCode);
    boolean hasAdLoaded(String unitCode);
    void loadAd(String unitCode);
    void addUnit(String unitCode);
    boolean showBanner();
    boolean hideBanner();
    boolean showInterstitial();
    boolean hideInterstitial();
    void showAd();
    void loadAd();
    boolean hasAdLoaded();
    void loadBannerAd();
    void loadInterstitialAd();
    boolean hasBannerAdLoaded();
    boolean hasInterstitialLoaded();
    void setBannerAdCode(String adCode);
    void setInterstitialAdCode(String adCode);
}
