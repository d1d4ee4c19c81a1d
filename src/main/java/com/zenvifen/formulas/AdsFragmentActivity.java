package com.zenvifen.formulas;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zenvifen.contracts.ProviderAdsType;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;

/**
 * The ads under every screen: a banner at the foot of mainLayout, started once the layout is set,
 * and an interstitial, asked for each time the screen comes back, with the counts and pauses that
 * the subclass's listeners keep.
 */
public abstract class AdsFragmentActivity extends FragmentActivity {
	protected LinearLayout mainLayout;
	protected AdView mAdView;
	protected InterstitialAd mInterstitialAd;
	protected ProviderAdsType providerAdsType = ProviderAdsType.GoogleAdMod;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long nextTimeRefreshBannerAds;

	protected abstract void initBannerAds();

	protected abstract void initInterstitialAds();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mainLayout != null) {
			initBannerAds();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String next = Utils.getSharedPreferencesString(this, Constant.NEXT_TIME_SHOW_INTERSTITIAL_AD, "");
		if (Constant.IS_SHOW_INTERSTITIAL_AD && Utils.compareWithCurrentDate(next) >= 0) {
			initInterstitialAds();
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected int getClickBannerCount() {
		return Utils.getSharedPreferencesInt(this, Constant.CLICK_BANNER_ADVIEW_COUNT, 0);
	}

	protected void setClickBannerCount(int count) {
		Utils.setSharedPreferencesInt(this, Constant.CLICK_BANNER_ADVIEW_COUNT, count);
	}

	protected int getOpenInterstitialCount() {
		return Utils.getSharedPreferencesInt(this, Constant.OPEN_INTERSTITIAL_AD_COUNT, 0);
	}

	protected void setOpenInterstitialCount(int count) {
		Utils.setSharedPreferencesInt(this, Constant.OPEN_INTERSTITIAL_AD_COUNT, count);
	}

	protected void setNextTimeToShowInterstitial() {
		Utils.setSharedPreferencesString(this, Constant.NEXT_TIME_SHOW_INTERSTITIAL_AD,
				Utils.formatDate(Utils.addDateToCurrentDate(Constant.MAX_WEEK_DISMISS_INTERSTITIAL_AD)));
	}

	protected void setNextTimeShowBannerAds() {
		Utils.setSharedPreferencesString(this, Constant.NEXT_TIME_SHOW_BANNER_ADVIEW,
				Utils.formatDate(Utils.addDateToCurrentDate(Constant.MAX_WEEK_DISMISS_BANNER_ADVIEW)));
	}

	/**
	 * The removed banner may come back TIME_REFRESH_BANNER_AD seconds from now.
	 */
	protected void setNextTimeRefreshBannerAds() {
		nextTimeRefreshBannerAds = SystemClock.elapsedRealtime() + Constant.TIME_REFRESH_BANNER_AD * 1000L;
	}

	/**
	 * Puts the banner back once its refresh time has come, checking again each second until then.
	 */
	protected void checkAndShowAdsIfNextTimeRefreshBannerOver30s() {
		if (SystemClock.elapsedRealtime() >= nextTimeRefreshBannerAds) {
			if (mAdView == null) {
				initBannerAds();
			}
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkAndShowAdsIfNextTimeRefreshBannerOver30s();
				}
			}, 1000);
		}
	}
}
