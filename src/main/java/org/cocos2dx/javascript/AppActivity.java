/*
 * Starts the game activity, adds two overlay containers for ad views, then sets up and preloads
 * TTAdHelper and MTGAdHelper with their units and initialises AntiAddictionManager. The activity
 * is also the AdEventListener, turning each callback into a call on the script's AdUtil object,
 * run on the GL thread. Static fields let other code reach the instance and the helpers.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.cocos2dx.javascript.ad.AdEventListener;
import org.cocos2dx.javascript.ad.MTGAdHelper;
import org.cocos2dx.javascript.ad.TTAdHelper;
import org.cocos2dx.javascript.antiAddiction.AntiAddictionManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's start: sets up both ad SDKs and anti-addiction, and hands every ad event to the game
 * script as AdUtil.&lt;event&gt;('&lt;platform&gt;', '&lt;unit code&gt;').
 */
public class AppActivity extends Cocos2dxActivity implements AdEventListener {

    /**
     * Set in onCreate and not cleared here, so it holds the most recently created instance.
     */
    private static AppActivity sAppActivity;
    // 用户id, sent with reward video requests
    public static String userId = "";
    /**
     * Replaced with new helpers each time onCreate runs.
     */
    public static TTAdHelper ttAdHelper;
    public static MTGAdHelper mtgAdHelper;

    public FrameLayout mBannerContainer;
    public FrameLayout mInterstitialContainer;

    public static AppActivity getAppActivity() {
        return sAppActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sAppActivity = this;
        mInterstitialContainer = new FrameLayout(this);
        // Added before the banner container, so the banner is drawn above this full-screen layer.
        addContentView(mInterstitialContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mBannerContainer = new FrameLayout(this);
        // Full width, height wrapping its content, gravity pinning it to the bottom edge.
        addContentView(mBannerContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        TTAdManagerHolder.init(this);
        ttAdHelper = new TTAdHelper();
        ttAdHelper.init(this, this);
        ttAdHelper.addUnit("YOUR_TT_REWARD_CODE");
        ttAdHelper.setBannerAdCode("YOUR_TT_BANNER_CODE");
        ttAdHelper.setInterstitialAdCode("YOUR_TT_INTERSTITIAL_CODE");
        ttAdHelper.loadAd();
        ttAdHelper.loadBannerAd();
        ttAdHelper.loadInterstitialAd();

        mtgAdHelper = new MTGAdHelper();
        mtgAdHelper.init(this, this);
        mtgAdHelper.addUnit("YOUR_MTG_REWARD_UNIT");
        mtgAdHelper.loadAd();

        AntiAddictionManager.getInstance().init();
    }

    private void sendToScript(String event, String platName, String unitCode) {
        // For event onRewardOk, platName tt and unitCode u1 this gives AdUtil.onRewardOk('tt',
        // 'u1'); values go in between single quotes as they are.
        final String script = "AdUtil." + event + "('" + platName + "', '" + unitCode + "');";
        // Cocos2dxJavascriptJavaBridge.evalString must run on the GL thread, where the JavaScript
        // engine runs, whichever thread the ad callback arrives on.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * Each callback passes its own name as the event, so the script function called has the same
     * name as the Java method.
     */
    @Override
    public void onLoadReady(String platName, String unitCode) {
        sendToScript("onLoadReady", platName, unitCode);
    }

    @Override
    public void onLoadFailed(String platName, String unitCode) {
        sendToScript("onLoadFailed", platName, unitCode);
    }

    @Override
    public void onRewardOk(String platName, String unitCode) {
        sendToScript("onRewardOk", platName, unitCode);
    }

    @Override
    public void onAdClose(String platName, String unitCode) {
        sendToScript("onAdClose", platName, unitCode);
    }

    @Override
    public void onAdInterrupt(String platName, String unitCode) {
        sendToScript("onAdInterrupt", platName, unitCode);
    }
}
