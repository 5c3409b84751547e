/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a plain replacement
 * that lets the app run. Banners and interstitials fill at once; native requests alternate
 * between a test app-install ad and a test content ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /**
     * Always 50 dp; the SDK's varies with screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
