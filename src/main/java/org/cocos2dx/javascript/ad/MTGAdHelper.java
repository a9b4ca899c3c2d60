/*
 * Serves rewarded video ads from the Mintegral SDK for a list of unit codes and reports their
 * events to an AdEventListener under the name in pfName. init must come first, since it starts the
 * SDK and creates the handler map and code list that addUnit, loadAd, hasAdLoaded and showAd all
 * use. loadAd builds a fresh handler per unit, stores it in the map and starts its load on the UI
 * thread. The handler's listener forwards readiness, load failure, reward, close and show failure,
 * and a close reloads units. The banner and interstitial methods do nothing or return false.
 */
package org.cocos2dx.javascript.ad;

import android.content.Context;
import android.util.Log;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.cocos2dx.javascript.AppActivity;

public class MTGAdHelper implements AdInterface {

    private static String tag = "MTG";
    private AdEventListener listener;
    private Context context;
    /**
     * Maps each added unit code to its current handler: null until loadAd runs for that code, then
     * replaced by each later loadAd.
     */
    private HashMap<String, MTGRewardVideoHandler> mtgRewardVideoHandlers = null;
    public static String pfName = "mtg";
    /**
     * Unit codes in the order added, which loadAd(), hasAdLoaded() and showAd() follow; a code
     * added twice is listed twice but keeps one map entry.
     */
    private ArrayList<String> mUnitCodes;

    @Override
    public void addUnit(String unitCode) {
        // Putting null drops any handler already stored for this code, so adding a unit again
        // leaves it unready until it loads again.
        mtgRewardVideoHandlers.put(unitCode, null);
        mUnitCodes.add(unitCode);
    }

    @Override
    public boolean hasAdLoaded() {
        // True for the first ready unit; with no units added the loop is skipped and the result is
        // false.
        for (String unitCode : mUnitCodes) {
            if (hasAdLoaded(unitCode)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasAdLoaded(String unitCode) {
        // Readiness is the handler's own isReady, so a unit whose load is still running counts as
        // not loaded.
        return mtgRewardVideoHandlers.get(unitCode) != null && mtgRewardVideoHandlers.get(unitCode).isReady();
    }

    @Override
    public boolean hasBannerAdLoaded() {
        // Banners and interstitials are not served by this helper; these methods report false or
        // do nothing.
        return false;
    }

    @Override
    public boolean hasInterstitialLoaded() {
        return false;
    }

    @Override
    public boolean hideBanner() {
        return false;
    }

    @Override
    public boolean hideInterstitial() {
        return false;
    }

    @Override
    public void loadBannerAd() {

    }

    @Override
    public void loadInterstitialAd() {

    }

    @Override
    public void setBannerAdCode(String adCode) {

    }

    @Override
    public void setInterstitialAdCode(String adCode) {

    }

    @Override
    public void init(AdEventListener listener, Context activity) {
        this.listener = listener;
        this.context = activity;
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        sdk.init(sdk.getMTGConfigurationMap("YOUR_MTG_APP_ID", "YOUR_MTG_APP_KEY"), activity);
        mtgRewardVideoHandlers = new HashMap<>();
        mUnitCodes = new ArrayList<>();
    }

    @Override
    public void loadAd() {
        for (String unitCode : mUnitCodes) {
            // A ready unit keeps its loaded ad.
            if (!hasAdLoaded(unitCode)) {
                loadAd(unitCode);
            }
        }
    }

    @Override
    public void loadAd(final String unitCode) {
        //激励视频回调
        MTGRewardVideoHandler handler = new MTGRewardVideoHandler(context, unitCode);
        // The listener captures unitCode, so every event from this handler is reported under the
        // code it was loaded for, not the unitId the SDK passes.
        handler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onAdShow() {
                Log.d(tag, "rewardVideoAd show");
            }

            @Override
            public void onAdClose(boolean isCompleteView, String RewardName, float RewardAmount) {
                Log.d(tag, "rewardVideoAd close");
                // A reward is reported only for a complete view, and it is sent before onAdClose,
                // so the listener receives the reward first.
                if (isCompleteView) {
                    Log.d(tag, "rewardVideoAd rewardVerify");
                    listener.onRewardOk(pfName, unitCode);
                }
                listener.onAdClose(pfName, unitCode);
                // Reloads every added unit that is not ready, not only the one that closed.
                loadAd();
            }

            @Override
            public void onEndcardShow(String unitId) {
                Log.d(tag, "rewardVideoAd endcard");
            }

            @Override
            public void onShowFail(String errorMsg) {
                Log.d(tag, "rewardVideoAd error");
                // A failed show is reported as an interruption; unlike a close, no reload follows.
                listener.onAdInterrupt(pfName, unitCode);
            }

            @Override
            public void onVideoComplete(String unitId) {
                Log.d(tag, "rewardVideoAd finished");
            }

            @Override
            public void onVideoAdClicked(String unitId) {
                Log.d(tag, "rewardVideoAd clicked");
            }

            @Override
            public void onVideoLoadSuccess(String unitId) {
                Log.d(tag, "rewardVideoAd loaded");
                // Only this callback tells the listener the unit is ready; onLoadSuccess below
                // only logs.
                listener.onLoadReady(pfName, unitCode);
            }

            @Override
            public void onLoadSuccess(String unitId) {
                Log.d(tag, "rewardVideoAd loaded");
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                Log.d(tag, errorMsg);
                // The unready handler stays in the map, so hasAdLoaded stays false until another
                // load succeeds.
                listener.onLoadFailed(pfName, unitCode);
            }
        });
        // The new handler replaces the old one at once, so hasAdLoaded reads the new, still
        // loading handler until its load completes.
        mtgRewardVideoHandlers.put(unitCode, handler);
        // The load is posted to the UI thread, so this method returns before loading starts.
        AppActivity.getAppActivity().runOnUiThread(() -> {
            handler.load();
        });
    }

    @Override
    public boolean showBanner() {
        return false;
    }

    @Override
    public boolean showInterstitial() {
        return false;
    }

    @Override
    public void showAd() {
        // Stops at the first unit that shows. Each unit that is not ready first reports
        // onLoadFailed and reloads every unit that is not ready.
        for (String unitCode : mUnitCodes) {
            if (showAd(unitCode)) {
                break;
            }
        }
    }

    @Override
    public boolean showAd(String unitCode) {
        // The readiness check runs on the UI thread; the result is awaited here
        FutureTask<Boolean> result = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean isRewardReady() {
                return mtgRewardVideoHandlers.get(unitCode) != null && mtgRewardVideoHandlers.get(unitCode).isReady();
            }

            public Boolean call() {
                return isRewardReady();
            }
        });
        AppActivity.getAppActivity().runOnUiThread(result);
        try {
            // get() blocks until the UI thread has run the check, and any exception from it is
            // handled like an unready unit.
            if (result.get()) {
                Log.d(tag, "展示激励视频");
                AppActivity.getAppActivity().runOnUiThread(() -> {
                    // The handler is looked up when this runs, so the show uses whichever handler
                    // the map holds for the code at that moment.
                    mtgRewardVideoHandlers.get(unitCode).show("1");
                });
                return true;
            } else {
                Log.d(tag, "请先加载广告");
                listener.onLoadFailed(pfName, unitCode);
                loadAd();
            }
        } catch (Exception e) {
            Log.d(tag, "请先加载广告");
            listener.onLoadFailed(pfName, unitCode);
            loadAd();
        }
        return false;
    }
}
