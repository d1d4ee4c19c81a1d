/*
 * Decides, from values kept in shared preferences, whether a banner and an interstitial should be
 * requested, and leaves the actual requests to subclasses through initBannerAds and
 * initInterstitialAds. initiate is the entry point. It checks the stored banner date, then the
 * stored interstitial opening count, the stored interstitial date and a persisted step counter, in
 * that order. Subclasses update the same preference keys through the protected getters and
 * setters, so counts and next-show dates outlive the activity.
 */
package com.zenvifen.advert;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.zenvifen.contracts.ProviderAdsType;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.pf.BuildConfig;

import java.util.Date;

public abstract class BaseAdvertProvider {
    protected Activity context;
    protected LinearLayout mainLayout;
    protected ProviderAdsType providerAdsType;
    //CONDITION SHOW INTERSTITIAL ADS.
    private static boolean isShowInterstitial;
    /**
     * Hold the last date strings read from preferences, filled by the isShow...NextTime checks;
     * initiate uses them in its debug logs.
     */
    protected String nextTimeShowBannerAds;
    protected String nextTimeShowInterstitialAds;

    protected BaseAdvertProvider(Activity context, LinearLayout mainLayout, ProviderAdsType providerAdsType) {
        this.context = context;
        this.mainLayout = mainLayout;
        this.providerAdsType = providerAdsType;
        setShowInterstitial(false);
    }

    /**
     * The banner and interstitial decisions are independent, so a skipped banner does not affect
     * the interstitial path. The step counter is only read and advanced when the opening count is
     * below 2 and the interstitial date is due, so calls that fail those checks do not move the
     * cycle.
     */
    public void initiate() {
        //BANNER ADS:
        boolean isShow = isShowBannerNextTime();
        if (isShow) {
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("Init ads %s", providerAdsType));
            }
            initBannerAds();
        } else {
            if (BuildConfig.DEBUG) {
                Log.i(Constant.LogTag, String.format("FreeVersion dismis %s ads to %s", providerAdsType, nextTimeShowBannerAds));
            }
        }
        //INTERSTITIAL ADS:
        int clickCount = getClickInterstitialCount();
        // A stored count of 2 or more blocks the interstitial entirely. Unlike the other messages,
        // this log is written in release builds too.
        if (clickCount >= 2) {
            Log.i(Constant.LogTag, String.format("initInterstitialAds clickCount %d > %d the interstitial not show", clickCount, 2));
        } else {
            //TIME:
            if (!isShowInterstitialNextTime()) {
                if (BuildConfig.DEBUG) {
                    Log.i(Constant.LogTag, String.format("FreeVersion dismiss %s ads to %s", providerAdsType, nextTimeShowInterstitialAds));
                }
            } else {
                //LOOP
                final int CYCLE = 5;
                // The stored step goes 1, 2, 3, 4 and is then written back as 0 on the fifth call,
                // giving a cycle of CYCLE = 5 calls. The fifth call loads an interstitial.
                int adStep = Utils.getSharedPreferencesInt(context, "ad_step", 0);
                adStep++;
                if (adStep >= CYCLE) {
                    adStep = 0;
                    initInterstitialAds();
                } else {
                    if (BuildConfig.DEBUG) {
                        Log.i(Constant.LogTag, String.format("FreeVersion dismiss %s ads %d/%d", providerAdsType, adStep, CYCLE));
                    }
                }
                // Written in both branches so the step carries over to the next call; without it
                // the counter would restart from its default of 0 each time.
                Utils.setSharedPreferencesInt(context, "ad_step", adStep);
            }
        }

    }

    protected abstract void initBannerAds();

    protected abstract void initInterstitialAds();

    public boolean isShowInterstitial() {
        return isShowInterstitial;
    }

    public void setShowInterstitial(boolean showInterstitial) {
        isShowInterstitial = showInterstitial;
    }

    /**
     * Reads the stored banner date into nextTimeShowBannerAds and treats a non-negative comparison
     * result as due; the stored string is what setNextTimeShowBannerAds last wrote.
     */
    protected boolean isShowBannerNextTime() {
        //NEXT TIME CHECK:
        nextTimeShowBannerAds = Utils.getSharedPreferencesString(context, Constant.NEXT_TIME_SHOW_BANNER_ADVIEW, "");
        return Utils.compareWithCurrentDate(nextTimeShowBannerAds) >= 0;
    }

    /**
     * Same check as isShowBannerNextTime, for the key written by setNextTimeToShowInterstitial.
     */
    protected boolean isShowInterstitialNextTime() {
        //NEXT TIME CHECK:
        nextTimeShowInterstitialAds = Utils.getSharedPreferencesString(context, Constant.NEXT_TIME_SHOW_INTERSTITIAL_AD, "");
        return Utils.compareWithCurrentDate(nextTimeShowInterstitialAds) >= 0;
    }

    /**
     * Banner and interstitial counts use separate preference keys, each defaulting to 0, so each
     * can be reset without touching the other.
     */
    protected int getClickBannerCount() {
        return Utils.getSharedPreferencesInt(context, Constant.CLICK_BANNER_ADVIEW_COUNT, 0);
    }

    protected void setClickBannerCount(int count) {
        Utils.setSharedPreferencesInt(context, Constant.CLICK_BANNER_ADVIEW_COUNT, count);
    }

    protected int getClickInterstitialCount() {
        return Utils.getSharedPreferencesInt(context, Constant.OPEN_INTERSTITIAL_AD_COUNT, 0);
    }

    protected void setClickInterstitialCount(int count) {
        Utils.setSharedPreferencesInt(context, Constant.OPEN_INTERSTITIAL_AD_COUNT, count);
    }

    /**
     * Pushes the next interstitial date 6 days past the current date, under the key that
     * isShowInterstitialNextTime reads.
     */
    protected void setNextTimeToShowInterstitial() {
        //6 DAY - add next time to view ads:
        Date nextDate = Utils.addDateToCurrentDate(Constant.MAX_WEEK_DISMISS_INTERSTITIAL_AD);
        Utils.setSharedPreferencesString(context, Constant.NEXT_TIME_SHOW_INTERSTITIAL_AD, Utils.formatDate(nextDate));
    }

    /**
     * Banner counterpart of setNextTimeToShowInterstitial, using the banner dismiss constant and
     * the key that isShowBannerNextTime reads.
     */
    protected void setNextTimeShowBannerAds() {
        //6 DAY - add next time to view ads:
        Date nextDate = Utils.addDateToCurrentDate(Constant.MAX_WEEK_DISMISS_BANNER_ADVIEW);
        Utils.setSharedPreferencesString(context, Constant.NEXT_TIME_SHOW_BANNER_ADVIEW, Utils.formatDate(nextDate));
    }

    public abstract void destroy() ;
}
