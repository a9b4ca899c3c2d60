/*
 * Downloads the icard's icon with a blocking network read, which Android forbids on the main
 * thread, and posts the decoded picture to the activity's coverBitmap on the main thread.
 */
package com.tencent.klevin.ads.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.utils.MainThreadRunner;
import com.tencent.klevin.utils.StringUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Fetches the icard's icon, shown as the end card's cover. */
final class IcardLoadTask implements Runnable {
    private final RewardAdActivity activity;
    private final JSONObject icard;

    IcardLoadTask(RewardAdActivity activity, JSONObject icard) {
        this.activity = activity;
        this.icard = icard;
    }

    @Override
    public void run() {
        // A missing or empty "icon" value ends the task at once, leaving coverBitmap as it was.
        String icon = icard.optString("icon");
        if (!StringUtils.isNotEmpty(icon)) {
            return;
        }
        // try-with-resources closes the stream on success and on failure; decodeStream gives null
        // for data it cannot decode, and that null is posted too.
        try (InputStream in = new URL(icon).openStream()) {
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            MainThreadRunner.post(() -> activity.coverBitmap = bitmap);
        } catch (IOException e) {
            // Failures are only logged; a malformed URL lands here as well, since
            // MalformedURLException is an IOException.
            ARMLog.e("KLEVINSDK_rewardAd", "icard icon: " + e.getMessage());
        }
    }
}
