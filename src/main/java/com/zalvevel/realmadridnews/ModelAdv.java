/*
 * Wraps the Google Mobile Ads SDK for three ad formats: a banner that is reused across containers,
 * an interstitial shown behind a random gate, and native app-install or content ads inflated into
 * a container. DcShowQc gates the banner and native loads but not the interstitial. The
 * interstitial flow needs loadAdsFull to run before showAds can show anything. showAds stores the
 * caller's callback, and onAdClosed reports through that stored callback and then starts loading
 * the next interstitial. For native ads, loadNativeAd keeps the context and container in fields
 * that its listeners read when an ad arrives; the listeners fill a fresh layout through the
 * private populate helpers and replace the container's children with it.
 */
package com.zalvevel.realmadridnews;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;
import java.util.Random;

public class ModelAdv {
    /**
     * dcshowqc = true // qc bat len.
     * dcshowqc = false // qc tat di.
     */
    public boolean DcShowQc = true;
    // banner dùng lại giữa các lần load.
    public AdView advBanner = null;

    /**
     * loadNativeAd writes MContext and parentView, and its listeners read them when an ad arrives.
     * A later call therefore sends an ad still loading from an earlier call into the newer
     * container.
     */
    private Context MContext;
    private RelativeLayout parentView;
    /**
     * Holds the container most recently passed to loadAdsBanner. The banner's onAdLoaded makes
     * this container visible, which may not be the one the AdView was created for.
     */
    private RelativeLayout advViewBanner;
    /**
     * Becomes true once the banner has loaded and is reset only when a new AdView is created. A
     * reused banner that has already loaded therefore shows its new container at once.
     */
    private boolean checkBannerLoad = false;
    private InterstitialAd interstitial;
    /**
     * Every showAds call sets this field and onAdClosed reads it, so the callback that receives
     * true is the one passed to the latest showAds.
     */
    TVDResponseAds responseAds;
    private TVDBannerResponseAds bannerResponseAds;
    /**
     * While true, showAds shows a loaded interstitial without the random gate. onAdClosed clears
     * it, and the three-argument loadAdsFull sets it.
     */
    boolean checkFirst = true;
    Context contextFull;
    /**
     * The listener reads idAdsFull back when it loads the next interstitial after one closes.
     */
    String idAdsFull;

    Random rd = new Random();

    /**
     * show advertise banner
     * mContext: context.
     * viewaddban: view QC Banner
     * advid: id banner quảng cáo.
     */
    public void loadAdsBanner(final Context mContext, final RelativeLayout viewaddban, final String advid) {
        // Passes null, so nothing is called back when the banner loads.
        loadAdsBanner(mContext, viewaddban, advid, null);
    }

