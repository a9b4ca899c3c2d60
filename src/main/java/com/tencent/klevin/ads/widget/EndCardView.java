/*
 * Builds a semi-transparent text card pinned to the bottom of a RelativeLayout with the icard's
 * title and description. updateAd swaps the ad without rebuilding the view and decides visibility,
 * and dismiss takes the card out of the layout.
 */
package com.tencent.klevin.ads.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.utils.AdClickHandler;

import org.json.JSONObject;

/**
 * The app card laid at the bottom of an ad's screen while its video plays: the icard's title and
 * description. A click on it opens the ad's download URL and goes to the ClickCallback.
 */
public class EndCardView {
    private final RelativeLayout root;
    private final TextView card;
    /**
     * Not final because updateAd replaces it.
     */
    private AdBean adBean;

    public EndCardView(RelativeLayout root, AdBean adBean, final Context context,
                       final AdClickHandler.ClickCallback callback) {
        this.root = root;
        card = new TextView(context);
        // 0xCC000000 is black at alpha 0xCC, 204 of 255, about 80% opaque.
        card.setBackgroundColor(0xCC000000);
        card.setTextColor(Color.WHITE);
        card.setPadding(24, 24, 24, 24);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, not the constructor's argument, so a click after
                // updateAd opens the newer ad's URL.
                AdClickHandler.handleClick(context, EndCardView.this.adBean.getDownload_url(),
                        EndCardView.this.adBean, callback);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, height wrapping the two text lines, pinned to the bottom edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(card, params);
        // The first ad goes through updateAd too, so a null ad or one without an icard starts the
        // card GONE.
        updateAd(adBean);
    }

    public void updateAd(AdBean adBean) {
        this.adBean = adBean;
        JSONObject icard = adBean == null ? null : adBean.getIcard();
        // When the card is hidden its text is left as the previous ad set it.
        card.setVisibility(icard == null ? View.GONE : View.VISIBLE);
        if (icard != null) {
            // optString gives "" for a missing title or desc, so the card still shows two lines,
            // one possibly empty.
            card.setText(icard.optString("title") + "\n" + icard.optString("desc"));
        }
    }

    public void dismiss() {
        root.removeView(card);
    }
}
