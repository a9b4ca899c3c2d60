/*
 * Both public methods take the same eleven fields in the same order and differ only in the kind,
 * "ad" or "play", that report prefixes; each event becomes one info line.
 */
package com.tencent.klevin.data.report;

import com.tencent.klevin.base.log.ARMLog;

/**
 * Reports ad and playback events with their fields. The report server is an ad service that is
 * not rebuilt here, so each event goes to the log.
 */
public class AdEventReporter {
    /**
     * Separates report lines from the click and track logs, which use their own tags.
     */
    private static final String TAG = "KLEVINSDK_report";

    /**
     * Same parameter order as reportPlayEvent, so a call can switch between them without
     * reordering.
     */
    public static void reportAdEvent(String adType, String requestId, String event, int errorCode,
                                     String errorMsg, String extra, int subErrorCode, String subErrorMsg,
                                     String status, int adCount, int costMillis) {
        report("ad", adType, requestId, event, errorCode, errorMsg, extra, subErrorCode, subErrorMsg,
                status, adCount, costMillis);
    }

    public static void reportPlayEvent(String adType, String requestId, String event, int errorCode,
                                       String errorMsg, String extra, int subErrorCode, String subErrorMsg,
                                       String status, int adCount, int costMillis) {
        report("play", adType, requestId, event, errorCode, errorMsg, extra, subErrorCode, subErrorMsg,
                status, adCount, costMillis);
    }

    private static void report(String kind, String adType, String requestId, String event, int errorCode,
                               String errorMsg, String extra, int subErrorCode, String subErrorMsg,
                               String status, int adCount, int costMillis) {
        // Concatenation prints null fields as "null" and costMillis under the name cost; for
        // example kind "ad", event "show", requestId "r1" starts "ad event=show adType=...
        // requestId=r1".
        ARMLog.i(TAG, kind + " event=" + event + " adType=" + adType + " requestId=" + requestId
                + " status=" + status + " errorCode=" + errorCode + " errorMsg=" + errorMsg
                + " extra=" + extra + " subErrorCode=" + subErrorCode + " subErrorMsg=" + subErrorMsg
                + " adCount=" + adCount + " cost=" + costMillis);
    }
}
