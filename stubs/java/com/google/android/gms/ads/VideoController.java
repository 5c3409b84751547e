/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a plain replacement
 * that lets the app run. Banners and interstitials fill at once; native requests alternate
 * between a test app-install ad and a test content ad.
 */
package com.google.android.gms.ads;

public final class VideoController {
    /**
     * Stored but never called, unlike the SDK's, which calls them on video end.
     */
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
