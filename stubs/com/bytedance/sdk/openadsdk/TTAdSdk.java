// Stand-in for the TT ad SDK, an ad service that is not rebuilt here: its entry point.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    public static TTAdManager init(Context context, String appId) {
        Log.i("TTAdSdk", "init app " + appId);
        return new TTAdManager();
    }
}
