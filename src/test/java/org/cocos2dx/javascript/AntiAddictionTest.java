/*
 * Checks that AntiAddictionManager's answers reach the game script through the engine bridge. An
 * account name with a single quote arrives escaped as \' in both the identification JSON and the
 * status text, and an empty account leads to AntiAddictionUtil.responseError();. Each call gets
 * 100 ms of looper time, and startGame clears the log so told() holds only these calls' scripts.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameScript.runFor;
import static org.cocos2dx.javascript.GameScript.told;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.antiAddiction.AntiAddictionManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    @Before
    public void startGame() {
        Robolectric.buildActivity(AppActivity.class).setup();
        runFor(100);
        ShadowLog.reset();
    }

    @Test
    public void identificationAndStatusReachTheScriptEscaped() {
        // The quote must be escaped because the reply goes inside a single-quoted script string.
        AntiAddictionManager.judgeUserIdentification("o'neil", "110101200001011234");
        runFor(100);
        AntiAddictionManager.judgeUserStatus();
        runFor(100);

        assertTrue(told().stream().anyMatch(script -> script.startsWith("AntiAddictionUtil.userIdentificationResponse('{")
                && script.contains("\"userAccount\":\"o\\'neil\"") && script.endsWith("}');")));
        assertTrue(told().contains("AntiAddictionUtil.userStatusResponse('o\\'neil identified');"));
    }

    @Test
    public void serviceErrorReachesTheScriptAsResponseError() {
        AntiAddictionManager.judgeUserIdentification("", "110101200001011234");
        runFor(100);

        assertTrue(told().contains("AntiAddictionUtil.responseError();"));
    }
}
