/*
 * Connects a JavaScript game layer to the GDT SDK's user identification and user status checks.
 * init starts the SDK, registers one callback with GDTHopeService and keeps the returned service.
 * The static judge methods send requests through that service. Each result reaches the callback,
 * which schedules a matching AntiAddictionUtil function call on the GL thread. init must run
 * before either judge method.
 */
package org.cocos2dx.javascript.antiAddiction;

import android.util.Log;

import com.qq.e.comm.datadetect.GDTHopeService;
import com.qq.e.comm.datadetect.HSI;
import com.qq.e.comm.managers.GDTAdSdk;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AntiAddictionManager {

    /**
     * Set only by init, and both static request methods dereference it, so they need getInstance
     * and then init to have run first.
     */
    private GDTHopeService mHopeService;

    public static String TAG = "AntiAddiction";

    // 单例模式
    private static AntiAddictionManager mInstance = null;

    public static AntiAddictionManager getInstance() {
        if (mInstance == null) {
            mInstance = new AntiAddictionManager();
        }
        return mInstance;
    }

    public void init(){
        Log.d(TAG, "start init");
        GDTAdSdk.init(AppActivity.getAppActivity(), "YOUR_GDT_APP_ID");
        HSI.CallBack callback = new HSI.CallBack() {
            @Override
            public void onError(final int function, final int code, final String message) {
                Log.d(TAG, "onError: function: " + function + "code: " + code + "message: " + message);
                // evalString is called only from inside runOnGLThread, so the callbacks hand their
                // work to the GL thread instead of calling into the script engine directly.
                AppActivity.getAppActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("AntiAddictionUtil.responseError();");
                    }
                });
            }

            @Override
            public void onUserIdentificationResponse(final String response) {
                Log.d(TAG, "onUserIdentificationResponse: " + response);
                AppActivity.getAppActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is placed inside a single-quoted JS literal, so it is
                        // escaped first; for example, it's becomes it\'s.
                        Cocos2dxJavascriptJavaBridge.evalString("AntiAddictionUtil.userIdentificationResponse('" + escapeJs(response) + "');");
                    }
                });
            }

            @Override
            public void onUserStatusResponse(final String response) {
                Log.d(TAG, "onUserStatusResponse: " + response);
                AppActivity.getAppActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("AntiAddictionUtil.userStatusResponse('" + escapeJs(response) + "');");
                    }
                });
            }
        };

        mHopeService = GDTHopeService.getInstance().addCallback(callback);
    }

    // Escapes a value for use inside a single-quoted JS string literal
    private static String escapeJs(String value) {
        // String.valueOf turns null into "null". Backslashes are replaced first so that the
        // backslashes added by the later replacements are not doubled.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public static void judgeUserIdentification(String userAccount, String userId) {
        Log.d(TAG, "start judgeUserIdentification");
        // The answer arrives asynchronously through onUserIdentificationResponse or onError in the
        // callback registered by init.
        mInstance.mHopeService.judgeUserIdentification(userAccount, userId, null);
    }

    public static void judgeUserStatus() {
        Log.d(TAG, "start judgeUserStatus");
        mInstance.mHopeService.judgeUserStatus(null);
    }
}
