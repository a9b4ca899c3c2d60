// Stand-in for the TT ad SDK, an ad service that is not rebuilt here: an express banner or
// interstitial renders as a plain View of the asked size; an interstitial shows as a dialog.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private final Context mContext;
    private final AdSlot mAdSlot;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdInteractionListener mListener;
    private View mView;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        mContext = context;
        mAdSlot = adSlot;
    }

    public interface AdInteractionListener {
        void onAdDismiss();

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** The stand-in's banner has one picture, so there is nothing to rotate. */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public void render() {
        final float width = mAdSlot.getExpressViewAcceptedWidth();
        final float height = mAdSlot.getExpressViewAcceptedHeight();
        mView = new View(mContext);
        mView.setBackgroundColor(Color.LTGRAY);
        mView.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
        mHandler.post(() -> mListener.onRenderSuccess(mView, width, height));
    }

    public void showInteractionExpressAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(mView);
        dialog.setOnDismissListener(d -> mListener.onAdDismiss());
        dialog.show();
        mHandler.post(() -> mListener.onAdShow(mView, 1));
    }
}
