// Stand-in for the GDT SDK's anti-addiction service, which is not rebuilt here: its callbacks.
package com.qq.e.comm.datadetect;

public interface HSI {
    int FUNCTION_USER_IDENTIFICATION = 1;
    int FUNCTION_USER_STATUS = 2;

    interface CallBack {
        void onError(int function, int code, String message);

        void onUserIdentificationResponse(String response);

        void onUserStatusResponse(String response);
    }
}
