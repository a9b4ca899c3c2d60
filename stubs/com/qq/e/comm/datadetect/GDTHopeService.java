// Stand-in for the GDT SDK's anti-addiction service, which is not rebuilt here: it identifies the
// user it is given and reports that user's status, answering every registered callback later on
// the main looper. An empty account or id, or a status asked before any identification, is an
// error.
package com.qq.e.comm.datadetect;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GDTHopeService {
    public static final int ERROR_INVALID_USER = 1;

    private static final GDTHopeService INSTANCE = new GDTHopeService();

    private final List<HSI.CallBack> mCallbacks = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private JSONObject mUser;

    public static GDTHopeService getInstance() {
        return INSTANCE;
    }

    public GDTHopeService addCallback(HSI.CallBack callback) {
        mCallbacks.add(callback);
        return this;
    }

    public void judgeUserIdentification(String userAccount, String userId, Map<String, String> extra) {
        if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(userId)) {
            answerError(HSI.FUNCTION_USER_IDENTIFICATION, "empty user account or id");
            return;
        }
        Map<String, String> user = new HashMap<>();
        user.put("userAccount", userAccount);
        user.put("userId", userId);
        mUser = new JSONObject(user);
        final String response = mUser.toString();
        mHandler.post(() -> {
            for (HSI.CallBack callback : mCallbacks) {
                callback.onUserIdentificationResponse(response);
            }
        });
    }

    public void judgeUserStatus(Map<String, String> extra) {
        if (mUser == null) {
            answerError(HSI.FUNCTION_USER_STATUS, "no identified user");
            return;
        }
        final String response = mUser.optString("userAccount") + " identified";
        mHandler.post(() -> {
            for (HSI.CallBack callback : mCallbacks) {
                callback.onUserStatusResponse(response);
            }
        });
    }

    private void answerError(final int function, final String message) {
        mHandler.post(() -> {
            for (HSI.CallBack callback : mCallbacks) {
                callback.onError(function, ERROR_INVALID_USER, message);
            }
        });
    }
}
