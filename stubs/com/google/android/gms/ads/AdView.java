/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an ad network that
 * always has a blank ad and uses no network. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A blank banner of its AdSize; a tap on it reports onAdOpened. */
public class AdView extends View {
    private AdListener listener;
    private AdSize size = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        size = adSize;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.getWidth() * density), widthMeasureSpec),
                resolveSize((int) (size.getHeight() * density), heightMeasureSpec));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
