/*
 * Stand-in for Google's mobile ads SDK (ad services are not rebuilt here): every ad loads at
 * once and is blank; showing one reports it shown, then dismissed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked, in dp, and about a sixth of that high (at least 50 dp). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, width / 6));
    }

    public int getHeight() {
        return height;
    }
}
