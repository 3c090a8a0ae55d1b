/*
 * Stand-in for Google's mobile ads SDK (ad services are not rebuilt here): every ad loads at
 * once and is blank; showing one reports it shown, then dismissed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private AdListener adListener;
    private boolean collapsible;

    public AdView(Context context) {
        super(context);
    }

    /** A blank ad needs no unit id; the call is accepted and ignored. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** Shows a blank banner of the set size and reports it loaded. */
    public void loadAd(AdRequest request) {
        collapsible = request.networkExtras.containsKey("collapsible");
        setBackgroundColor(Color.LTGRAY);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(),
                getResources().getDisplayMetrics());
        setMinimumHeight(height);
        if (adListener != null) adListener.onAdLoaded();
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    public void destroy() {
        adListener = null;
    }
}
