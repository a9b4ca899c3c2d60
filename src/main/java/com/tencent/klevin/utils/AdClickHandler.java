package com.tencent.klevin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.base.log.ARMLog;

/**
 * Handles a click on an ad: opens its download URL.
 */
public class AdClickHandler {

    /** Told of a click that this handler handled, so that it can be reported. */
    public interface ClickCallback {
        void onAdClick();
    }

    public static void handleClick(Context context, String url, AdBean adBean, ClickCallback callback) {
        if (callback != null) {
            callback.onAdClick();
        }
        if (!StringUtils.isNotEmpty(url)) {
            return;
        }
        ARMLog.i("KLEVINSDK_click", "open " + url + " for " + adBean.getRequestId());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