    /**
     * show advertise banner
     * mContext: context.
     * viewaddban: view QC Banner
     * advid: id banner quảng cáo.
     */
    public void loadAdsBanner(final Context mContext, final RelativeLayout viewaddban, final String advid, TVDBannerResponseAds bannerResponseAds) {
        // With DcShowQc false, nothing is loaded and the container is left untouched.
        if (DcShowQc) {
            Log.v("ffdfdfdf", "load qc banner");
            advViewBanner = viewaddban;
            AdView advTemp;

            // If an AdView already exists it is reused instead of loaded again. Its old container
            // is hidden and the AdView is detached from it, because a View can have only one
            // parent. The listener and bannerResponseAds stay the ones set when that AdView was
            // created.
            advTemp = advBanner;
            if (advTemp == null) {
                advTemp = new AdView(mContext);
                advTemp.setAdSize(AdSize.SMART_BANNER);
                advTemp.setAdUnitId(advid);

                // The new AdView has not loaded yet. Clearing the flag leaves the container's
                // visibility alone below until onAdLoaded shows it.
                checkBannerLoad = false;
                this.bannerResponseAds = bannerResponseAds;
                advTemp.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        advViewBanner.setVisibility(View.VISIBLE);
                        checkBannerLoad = true;
                        if (ModelAdv.this.bannerResponseAds != null) {
                            ModelAdv.this.bannerResponseAds.responseAds();
                        }
                        super.onAdLoaded();
                    }
                });
                AdRequest adrequest = new AdRequest.Builder().build();
                advTemp.loadAd(adrequest);
            } else {
                ((ViewGroup)advTemp.getParent()).setVisibility(View.GONE);
                ((ViewGroup) advTemp.getParent()).removeView(advTemp);
            }

            // The container's height is fixed to the smart-banner height for this context plus 10
            // pixels. For example, a 50-pixel banner gives a 60-pixel container.
            viewaddban.getLayoutParams().height = AdSize.SMART_BANNER.getHeightInPixels(mContext) + 10;
            viewaddban.addView(advTemp);
            // Keeping the AdView lets the next call move this banner instead of requesting a new
            // one.
            advBanner = advTemp;
            if (checkBannerLoad)
                viewaddban.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before loadAdsFull has run there is no interstitial, so no ad is shown. responseAds(true)
     * comes from onAdClosed when an ad was shown. responseAds(false) is called directly when no ad
     * is shown.
     */
    public void showAds(int nRandomShow, TVDResponseAds res) {
        // The callback is stored first because an ad shown here reports true later through this
        // field from onAdClosed, not through res.
        responseAds = res;

        // Until the first interstitial has closed, a loaded one is shown on every call, skipping
        // the random gate.
        if (checkFirst && interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            // nRandomShow must be nonzero; zero throws ArithmeticException. With nRandomShow 3,
            // nextInt returning 7 gives remainder 1 and reports false, while -9 gives remainder 0
            // and goes on to show. About one call in nRandomShow passes.
            if (rd.nextInt() % nRandomShow != 0)  {
                res.responseAds(false);
            } else {
                // Passing the gate still reports false when no interstitial has loaded.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    res.responseAds(false);
                }
            }
        }
    }
    // load sẵn advertise.
    public void loadAdsFull(final Context mContext, String advid) {
        contextFull = mContext;
        idAdsFull = advid;

        // Each call creates a new InterstitialAd and replaces the previous one, so a loaded ad
        // that was not shown is dropped.
        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(advid);

        AdRequest adrequest = new AdRequest.Builder().build();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // The steps run in order: report true, clear checkFirst, then reload. The reload
                // uses the two-argument form, so checkFirst stays false for later ads.
                responseAds.responseAds(true);
                checkFirst = false;
                // Load the next interstitial.
                loadAdsFull(mContext, idAdsFull);
            }
        });
        interstitial.loadAd(adrequest);
    }

    public void loadAdsFull(final Context mContext, String advid, boolean bfirst) {
        contextFull = mContext;
        idAdsFull = advid;
        // This form also sets checkFirst. Passing true lets the first loaded ad bypass the random
        // gate in showAds; passing false puts it behind the gate from the start.
        checkFirst = bfirst;

        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(advid);

        AdRequest adrequest = new AdRequest.Builder().build();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                responseAds.responseAds(true);
                checkFirst = false;
                // Load the next interstitial.
                loadAdsFull(mContext, idAdsFull);
            }
        });
        interstitial.loadAd(adrequest);
    }

    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Each asset view is registered with the ad view before setNativeAd runs at the end, so
        // the SDK can tie these views to the ad's assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setMediaView(adView.findViewById(R.id.appinstall_media));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Price, store and star rating are optional. A null value hides its view with INVISIBLE,
        // which keeps the view's space in the layout.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView)adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView)adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    public void loadNativeAd(Context mContext, String adsid, final RelativeLayout frameAd) {
        if (!DcShowQc)  return;

        MContext = mContext;
        parentView = frameAd;

        AdLoader.Builder builder = new AdLoader.Builder(MContext, adsid);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                // MContext must be an Activity, because the cast fails otherwise.
                LayoutInflater inflater = ((Activity) MContext).getLayoutInflater();
                // The layout is inflated with no parent and attached to the container below.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.ad_app_install, null);
                populateAppInstallAdView(nativeAppInstallAd, adView);

                // Removing all children first leaves only the newest native ad in the container.
                parentView.removeAllViews();
                parentView.addView(adView);
                parentView.setVisibility(View.VISIBLE);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                LayoutInflater inflater = ((Activity) MContext).getLayoutInflater();
                NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.ad_content, null);
                populateContentAdView(nativeContentAd, adView);

                parentView.removeAllViews();
                parentView.addView(adView);
                parentView.setVisibility(View.VISIBLE);
            }
        });

        // A failed load is only logged, and the container keeps whatever it showed before.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.v("Error adsss", "code: " + errorCode);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        // load quảng cáo.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        // Only the first image is used. An empty list leaves the ImageView as the layout defines
        // it.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't using a logo and we don't want to display a blank image.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // The logo gets the same INVISIBLE treatment as the optional assets of app-install ads.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * showAds and the interstitial listener call responseAds: true after an interstitial was shown
     * and closed, false when showAds shows nothing.
     */
    public interface TVDResponseAds {
        public abstract void responseAds(boolean bResponse);
    }
    /**
     * Called from onAdLoaded of the banner AdView that was created together with this callback.
     */
    public interface TVDBannerResponseAds {
        public abstract void responseAds();
    }
}
