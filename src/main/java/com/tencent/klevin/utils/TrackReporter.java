/*
 * trackEvent is the one-macro case of trackEvents; responses and failures are only logged, never
 * retried.
 */
package com.tencent.klevin.utils;

import android.net.Uri;

import com.tencent.klevin.base.log.ARMLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Requests an ad's tracking URLs in the background, each with the event's values in place of
 * their macros, such as {PLAY_EVENT_TYPE}.
 */
public class TrackReporter {
    private static final String TAG = "KLEVINSDK_track";
    private static final TrackReporter INSTANCE = new TrackReporter();

    public static TrackReporter getInstance() {
        return INSTANCE;
    }

    public void trackEvent(List<String> urls, String value, String macro) {
        trackEvents(urls, Collections.singletonList(value), Collections.singletonList(macro));
    }

    /**
     * values and macros pair by index, so values needs at least as many entries as macros; an
     * empty urls list does nothing.
     */
    public void trackEvents(List<String> urls, List<String> values, List<String> macros) {
        for (String url : urls) {
            for (int i = 0; i < macros.size(); i++) {
                // replace swaps every occurrence; e.g. "x?e={PLAY_EVENT_TYPE}" with value
                // "ad_apk_play_midpoint" becomes "x?e=ad_apk_play_midpoint", while a space in a
                // value would become %20.
                url = url.replace(macros.get(i), Uri.encode(values.get(i)));
            }
            // The loop variable is reassigned above, so the lambda needs this final copy.
            final String trackUrl = url;
            ARMLog.d(TAG, "track " + trackUrl);
            TaskExecutor.getInstance().execute(() -> request(trackUrl));
        }
    }

    private void request(String url) {
        try {
            // openConnection sends nothing; getResponseCode below performs the default GET and
            // waits for the reply.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            ARMLog.d(TAG, "tracked " + connection.getResponseCode() + " " + url);
            // The body is never read; disconnect releases the connection.
            connection.disconnect();
        } catch (IOException e) {
            // Only IOException is caught, which includes a malformed URL.
            ARMLog.e(TAG, "track failed " + url + ": " + e.getMessage());
        }
    }
}
