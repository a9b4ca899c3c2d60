/*
 * Screen on and off callbacks, which ScreenStateManager calls on every registered listener.
 */
package com.tencent.klevin.monitor;

public interface ScreenStateListener {
    void onScreenOn();

    void onScreenOff();
}
