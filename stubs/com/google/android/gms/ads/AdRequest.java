/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an ad network that
 * always has a blank ad and uses no network. Only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
