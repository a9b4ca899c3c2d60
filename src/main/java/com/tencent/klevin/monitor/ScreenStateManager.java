/*
 * A singleton whose one broadcast receiver fans each screen on or off broadcast out to all
 * registered listeners, on the main thread where registerReceiver without a handler delivers them.
 */
package com.tencent.klevin.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the system's screen off and on broadcasts to the registered listeners. init registers for
 * them once per application.
 */
public class ScreenStateManager {
    private static final ScreenStateManager INSTANCE = new ScreenStateManager();

    /**
     * Copy-on-write: dispatch iterates a snapshot, so a listener that registers or unregisters
     * inside its callback does not disturb the broadcast in progress.
     */
    private final List<ScreenStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Application context whose receiver is registered; null until the first init.
     */
    private Context appContext;

    public static ScreenStateManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Compared as application contexts, so each new ad screen calling init with its activity
        // adds no second receiver.
        if (appContext == context.getApplicationContext()) {
            return;
        }
        // The receiver is tied to the application context, so it outlives any single activity.
        appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter holds only the on and off actions, so any action other than SCREEN_ON
                // counts as off.
                boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                for (ScreenStateListener listener : listeners) {
                    if (on) {
                        listener.onScreenOn();
                    } else {
                        listener.onScreenOff();
                    }
                }
            }
        }, filter);
    }

    /**
     * No duplicate check: a listener added twice hears each broadcast twice, and one unregister
     * removes only one copy.
     */
    public void register(ScreenStateListener listener) {
        listeners.add(listener);
    }

    public void unregister(ScreenStateListener listener) {
        listeners.remove(listener);
    }
}
