package com.tencent.klevin.data.config;

/**
 * The ads' settings per position, at their defaults.
 */
public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    /** Seconds of a reward video that play before it can be closed. */
    public int getSkipDelay(long posId) {
        return 5;
    }

    public boolean isScreenListenerDisabled() {
        return false;
    }

    /** 2 makes the playing video clickable. */
    public int getVideoClickMode(long posId) {
        return 0;
    }

    /** 1 makes the whole end card clickable, anything else only its button. */
    public int getEndCardClickMode(long posId) {
        return 0;
    }
}
