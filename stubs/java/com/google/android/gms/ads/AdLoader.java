/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a plain replacement
 * that lets the app run. Banners and interstitials fill at once; native requests alternate
 * between a test app-install ad and a test content ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.List;

/**
 * Native ad requests: one load answers an app-install ad, the next a content ad, and so on. A load
 * whose kind has no listener answers no fill.
 */
public final class AdLoader {
    /**
     * One static count shared by every AdLoader decides each answer: loads 0, 2, 4 give an
     * app-install ad and loads 1, 3 give a content ad. The real SDK fetches ads from its servers
     * instead.
     */
    private static int loads;

    private final AdListener adListener;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;

    private AdLoader(Builder builder) {
        this.adListener = builder.adListener;
        this.appInstallListener = builder.appInstallListener;
        this.contentListener = builder.contentListener;
    }

    /**
     * The request is ignored, and the answer is posted to the main looper, so it arrives only when
     * that looper runs.
     */
    public void loadAd(AdRequest request) {
        final boolean appInstall = loads++ % 2 == 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appInstall && appInstallListener != null) {
                    appInstallListener.onAppInstallAdLoaded(new TestAppInstallAd());
                } else if (!appInstall && contentListener != null) {
                    contentListener.onContentAdLoaded(new TestContentAd());
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {
        private AdListener adListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;

        /**
         * The context and ad unit id are ignored here, whereas the real builder uses them to reach
         * the ad service.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are dropped, so they change nothing in this stub.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /** A solid colour in place of an ad's picture. */
    private static final class SolidImage extends NativeAd.Image {
        private final int color;

        SolidImage(int color) {
            this.color = color;
        }

        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }
    }

    private static final class TestAppInstallAd extends NativeAppInstallAd {
        @Override
        public VideoController getVideoController() {
            return new VideoController();
        }

        @Override
        public CharSequence getHeadline() {
            return "Test app ad";
        }

        @Override
        public CharSequence getBody() {
            return "This is a test ad from the ads stand-in.";
        }

        @Override
        public CharSequence getCallToAction() {
            return "Install";
        }

        @Override
        public CharSequence getPrice() {
            return "Free";
        }

        @Override
        public CharSequence getStore() {
            return "Test store";
        }

        @Override
        public Double getStarRating() {
            return 4.0;
        }
    }

    private static final class TestContentAd extends NativeContentAd {
        @Override
        public CharSequence getHeadline() {
            return "Test content ad";
        }

        @Override
        public CharSequence getBody() {
            return "This is a test ad from the ads stand-in.";
        }

        @Override
        public CharSequence getCallToAction() {
            return "Open";
        }

        @Override
        public CharSequence getAdvertiser() {
            return "Test advertiser";
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return Collections.<NativeAd.Image>singletonList(new SolidImage(Color.rgb(0x1e, 0x5a, 0xa8)));
        }

        @Override
        public NativeAd.Image getLogo() {
            return new SolidImage(Color.rgb(0xd4, 0xa0, 0x17));
        }
    }
}
