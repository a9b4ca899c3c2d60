package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tendcloud.tenddata.game.a_2;
import com.tendcloud.tenddata.game.ab;
import com.tendcloud.tenddata.game.ac;

import java.util.Map;

/**
 * 数据分析类(TDGA)，SDK的入口：初始化、页面生命周期、自定义事件等。
 * you can use it like this:
 * <p>
 * Define a class a extends Activity to control which is launch class in your application, then <p>
 * add code like: <p>
 * protected void onPause() {<p>
 * super.onPause();<p>
 * TalkingDataGA.onPause(this);<p>
 * }<p>
 * protected void onResume() {<p>
 * super.onResume();<p>
 * TalkingDataGA.onResume(this);<p>
 * }<p>
 */


public final class TalkingDataGA {
    private static final String TAG = "TDGA";
    public static final boolean DEBUG = false;
    public static final int PLATFORM_TYPE_NATIVE = 0;
    public static final int PLATFORM_TYPE_COCOS2DX = 1;
    public static final int PLATFORM_TYPE_UNITY = 2;
    public static final int PLATFORM_TYPE_AIR = 3;
    public static final int PLATFORM_TYPE_PHONEGAP = 4;

    /**
     * One of the PLATFORM_TYPE_ values. It starts as native and is public so it can be set from
     * outside.
     */
    public static int sPlatformType = PLATFORM_TYPE_NATIVE;

    /**
     * Before using TalkingData, please invoke this API which should be in your launch activity.
     * 在使用talkingdata服务之前，请在你的程序的启动类中调用该接口
     *
     * @param context Android Context
     * @param appid   set the talkingdata's app id
     */
    public static synchronized void init(Context context, String appid, String partnerId) {
        // synchronized, so concurrent init calls run one at a time.
        ac.a(context, appid, partnerId, a_2.GAME);
    }

    /**
     * 需要使用activity类中，在onPause()时，调用此方法，才能记录用户的运行时间
     */
    public static void onPause(Activity context) {
        ac.b(context, a_2.GAME);
    }

    /**
     * 需要使用activity类中，在onResume()时，调用此方法，才能记录用户的运行时间
     */
    public static void onResume(Activity context) {
        ac.a(context, a_2.GAME);
    }

    /**
     * The only lifecycle call here that takes no Context.
     */
    public static void onKill() {
        ac.onKill(a_2.GAME);
    }

    /**
     * 如果SDK已保存Context，则返回对应的deviceId，否则返回null
     *
     * @see #getDeviceId(Context)
     */
    public static String getDeviceId() {
        // Returns null until a Context has been saved in ab.g_3; use getDeviceId(Context) before
        // that.
        String r = null;
        if (ab.g_3 != null) {
            r = getDeviceId(ab.g_3);
        }
        return r;
    }

    public static String getDeviceId(Context context) {
        return ac.d(context, a_2.GAME);
    }

    public static String getPartnerId(Context context) {
        return ac.c(context, a_2.GAME);
    }

    public static String getAppId(Context context) {
        return ac.b(context, a_2.GAME);
    }

    /**
     * 为游戏应用添加自定义事件的接口，事件名由client自定义。
     *
     * @param eventId 自定义的事件的ID。
     */
    public static void onEvent(String eventId) {
        // Passing null means the event has no parameters.
        onEvent(eventId, null);

    }

    /**
     * 为游戏应用添加自定义事件的接口，事件名由client自定义。
     *
     * @param eventId 自定义事件的ID。
     * @param eventParams 自定义的事件的参数。
     */
    public static void onEvent(String eventId, Map<String, Object> eventParams) {
        // Uses the saved ab.g_3 Context, so this form relies on a Context already being saved.
        onEvent(ab.g_3, eventId, eventParams);
    }

    /**
     * 为游戏应用添加自定义事件的接口，事件名由client自定义。
     *
     * @param context 当前上下文环境。
     * @param eventId 自定义事件的ID。
     * @param eventParams 自定义的事件的参数。
     */
    public static void onEvent(Context context, String eventId, Map<String, Object> eventParams) {
        ac.a(context, eventId, eventParams, a_2.GAME);
    }

    /**
     * 设置全局键值对。
     */
    public static void setGlobalKV(String key, Object value) {
        ac.a(key, value, a_2.GAME);
    }

    public static void removeGlobalKV(String key) {
        ac.a(key, a_2.GAME);
    }

    /**
     * 关闭详细日志
     */
    public static void setVerboseLogDisabled(){
        ac.c();
    }

    protected static void initWithActivity(Activity activity, String appid, String partnerid) {
        ac.a(activity, appid, partnerid, a_2.GAME);
    }

    /**
     * 空方法，仅输出日志并返回null。
     */
    public static String callNullMethod() {
        Log.d(TAG, "null method called");
        return null;
    }

    /**
     * 返回SDK保存的Context。
     */
    public static Context getContext() {
        // TDGAAccount returns 0 or does nothing when this is null, so its durations need a saved
        // Context.
        return ac.b();
    }
}
