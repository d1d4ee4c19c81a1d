/*
 * Robolectric tests drive MainActivity through startMain and settle from AppTest, then check state
 * mostly in SharedPreferences, read by raw key names. They cover banner taps and the refresh
 * pause, the interstitial show count and its pause, the reminder dialog, the rate prompt and store
 * link, the BaseAdvertProvider start count, and the storage permission asked before the language
 * check.
 */
package com.zenvifen.formulas;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.zenvifen.advert.BaseAdvertProvider;
import com.zenvifen.contracts.ProviderAdsType;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.pf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads through the ad stand-in, the rate prompt and the permission asked on start. */
public class AdsTest extends AppTest {

    /**
     * The banner counts as showing only when it is mainLayout's last child and is also the
     * activity's current mAdView.
     */
    private static boolean bannerShows(BaseFragmentActivity activity) {
        View last = activity.mainLayout.getChildAt(activity.mainLayout.getChildCount() - 1);
        return last instanceof AdView && last == activity.mAdView;
    }

    /**
     * Reads the show count kept under click_add_count, which the interstitial tests expect to rise
     * with each show and return to 0 when a pause begins.
     */
    private static int interstitialsShown() {
        return Utils.getSharedPreferencesInt(RuntimeEnvironment.getApplication(), "click_add_count", 0);
    }

    @Test
    public void bannerTapsPauseItThirtySecondsThenSixDays() {
        MainActivity main = startMain();
        assertTrue(bannerShows(main));

        main.mAdView.performClick();
        settle();
        assertFalse(bannerShows(main));
        assertEquals("Thank you! Ad tapped 1 of 2 times: it comes back in 30 seconds.", ShadowToast.getTextOfLatestToast());
        // The refresh time is 30 seconds after the tap. At 29 seconds the one-second checks still
        // wait; at 31 seconds they have rebuilt the banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(bannerShows(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(bannerShows(main));

        main.mAdView.performClick();
        settle();
        assertFalse(bannerShows(main));
        assertEquals("Thank you! Ad tapped 2 times: no ads for 6 days.", ShadowToast.getTextOfLatestToast());
        String next = Utils.getSharedPreferencesString(main, "NEXT_TIME_SHOW_BANNER_ADVIEW", "");
        // Only the first 10 characters, the yyyy-MM-dd part, are compared, because the seconds
        // differ between the write and this check.
        assertEquals(Utils.formatDate(Utils.addDateToCurrentDate(6)).substring(0, 10), next.substring(0, 10));
        // A fresh start while the six-day pause holds gets no banner.
        assertFalse(bannerShows(startMain()));

        // Six days later the banner is back, its count started again.
        Utils.setSharedPreferencesString(main, "NEXT_TIME_SHOW_BANNER_ADVIEW",
                Utils.formatDate(new Date(System.currentTimeMillis() - 1000)));
        // A time one second ago makes compareWithCurrentDate return about 1000, which is 0 or
        // more, so this start shows the banner.
        MainActivity later = startMain();
        assertTrue(bannerShows(later));
        later.mAdView.performClick();
        settle();
        // The tap count starts again, so the first tap after the pause gives the first-of-two
        // message once more.
        assertEquals("Thank you! Ad tapped 1 of 2 times: it comes back in 30 seconds.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialLoadsThenShowsAndStopsForSixDaysAfterItsThirdShow() {
        // setup runs create, start and resume, so the first resume only loads an interstitial and
        // the count stays 0.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(0, interstitialsShown());
        // Resumes alternate between showing the loaded ad and loading the next one, so the count
        // goes 1 and then 2.
        for (int shown = 1; shown <= 2; shown++) {
            controller.pause().resume();
            assertEquals(shown, interstitialsShown());
            controller.pause().resume();
            assertEquals("a new one loads, not shown", shown, interstitialsShown());
        }
        // The third show ends the round: the count goes back to 0 and next_time_show_ad is set
        // about six days ahead.
        controller.pause().resume();
        assertEquals(0, interstitialsShown());
        String next = Utils.getSharedPreferencesString(controller.get(), "next_time_show_ad", "");
        // compareWithCurrentDate gives now minus that time, so a time more than five days ahead
        // gives less than -432000000 ms.
        assertTrue(Utils.compareWithCurrentDate(next) < -5L * 24 * 3600 * 1000);
        // While the pause holds, onResume skips initInterstitialAds, so these resumes change
        // nothing.
        for (int i = 0; i < 3; i++) {
            controller.pause().resume();
        }
        assertEquals(0, interstitialsShown());
    }

    @Test
    public void reminderDialogCloseReachesItsEvent() {
        MainActivity main = startMain();
        main.mAlertAdmod.show(main.getSupportFragmentManager(), "");
        settle();
        main.mAlertAdmod.getDialog().findViewById(R.id.btn_close).performClick();
        settle();
        assertNull(main.mAlertAdmod.getDialog());
        // Closing runs the event MainActivity set on the dialog before the dialog is dismissed,
        // and this leaves admod_click_times at 2.
        assertEquals(2, Utils.getSharedPreferencesInt(main, "admod_click_times", 0));
    }

    @Test
    public void rateOpensTheStoreLink() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_rate_app);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.zenvifen.pf"), store.getData());

