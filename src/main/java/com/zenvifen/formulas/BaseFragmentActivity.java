/*
 * Base activity for the app's screens: it applies the saved language before and during creation,
 * builds the action bar, the navigation drawer with its expandable menu and the dialogs, and asks
 * for image or storage access by Android version. It runs banner and interstitial ads, counting
 * banner opens and interstitial shows in shared preferences and recording a next-show time once a
 * limit is reached. A language change flows from the language dialog through onItemChanged and
 * saveCurrentLanguage into setLocal, which restarts mCurrentActivity's class. Subclasses supply
 * the menu data and adapter and override updateData and getLastPosition. The static mPosition is
 * shared by every instance.
 */
package com.zenvifen.formulas;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenvifen.formulas.tools.ToolActivity;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.CustomTypefaceSpan;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.pf.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseFragmentActivity extends AdsFragmentActivity implements
		AdapterView.OnItemClickListener, LanguageDialog.LanguageDialogListener, ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener {
	/**
	 * Request code passed to ActivityCompat.requestPermissions on older Android and matched again
	 * in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_ACCESS_EXTERNAL_STORAGE = 1000;

	/**
	 * Static, so initLanguage runs once per process; activities created later get their locale
	 * from attachBaseContext and Utils.changeLocaleConfiguration instead.
	 */
	protected static boolean isInitLanguage;
	protected List<String> _listDataHeader;
	protected HashMap<String, List<String>> _listDataChild;
	protected int[] _listIconHeader;
	protected int[] _listIconChild;
	protected ExpandableListAdapter expandAdapter;
	protected ExpandableListView expandListView;
	protected ActionBar mActionBar;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected DrawerLayout mDrawerLayout;
	protected MenuItem actionEdit, actionDelete, actionUp, actionLanguage,
			actionDown, actionDone, actionAdd;
	protected FragmentActivity mCurrentActivity;
	/**
	 * Static and shared by all subclasses; -2 marks the About screen and -1 is reset to 0 by
	 * initView.
	 */
	protected static int mPosition;
	protected LanguageDialog mLanguageDialog;
	protected RateAppDialogFragment mRateAppDialog;
	protected AlertAdmodDialogFragment mAlertAdmod;
	/**
	 * Written from the permission callback or onCreate, and read in onResume to gate the first-run
	 * language step.
	 */
	private AtomicBoolean isImageAccessGranted = new AtomicBoolean(false);
	/**
	 * Set to 1 when the drawer opens and to 0 when it closes, by the drawer toggle built in
	 * initListView.
	 */
	protected int backToExitPressedStep = 0;
	private InterstitialAd interstitialAd;
	/**
	 * Together with interstitialAd this keeps at most one load in flight and at most one cached
	 * ad.
	 */
	private boolean adIsLoading;
	private Timer rateTimer, remindTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is applied before super.onCreate and before any view is built, so every
		// string loaded afterwards uses it.
		Utils.changeLocaleConfiguration(this);
		if (!isInitLanguage) {
			initLanguage();
		}

		initActionBar();

		super.onCreate(savedInstanceState);

		// On API 33 and up READ_MEDIA_IMAGES is asked through a result launcher whose callback
		// only sets the flag; below that WRITE_EXTERNAL_STORAGE is asked the older way and
		// answered in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(
					this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
				ActivityResultLauncher<String> launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
					if (isGranted) {
						isImageAccessGranted.set(true);
					}
				});
				launcher.launch(Manifest.permission.READ_MEDIA_IMAGES);
			} else {
				isImageAccessGranted.set(true);
			}
		} else {
			if (ContextCompat.checkSelfPermission(
					this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, PERMISSION_ACCESS_EXTERNAL_STORAGE);
			} else {
				isImageAccessGranted.set(true);
			}
		}
		// Stores the flag as known right now, so while a request is still pending false is saved
		// here; only the older path overwrites it later.
		Utils.setSharedPreferencesBoolean(this, Constant.ACCESS_EXTERNAL_STORAGE_PERMISSION_GRANTED, isImageAccessGranted.get());

		initView();

		// The drawer starts open on layouts that contain a drawer_layout view; otherwise
		// mDrawerLayout stays null.
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(expandListView);
		}
	}

	@Override
	public void attachBaseContext(Context context) {
		// Runs before onCreate: the saved language code, defaulting to Constant.LanguageCode, is
		// put into a configuration context so this activity's resources resolve in that language.
		Configuration override = context.getResources().getConfiguration();
		String currentLang = Utils.getSharedPreferencesString(context, Constant.LANGUAGE_CODE, Constant.LanguageCode);
		Utils.setDefaultLocale(override, new Locale(currentLang));
		super.attachBaseContext(context.createConfigurationContext(override));
	}

	@Override
	protected void initBannerAds() {
		// An empty string means no pause was recorded and the banner shows; otherwise it shows
		// only when the date comparison returns zero or more.
		String nextTimeShowBannerAds = Utils.getSharedPreferencesString(this, Constant.NEXT_TIME_SHOW_BANNER_ADVIEW, "");
		boolean isShowBannerAds = true;
		if (!"".equals(nextTimeShowBannerAds)) {
			long diff = Utils.compareWithCurrentDate(nextTimeShowBannerAds);
			isShowBannerAds = diff >= 0;
		}

		if (isShowBannerAds) {
			Log.i(Constant.LogTag, "Init admod...");

			// The banner is appended to mainLayout, so initView must have set mainLayout before
			// this runs.
			mAdView = new AdView(this);
			mAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
			mAdView.setAdSize(AdSize.BANNER);
			mainLayout.addView(mAdView);
			mAdView.setAdListener(bannerAdsAdRequest);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			Log.i(Constant.LogTag, "FreeVersion dismis admod to " + nextTimeShowBannerAds);
		}
	}

	@Override
	protected void initInterstitialAds() {
		// Shows the cached interstitial if one is loaded; otherwise it starts a load, and the load
		// callback only caches the ad, so it is shown on a later call.
		showInterstitial();
	}

	private void showInterstitial() {
		if (interstitialAd != null) {
			interstitialAd.show(BaseFragmentActivity.this);
		} else {
			loadInterstitialAds();
		}
	}

	protected void loadInterstitialAds() {
		// Returns early while a load is running or an ad is already cached, which stops duplicate
		// requests.
		if (adIsLoading || interstitialAd != null) {
			return;
		}
		adIsLoading = true;
		InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd ad) {
						// The ad is cached until it is dismissed or fails to show; both callbacks
						// clear it so the next showInterstitial loads a fresh one.
						interstitialAd = ad;
						adIsLoading = false;
						ad.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								interstitialAd = null;
								Log.d("INTERSTITIAL ADS", "The ad was dismissed.");
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								interstitialAd = null;
								Log.d("INTERSTITIAL ADS", "The ad failed to show.");
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when fullscreen content is shown.
								Log.d("INTERSTITIAL ADS", "The ad was shown.");
								Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdOpened", providerAdsType, "interstitialAdsAdRequest"));

								// Counts shows in preferences; with a limit of 3 the stored count
								// goes 1, 2, then the third show reaches 3, records the next show
								// time and stores 0.
								int count = getOpenInterstitialCount();
								count += 1;
								if (count == Constant.MAX_OPEN_INTERSTITIAL_AD) {
									setNextTimeToShowInterstitial();
									count = 0;
								}
								setOpenInterstitialCount(count);
							}
						});

					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						Log.i("INTERSTITIAL ADS", loadAdError.getMessage());
						interstitialAd = null;
						adIsLoading = false;
						String error =
								String.format(
										Locale.US,
										"domain: %s, code: %d, message: %s",
										loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
						Log.i("INTERSTITIAL ADS", error);
					}
				});

		// Apart from the load above, an interstitial already held by the parent class in
		// mInterstitialAd is shown at once if present.
		if (mInterstitialAd != null) {
			mInterstitialAd.show(BaseFragmentActivity.this);
		}
	}

	/**
	 * Banner listener that logs each event; onAdOpened also counts opens against
	 * Constant.MAX_CLICK_BANNER_ADVIEW.
	 */
	private AdListener bannerAdsAdRequest = new AdListener() {
		private String adListenerName = "bannerAdsAdRequest";

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdClosed", providerAdsType, this.adListenerName));
		}

		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			super.onAdFailedToLoad(loadAdError);
			Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdFailedToLoad", providerAdsType, this.adListenerName));
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdLoaded", providerAdsType, this.adListenerName));
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdOpened", providerAdsType, this.adListenerName));

			// With a limit of 3, opens 1 and 2 remove the banner, set a refresh time, check
			// whether to show it again and toast the limit and count; open 3 removes the banner,
			// toasts, stores 0 and records a next-show time that initBannerAds checks.
			int clickCount = getClickBannerCount();
			clickCount++;
			if (clickCount >= Constant.MAX_CLICK_BANNER_ADVIEW) {
				if (mAdView != null) {
					mainLayout.removeView(mAdView);
					mAdView = null;

					Utils.makeText(BaseFragmentActivity.this, getString(R.string.message_click_ad2, clickCount), Toast.LENGTH_LONG);
				}
				clickCount = 0;
				setNextTimeShowBannerAds();
			} else {
				if (mAdView != null) {
					mainLayout.removeView(mAdView);
					mAdView = null;
					setNextTimeRefreshBannerAds();
					checkAndShowAdsIfNextTimeRefreshBannerOver30s();
				}

				Utils.makeText(BaseFragmentActivity.this, getString(R.string.message_click_ad, Constant.MAX_CLICK_BANNER_ADVIEW, clickCount), Toast.LENGTH_LONG);
			}

			setClickBannerCount(clickCount);
		}
	};

	/**
	 * Interstitial listener with the same open counting as the full-screen callback; onAdLoaded
	 * shows mInterstitialAd straight away.
	 */
	private AdListener interstitialAdsAdRequest = new AdListener() {
		private String adListenerName = "interstitialAdsAdRequest";

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdClosed", providerAdsType, this.adListenerName));
		}

		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			super.onAdFailedToLoad(loadAdError);
			Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdFailedToLoad", providerAdsType, this.adListenerName));
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdLoaded", providerAdsType, this.adListenerName));

			mInterstitialAd.show(BaseFragmentActivity.this);
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			Log.i(Constant.LogTag, String.format("Ads %s/%s/onAdOpened", providerAdsType, this.adListenerName));

			int count = getOpenInterstitialCount();
			count += 1;
			if (count == Constant.MAX_OPEN_INTERSTITIAL_AD) {
				setNextTimeToShowInterstitial();
				count = 0;
			}
			setOpenInterstitialCount(count);
		}
	};

	protected void initView() {
		mainLayout = findViewById(R.id.layout_main);
		expandListView = findViewById(R.id.left_menu_drawer_expand);
		initListView();

		// mPosition of -2 puts the About screen back in place, for example when the activity is
		// created again; -1 just resets to the first item.
		if (mPosition == -2)
		{
			mPosition = 0;
			replaceToAboutFragment();
		}
		else if (mPosition == -1)
		{
			mPosition = 0;
		}

		mRateAppDialog = new RateAppDialogFragment();
		mLanguageDialog = new LanguageDialog();
		mLanguageDialog.setListener(this);
		mAlertAdmod = new AlertAdmodDialogFragment();
		mAlertAdmod.setEvent(new AlertAdmodDialogFragment.AlertAdmodDialogFragmentEvent() {
			@Override
			public void onCloseClick(View v) {
				// Starts from 1 when nothing is saved and adds one each time the dialog's close
				// button is used.
				int count = Utils.getSharedPreferencesInt(BaseFragmentActivity.this, Constant.ADMOD_CLICK_TIMES, 1);
				Utils.setSharedPreferencesInt(BaseFragmentActivity.this, Constant.ADMOD_CLICK_TIMES, count + 1);
			}
		});
	}

	protected void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// The up affordance is enabled only when Constant.IsTablet is 0; the drawer toggle uses it
		// to open and close the drawer.
		if (Constant.IsTablet == 0)
			mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	protected void initListView() {
		View dView = findViewById(R.id.drawer_layout);
		if (dView != null) {
			mDrawerLayout = (DrawerLayout) dView;
		}
		// The adapter is attached only if a subclass built expandAdapter before initView runs; the
		// listeners are attached either way.
		if (expandAdapter != null)
			expandListView.setAdapter(expandAdapter);
		expandListView.setOnGroupExpandListener(this);
		expandListView.setOnGroupClickListener(this);
		expandListView.setOnChildClickListener(this);

		if (mDrawerLayout != null) {
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.string.drawer_open, R.string.drawer_close) {
				// These drawer callbacks only track backToExitPressedStep.
				public void onDrawerClosed(View view) {
					BaseFragmentActivity.this.backToExitPressedStep = 0;
				}

				public void onDrawerOpened(View drawerView) {
					BaseFragmentActivity.this.backToExitPressedStep = 1;
				}
			};
			mDrawerLayout.addDrawerListener(mDrawerToggle);
		}
	}

	protected void initLanguage() {
		String localCode = Utils.getSharedPreferencesString(this, Constant.LANGUAGE_CODE, Constant.LanguageCode);
		// The flag is set before setLocal so later activities skip this step; recreate is false
		// because this runs during onCreate.
		isInitLanguage = true;
		setLocal(localCode, false);
	}

	protected void setTitleActionBar(String title) {
		try {
			// When Constant.IsTablet is 1 the title becomes the app name, " - " and the title; the
			// whole text then gets the Khmer.ttf typeface. Any exception is logged and the title
			// is left as it was.
			if (Constant.IsTablet == 1)
				title = getString(R.string.app_name) + " - " + title;
			SpannableString s = new SpannableString(title);
			s.setSpan(
					new CustomTypefaceSpan(this, "Khmer.ttf"), 0,
					s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mActionBar.setTitle(s);
		} catch (Exception e) {
			Log.e(Constant.LogTag,
					"BaseFragmentAcitivty/setTitleActionBar: " + e);
		}
	}

	protected void setLocal(String lang, boolean recreate) {
		Locale locale = new Locale(lang);
		Resources resources = this.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration conf = resources.getConfiguration();

		// The code "zh-rTW" maps to Locale.TRADITIONAL_CHINESE and is applied with
		// updateConfiguration; every other code becomes a plain Locale and goes to
		// createConfigurationContext.
		if (lang.equals("zh-rTW")) {
			Utils.setDefaultLocale(conf, Locale.TRADITIONAL_CHINESE);
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		} else {
			Utils.setDefaultLocale(conf, locale);
			Locale.setDefault(locale);
		}
		if (!lang.equals("zh-rTW"))
			BaseFragmentActivity.this.createConfigurationContext(conf);
		else
			resources.updateConfiguration(conf, dm);
		// Restarting needs mCurrentActivity to be set. Its class is started with CLEAR_TOP and
		// NEW_TASK so the new language is picked up.
		if (recreate) {
			Intent refresh = new Intent(this, this.mCurrentActivity.getClass());
			refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(refresh);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Remembers the chosen item in the shared mPosition, closes the drawer if there is one and
		// lets the subclass load the content.
		mPosition = position;
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(expandListView);
		updateData(position);
	}

	/**
	 * Hook with no body here; subclasses load the screen for the given position, and the reload
	 * dialog calls it again for the favorite screen.
	 */
	protected void updateData(int position) {
	}

	@Override
	public void onItemChanged(String code) {
		this.saveCurrentLanguage(code);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the toggle indicator match whether the drawer is open.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Opens the store page built from Constant.STORE_NAME and Constant.PACKAGE; if no app
			// can handle it, the error is only logged.
			case R.id.action_rate_app:
				Uri uri = Uri.parse(Constant.STORE_NAME + Constant.PACKAGE);
				Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(rateIntent);
				} catch (ActivityNotFoundException e) {
					Log.e(Constant.LogTag, "BaseFragmentActivity/rate " + e);
				}
				break;
			// Both menu ids open the same language dialog.
			case R.id.action_language_menu:
			case R.id.action_language:
				mLanguageDialog.show(getSupportFragmentManager(), "");
				break;
			case R.id.action_tools:
				Intent intent = new Intent(this, ToolActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.action_home:
				mPosition = 0;
				intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.action_reload_fun: {
				final AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle(R.string.alert);
				dialog.setMessage(getString(R.string.action_reload_fun_content));
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							File file = new File(Constant.FavoriteFile);
							if (file.exists())
								file.delete();
							Utils.copyAsset(getAssets(), "Fun/index.html", file.getPath());
							Log.e(Constant.LogTag, "Copy Fun folder complete");
							if (isFavoriteScreenPosition()) {
								updateData(mPosition);
							}
						} catch (Exception e) {
							Log.e(Constant.LogTag, "BaseFragmentActivity/dialog.setButton " + e);
						}
					}
				});
				dialog.show();
			}
			break;
			// Home resets mPosition and then falls through to the drawer toggle below, which opens
			// or closes the drawer.
			case android.R.id.home:
				mPosition = 0;
				break;
		}
		// Every item is passed to the drawer toggle after the switch; when the toggle handles it,
		// the call ends here with true.
		if (mDrawerToggle != null) {
			if (mDrawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void replaceToAboutFragment()
	{
		// Setting -2 lets initView restore the About screen when the activity is created again.
		mPosition = -2;
		setTitleActionBar(getResources().getString(R.string.action_about));
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment = new AboutFragment();
		fragmentTransaction.replace(R.id.frame, fragment);

		fragmentTransaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The factory is set after the menu is inflated, before the menu items are looked up.
		Utils.setFactoryMenuLayoutInflater(getLayoutInflater());
		initOptionMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * menu.findItem returns null for any id not in the inflated menu, so subclasses must check
	 * these fields before use.
	 */
	protected void initOptionMenu(Menu menu) {
		actionAdd = menu.findItem(R.id.action_add);
		actionEdit = menu.findItem(R.id.action_edit);

		actionDelete = menu.findItem(R.id.action_delete);

		actionLanguage = menu.findItem(R.id.action_language);

		actionDone = menu.findItem(R.id.action_doneFavorite);
		actionUp = menu.findItem(R.id.action_upFavorite);
		actionDown = menu.findItem(R.id.action_downFavorite);
	}

	protected void timeRateApp() {
		// The timer is kept in rateTimer so onDestroy can cancel it if the dialog was never shown.
		final Timer autoUpdate = rateTimer = new Timer();
		// The first try comes after 300000 ms (5 minutes), then every 60000 ms. The timer is
		// cancelled once show returns, so if show throws it retries a minute later, or when the
		// activity is destroyed.
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread, so showing the dialog is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							mRateAppDialog.show(getSupportFragmentManager(),
									"");
							autoUpdate.cancel();
							autoUpdate.purge();
						} catch (Exception e) {
							Log.e(Constant.LogTag,
									"BaseFragmentActivity/timeRateApp " + e);
						}
					}
				});
			}
		}, Constant.DELAY_SHOW_RATE_APP, 60000);
	}

	protected void remindAdmod() {
		// Same pattern as timeRateApp: the first try comes after Constant.DELAY_SHOW_ADMOD, then
		// every 60000 ms until show returns, and the timer is kept in remindTimer for onDestroy.
		final Timer autoUpdate = remindTimer = new Timer();
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							mAlertAdmod.show(getSupportFragmentManager(),
									"");
							autoUpdate.cancel();
							autoUpdate.purge();
						} catch (Exception e) {
							Log.e(Constant.LogTag,
									"BaseFragmentActivity/timeAdMod " + e);
						}
					}
				});
			}
		}, Constant.DELAY_SHOW_ADMOD, 60000);
	}

	@Override
	public void onGroupCollapse(int groupPosition) {

	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Clears the adapter's selection; returning false lets the list expand or collapse the
		// group as usual.
		expandAdapter.resetSelected();
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Closes the drawer; returning false leaves the child click to the list's default
		// handling.
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(expandListView);
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * The favorite screen is two before the last position: with the default of 9 it is position 7.
	 */
	protected boolean isFavoriteScreenPosition() {
		int pos = this.getLastPosition();
		return mPosition == (pos - 2);
	}

	@Override
	public void onGroupExpand(int groupPosition) {

	}

	/**
	 * Default index of the last menu position; subclasses override it to match their own list.
	 */
	protected int getLastPosition() {
		return 9;
	}

	@Override
	public void onPause() {
		// The banner is paused, resumed and destroyed along with the activity.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
		// On the first run with image access granted, the flag is cleared and the device language,
		// unless "en", is saved; that saves through setLocal and restarts the screen. Without
		// access this waits for a later resume.
		if (isImageAccessGranted.get()) {
			boolean isFirstRun = Utils.getSharedPreferencesBoolean(this, Constant.FIRST_RUN, true);
			if (isFirstRun) {
				Utils.setSharedPreferencesBoolean(this, Constant.FIRST_RUN, false);
				String language = Locale.getDefault().getLanguage();
				if (!language.equalsIgnoreCase("en")) {
					this.saveCurrentLanguage(language);
				}
			}
		}
		super.onResume();
	}

	/**
	 * Called before the activity is destroyed
	 */
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		// Cancelling both timers stops pending tasks from posting dialogs after the activity is
		// gone.
		if (rateTimer != null) rateTimer.cancel();
		if (remindTimer != null) remindTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_ACCESS_EXTERNAL_STORAGE) {
			// When granted, MainActivity is started with CLEAR_TOP; an empty result, as from a
			// cancelled request, counts as denied and stores false.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Utils.setSharedPreferencesBoolean(this, Constant.ACCESS_EXTERNAL_STORAGE_PERMISSION_GRANTED, true);
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Utils.setSharedPreferencesBoolean(this, Constant.ACCESS_EXTERNAL_STORAGE_PERMISSION_GRANTED, false);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void saveCurrentLanguage(String languageCode) {
		// Updates the static Constant.LanguageCode as well as the saved preference; a change made
		// from ToolActivity is also flagged under IS_CHANGED_LANGUAGE.
		Constant.LanguageCode = languageCode;
		Utils.setSharedPreferencesString(BaseFragmentActivity.this, Constant.LANGUAGE_CODE, languageCode);
		if (this instanceof ToolActivity) {
			Utils.setSharedPreferencesBoolean(this, Constant.IS_CHANGED_LANGUAGE, true);
		}
		// setLocal is called with recreate true, so every language change restarts
		// mCurrentActivity's class.
		BaseFragmentActivity.this.setLocal(languageCode, true);
	}
}
