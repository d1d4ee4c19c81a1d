/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an ad network that
 * always has a blank ad and uses no network. Only the members the app calls.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
