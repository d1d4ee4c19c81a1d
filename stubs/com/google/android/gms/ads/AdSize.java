/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an ad network that
 * always has a blank ad and uses no network. Only the members the app calls.
 */
package com.google.android.gms.ads;

/** An ad's size in dp. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
