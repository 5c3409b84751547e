/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a plain replacement
 * that lets the app run. AdLoader fills native requests with test ads of these types.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows nothing, unlike the SDK's, which plays the ad's media.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
