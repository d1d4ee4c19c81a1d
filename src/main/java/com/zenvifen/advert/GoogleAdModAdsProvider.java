/*
 * Implements the two advert requests with the Google Mobile Ads banner and interstitial objects,
 * both created and given their ad unit ids in the constructor. initBannerAds places the banner
 * into mainLayout and loads it, and initInterstitialAds loads the interstitial, which its listener
 * shows as soon as it arrives. The two listeners carry the counting rules. Each opened banner or
 * interstitial bumps a stored count in the base class, and reaching the limit resets that count
 * and pushes the next allowed date forward, which later makes initiate skip that ad.
 */
package com.zenvifen.advert;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zenvifen.contracts.ProviderAdsType;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.pf.BuildConfig;
import com.zenvifen.pf.R;

public class GoogleAdModAdsProvider extends BaseAdvertProvider {
    /**
     * Built once per provider and reused on every initBannerAds call, so the same view is moved
     * rather than recreated.
     */
    private AdView adView;
    private InterstitialAd interstitialAd;

    public GoogleAdModAdsProvider(final Activity context, final LinearLayout mainLayout) {
        super(context, mainLayout, ProviderAdsType.GoogleAdMod);
        adView = new AdView(context);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
    }

    @Override
    protected void initBannerAds() {
        LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Slot 1 of mainLayout holds the banner, and whatever sits there is removed before the ad
        // is inserted. When the ad view is already there from an earlier call, removing it first
        // lets addView accept it again, since Android refuses a child that already has a parent.
        // With a single child, the ad is simply added at index 1.
        if (mainLayout.getChildCount() > 1) {
            mainLayout.removeViewAt(1);
        }
        mainLayout.addView(adView, 1, adParam);


        // The listener is attached before loadAd so the load callbacks reach it.
        adView.setAdListener(bannerAdsAdRequest);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void initInterstitialAds() {
        if (BuildConfig.DEBUG) {
            Log.i(Constant.LogTag, "Load request interstitialAd...");
        }
        // Reattached on every call; this listener shows the ad once loaded and requests another
        // after it closes.
        interstitialAd.setAdListener(interstitialAdsAdRequest);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    //PRIVATE STRATEGY:
    private AdListener interstitialAdsAdRequest = new AdListener() {
        private String adListenerName = "interstitialAdsAdRequest";

        // Requests another interstitial whenever the stored opening count read here is below 2.
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdClosed", providerAdsType, adListenerName));
            }

            int clickCount = getClickInterstitialCount();
            if (clickCount < 2) {
                initInterstitialAds();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdFailedToLoad", providerAdsType, adListenerName));
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdLeftApplication", providerAdsType, adListenerName));
            }
        }

        // Shows the interstitial as soon as it loads. The close handler above loads the next one,
        // so the opening count moves on each display.
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdLoaded", providerAdsType, adListenerName));
            }

            interstitialAd.show();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdOpened", providerAdsType, adListenerName));
            }
            // Counts each display. From a stored 0, the first opening stores 1. The second reaches
            // 2, stores 0 and moves the next interstitial date forward, so initiate's date check
            // skips interstitials until then.
            int clickCount = getClickInterstitialCount();
            clickCount++;
            if (clickCount >= 2) {
                clickCount = 0;
                setNextTimeToShowInterstitial();
            }
            setClickInterstitialCount(clickCount);
        }
    };

    /**
     * Only onAdOpened changes state; the other callbacks just log in debug builds.
     */
    private AdListener bannerAdsAdRequest = new AdListener() {
        private String adListenerName = "bannerAdsAdRequest";

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdClosed", providerAdsType, adListenerName));
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdFailedToLoad", providerAdsType, adListenerName));
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdLeftApplication", providerAdsType, adListenerName));
            }

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdLoaded", providerAdsType, adListenerName));
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdOpened", providerAdsType, adListenerName));
            }
            // Each opened banner bumps the stored count. Below Constant.MAX_CLICK_BANNER_ADVIEW, a
            // toast reports progress toward the limit. On reaching it, the banner leaves the
            // layout, a toast reports the dismissal, the count restarts at 0 and the next banner
            // date is pushed forward, so initiate skips initBannerAds until then. With a limit of
            // 3, for example, the stored counts go 1, 2, then 0 with the banner removed.
            int clickCount = getClickBannerCount();
            clickCount++;
            if (clickCount >= Constant.MAX_CLICK_BANNER_ADVIEW) {
                if (adView != null) {
                    mainLayout.removeView(adView);
                    Utils.makeText(context, context.getString(R.string.message_click_ad2, clickCount, Constant.MAX_WEEK_DISMISS_BANNER_ADVIEW), Toast.LENGTH_LONG);
                }
                clickCount = 0;
                setNextTimeShowBannerAds();
            } 
            else {
                Utils.makeText(context, context.getString(R.string.message_click_ad, Constant.MAX_CLICK_BANNER_ADVIEW, clickCount, Constant.MAX_WEEK_DISMISS_BANNER_ADVIEW), Toast.LENGTH_LONG);
            }
            setClickBannerCount(clickCount);
        }
    };
}
