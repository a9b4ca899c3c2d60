package com.tencent.klevin.core.ad;

/**
 * Errors reported to an ad's listener.
 */
public enum AdErrorCode {
    AD_VIDEO_PLAY_ERROR(2001, "视频播放失败");

    public final int code;
    public final String message;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
