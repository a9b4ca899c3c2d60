package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameScript.runFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: launches the game in Robolectric, watches one TT reward video and prints the
 * log, with what went to the game script under the tag JsBridge. Not part of the default test run:
 * mvn -q test -Dtest=RunGame
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        runFor(100);
        AppActivity.ttAdHelper.showAd();
        runFor(3000);
        ShadowDialog.getLatestDialog().dismiss();
        runFor(100);
    }
}
