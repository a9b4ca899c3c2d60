// Stand-in for the GDT SDK's anti-addiction service, which is not rebuilt here: takes the app id.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
        Log.i("GDTAdSdk", "init app " + appId);
    }
}
