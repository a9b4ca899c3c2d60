// Stand-in for the MTG ad SDK, an ad service that is not rebuilt here: takes the app's id and key.
package com.mintegral.msdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> config = new HashMap<>();
        config.put("appId", appId);
        config.put("appKey", appKey);
        return config;
    }

    public void init(Map<String, String> config, Context context) {
        Log.i("MIntegralSDK", "init app " + config.get("appId"));
    }
}
