package org.cocos2dx.javascript;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Initialises the TT ad SDK once with the app id and hands out its TTAdManager.
 */
public class TTAdManagerHolder {

    private static TTAdManager sAdManager;

    public static TTAdManager get() {
        return sAdManager;
    }

    public static void init(Context context) {
        if (sAdManager == null) {
            sAdManager = TTAdSdk.init(context.getApplicationContext(), "YOUR_TT_APP_ID");
        }
    }
}
