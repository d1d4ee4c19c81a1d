/*
 * Gathers app-wide static values: package names and derived file paths, key strings, request type
 * codes, ad and rate-app limits, and millisecond delays. Most fields are compile-time constants.
 * PACKAGE, AppDir, FirstRun, IsTablet, LanguageCode and FavoriteFile are mutable statics shared by
 * every class that reads them. AppDir and FavoriteFile are computed once, in declaration order,
 * when the class first initializes.
 */
package com.zenvifen.formulas.util;

import android.os.Environment;

public class Constant {
	public static final String PACKAGE_FULL				= "com.zenvifen.pf";
	public static final String PACKAGE_FREE				= "com.zenvifen.pf.free";
	/**
	 * Not final, so it can be reassigned at run time; it starts as the full package name.
	 */
	public static String PACKAGE							= PACKAGE_FULL;
    /**
     * Computed once at class initialization from PACKAGE as it stands then. With the default it
     * ends in "/data/com.zenvifen.pf/files", and later changes to PACKAGE do not update it.
     */
    public static String AppDir 							= Environment.getDataDirectory().getAbsolutePath() + "/data/" + PACKAGE + "/files";

	public static final String PF_INTERSTITIAL_UNIT_ID	= "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	
	/**
	 * Final boolean and primitive constants like these are inlined into the classes that use them,
	 * so changing one needs those classes recompiled.
	 */
	public static final boolean FULL_MODE          		= true;
	public static final boolean IS_SHOW_INTERSTITIAL_AD 	= true;
	public static final boolean IS_SHOW_RATE_APP 			= false;
	
	public static final boolean SS_STORE 					= false;
	public static final boolean TSTORE 					= false;
	
	public static final boolean GO_LAST_STEP 				= true;
	
	public static final String LANGUAGE_CODE				= "language_code";
	public static final String APP_NAME 					= "PhysicsFormulas";
	
	public static final String STORE_NAME 					= "market://details?id=";
	public static final String TSTORE_PID 					= "http://tsto.re/YOUR_TSTORE_PID";
	
	public static final String FORMULA_DATA_FILE 			= "formulas.json";
	public static final String IMAGE_FUN_DIR 				= "images";
	public static final String CONTENT_SEND_INTENT 		= "content_send_intent";
	public static final String TITLE_SEND_INTENT 			= "title_send_intent";
	public static final String IMAGE_PATH_SEND_INTENT 	= "image_path_send_intent";
	
	public static final String FIRST_RUN 					= "first_run";
	public static boolean 		FirstRun 				= true;
	
	public static int 	 		IsTablet 				= -1;
	public static String 			LanguageCode 			= "en";
	/**
	 * Relies on AppDir being declared above it, so AppDir is already set when this runs;
	 * reassigning AppDir later leaves this path unchanged.
	 */
	public static String 			FavoriteFile 			= AppDir + "/favorite.html";
	
	public static final String 	PHOTO_STORAGE_NAME 	= "PhyStorage";
	public static final String 	TYPE_GET_PHOTO		 	= "type_get_photo";
	public static final int 		TYPE_GET_PHOTO_CAMERA	= 1;
	public static final int 		TYPE_GET_PHOTO_LIBRARY= 2;
	public static final int 		TYPE_ADD_NOTE		 	= 3;
	public static final int 		TYPE_EDIT_PHOTO		= 4;
	public static final int 		TYPE_EDIT_NOTE		 	= 5;
	
	public static final String 	IS_CHANGED_LANGUAGE				= "IS_CHANGED_LANGUAGE";
	
	public static final String 	ACCESS_EXTERNAL_STORAGE_PERMISSION_GRANTED	= "ACCESS_EXTERNAL_STORAGE_PERMISSION_GRANTED";
	
	/**
	 * Each constant's string, not its name, is the key text, so OPEN_INTERSTITIAL_AD_COUNT holds
	 * "click_add_count".
	 */
	public static final String 	
	OPEN_INTERSTITIAL_AD_COUNT				= "click_add_count",
		NO_THANKS							= "no_thanks",
	NEXT_TIME_SHOW_INTERSTITIAL_AD			= "next_time_show_ad",
		REMIND_DATE							= "remind_date";
	
	public static final String CLICK_HOMEPAGE_OR_TOOLPAGE_OR_LEFT_ITEM_COUNT	= "CLICK_HOMEPAGE_OR_TOOLPAGE_OR_LEFT_ITEM_COUNT";
	public static final String CLICK_BANNER_ADVIEW_COUNT 						= "CLICK_BANNER_ADVIEW_COUNT";
	public static final String NEXT_TIME_SHOW_BANNER_ADVIEW						= "NEXT_TIME_SHOW_BANNER_ADVIEW";
	public static final String SHOW_RATE_APP					= "show_rate_app";	
	
	public static final int 		REMIND_LATER						= 400,
		MAX_OPEN_INTERSTITIAL_AD 										= 3,
	MAX_WEEK_DISMISS_INTERSTITIAL_AD			= 6,
	TIME_REFRESH_BANNER_AD 					= 30,
	MAX_WEEK_DISMISS_BANNER_ADVIEW =6,
	MAX_CLICK_BANNER_ADVIEW =2,
	MAX_HOMEPAGE_OR_TOOLPAGE_OR_LEFT_ITEM_COUNT = 20;
	
	//Times in milliseconds
	public static final int LOOP_RATE_APP 					= 3000,
			
			DELAY_SHOW_RATE_APP				= 300000,
			DELAY_SHOW_ADMOD 				= 30000
	;
	
	public static final String 	ADMOD_APP_ID 			= "YOUR_ADMOB_APP_ID",
			ADMOD_UNIT_ID 		= "YOUR_ADMOB_BANNER_UNIT_ID",
			ADMOD_CLICK_TIMES 	= "admod_click_times",
			
			ADMOD_OPTION1 			= "admod_option1",
			ADMOD_OPTION2 			= "admod_option2",
			RATE_APP_OPTION1 		= "rate_app_option1",
			RATE_APP_OPTION2 		= "rate_app_option2",
			
			LogTag = "mapp"
	;
	
		/**
		 * Worked values: RATE_APP_OPTION1_VALUE is 400 and RATE_APP_OPTION2_VALUE is 1000; the
		 * first equals REMIND_LATER.
		 */
		public static final int  
		ADMOD_OPTION_VALUE = 1,
		RATE_APP_OPTION1_VALUE = 4*100,
		RATE_APP_OPTION2_VALUE = 10*100
		;
}
