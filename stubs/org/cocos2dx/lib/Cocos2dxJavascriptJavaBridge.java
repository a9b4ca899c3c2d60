// Stand-in for the cocos2d-x engine's script bridge, which can't be had here: there is no game
// script, so each script handed to it is written to the log under the tag "JsBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "JsBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