        // With no store app, neither the menu item nor the prompt's button stops the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // handles the intent, so this click and the next pass only if that exception is caught.
        shadowOf(main).clickMenuItem(R.id.action_rate_app);
        showRateDialog(main).getDialog().findViewById(R.id.btn_rate_it).performClick();
        settle();
        assertNull(main.mRateAppDialog.getDialog());
    }

    @Test
    public void everyFifthDueStartOfAProviderAsksForAnInterstitial() {
        MainActivity main = startMain();
        // A one-element array lets the anonymous provider raise the count; a captured local int
        // can't be assigned inside it.
        int[] requests = {0};
        BaseAdvertProvider provider = new BaseAdvertProvider(main, null, ProviderAdsType.GoogleAdMod) {
            @Override
            protected void initBannerAds() {
            }

            @Override
            protected void initInterstitialAds() {
                requests[0]++;
            }

            @Override
            public void destroy() {
            }
        };
        // Four starts ask for nothing; the fifth one asks once.
        for (int i = 0; i < 4; i++) {
            provider.initiate();
        }
        assertEquals(0, requests[0]);
        provider.initiate();
        assertEquals(1, requests[0]);
    }

    /**
     * Settling after show lets the dialog be created, so getDialog is not null when callers look
     * up its buttons.
     */
    private static RateAppDialogFragment showRateDialog(MainActivity main) {
        main.mRateAppDialog.show(main.getSupportFragmentManager(), "");
        settle();
        return main.mRateAppDialog;
    }

    @Test
    public void rateDialogButtonsSetTheirFlagsAndCloseIt() {
        MainActivity main = startMain();
        showRateDialog(main).getDialog().findViewById(R.id.btn_remind).performClick();
        settle();
        assertNull(main.mRateAppDialog.getDialog());
        // Remind only closes the dialog; show_rate_app stays unset.
        assertFalse(Utils.getSharedPreferencesBoolean(main, "show_rate_app", false));

        showRateDialog(main).getDialog().findViewById(R.id.btn_no_thanks).performClick();
        settle();
        assertNull(main.mRateAppDialog.getDialog());
        assertTrue(Utils.getSharedPreferencesBoolean(main, "show_rate_app", false));
        assertTrue(Utils.getSharedPreferencesBoolean(main, "no_thanks", false));

        // Clearing the flag first shows that the rate button sets it again by itself.
        Utils.setSharedPreferencesBoolean(main, "show_rate_app", false);
        showRateDialog(main).getDialog().findViewById(R.id.btn_rate_it).performClick();
        settle();
        assertTrue(Utils.getSharedPreferencesBoolean(main, "show_rate_app", false));
        assertEquals(Uri.parse("market://details?id=com.zenvifen.pf"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void ratePromptIsDueOnTheFirstStartThenAfterFourHundredDays() throws Exception {
        MainActivity main = startMain();
        // initRateApp is private, so it is reached by reflection with setAccessible.
        Method initRateApp = MainActivity.class.getDeclaredMethod("initRateApp");
        initRateApp.setAccessible(true);
        initRateApp.invoke(main);
        String next = Utils.getSharedPreferencesString(main, "rate_app_option1", "");
        assertEquals(Utils.formatDate(Utils.addDateToCurrentDate(400)).substring(0, 10), next.substring(0, 10));
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, Utils.getSharedPreferencesInt(main, "rate_app_option2", -1));
        initRateApp.invoke(main);
        // The second call keeps the due date and only raises the count from 0 to 1.
        assertEquals(next, Utils.getSharedPreferencesString(main, "rate_app_option1", ""));
        assertEquals(1, Utils.getSharedPreferencesInt(main, "rate_app_option2", -1));
    }

    @Test
    @Config(qualifiers = "fr")
    public void grantedPermissionLetsTheFirstStartLanguageCheckRun() {
        // With READ_MEDIA_IMAGES denied, the start asks for it. The fr qualifier sets the device
        // language the check should find.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        assertFalse(Utils.getSharedPreferencesBoolean(main, "ACCESS_EXTERNAL_STORAGE_PERMISSION_GRANTED", true));
        // The "null" default still showing means the language check has not stored a code.
        assertEquals("null", Utils.getSharedPreferencesString(main, "language_code", "null"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // After the grant is reported, the next resume runs the language check, which stores the
        // device's fr.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        assertEquals("fr", Utils.getSharedPreferencesString(main, "language_code", "null"));
    }
}
