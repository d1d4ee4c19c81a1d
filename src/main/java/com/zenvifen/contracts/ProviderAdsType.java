package com.zenvifen.contracts;

/**
 * The ad networks that the app can show ads from.
 */
public enum ProviderAdsType {
    GoogleAdMod
}
