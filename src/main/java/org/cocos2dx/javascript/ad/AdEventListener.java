/*
 * Callbacks an ad helper sends back, each naming its platform and the ad unit code the event
 * concerns.
 */
package org.cocos2dx.javascript.ad;

public interface AdEventListener {
    void onLoadReady(String platName, String unitCode);
    void onLoadFailed(String platName, String unitCode);
    void onRewardOk(String platName, String unitCode);
    void onAdClose(String platName, String unitCode);
    void onAdInterrupt(String platName, String unitCode);
}
