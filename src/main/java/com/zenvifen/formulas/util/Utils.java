package com.zenvifen.formulas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvifen.formulas.FormulaFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
	/**
	 * The favourites page keeps its list between these two markers; addFavorite and writeFavorite
	 * change only what lies between them.
	 */
	private static final String FAVORITE_LIST_END = "<!--/FAVORITES-->";
	private static final String FAVORITE_LIST_START = "<!--FAVORITES-->";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(Constant.PACKAGE, Context.MODE_PRIVATE);
	}

	public static String getSharedPreferencesString(Context context, String key, String defValue) {
		return preferences(context).getString(key, defValue);
	}

	public static void setSharedPreferencesString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).apply();
	}

	public static int getSharedPreferencesInt(Context context, String key, int defValue) {
		return preferences(context).getInt(key, defValue);
	}

	public static void setSharedPreferencesInt(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).apply();
	}

	public static boolean getSharedPreferencesBoolean(Context context, String key, boolean defValue) {
		return preferences(context).getBoolean(key, defValue);
	}

	public static void setSharedPreferencesBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).apply();
	}

	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void makeText(Context context, String text) {
		makeText(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows the toast on the main thread, since page scripts call in on a WebView thread.
	 */
	public static void makeText(final Context context, final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	/**
	 * The app's folder, Constant.APP_NAME inside AppDir, or a folder inside it; null when it can't
	 * be made.
	 */
	public static String createDirIfNotExists(String path) {
		File dir = new File(Constant.AppDir + "/" + Constant.APP_NAME, path);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}

	public static void copyAsset(AssetManager assets, String asset, String path) throws IOException {
		try (InputStream in = assets.open(asset)) {
			copy(in, path);
		}
	}

	public static void copy(InputStream in, String path) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
	}

	/**
	 * Sets, once, the factory that gives the overflow menu's item titles the title font; later
	 * calls leave the inflater as it is.
	 */
	public static void setFactoryMenuLayoutInflater(final LayoutInflater inflater) {
		if (inflater.getFactory() != null) {
			return;
		}
		inflater.setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				if (!name.endsWith("ListMenuItemView")) {
					return null;
				}
				try {
					final View view = inflater.createView(name, null, attrs);
					view.post(new Runnable() {
						@Override
						public void run() {
							TextView title = view.findViewById(android.R.id.title);
							if (title != null) {
								title.setTypeface(Typeface.createFromAsset(
										view.getContext().getAssets(), "Khmer.ttf"));
							}
						}
					});
					return view;
				} catch (Exception e) {
					return null;
				}
			}
		});
	}

	public static void changeLocaleConfiguration(Context context) {
		String code = getSharedPreferencesString(context, Constant.LANGUAGE_CODE, Constant.LanguageCode);
		Locale locale = "zh-rTW".equals(code) ? Locale.TRADITIONAL_CHINESE : new Locale(code);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		setDefaultLocale(config, locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public static void setDefaultLocale(Configuration config, Locale locale) {
		config.setLocale(locale);
	}

	/**
	 * Six significant digits, without trailing zeros; very large or small values keep their
	 * exponent, and NaN or Infinity show as they are.
	 */
	public static String format(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		BigDecimal number = new BigDecimal(value).round(new MathContext(6)).stripTrailingZeros();
		double abs = Math.abs(value);
		return abs == 0 || (abs >= 1e-4 && abs < 1e9) ? number.toPlainString() : number.toString();
	}

	public static int[] insertFirstRange(int[] first, int[] second) {
		int[] result = new int[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * The milliseconds from the given date to now: 0 or more once that time has come, and 0 for an
	 * empty or unreadable date.
	 */
	public static long compareWithCurrentDate(String date) {
		try {
			return System.currentTimeMillis() - new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static Date addDateToCurrentDate(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	public static Bitmap getBitmapFromAsset(Context context, String path) throws IOException {
		try (InputStream in = context.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/**
	 * A picture from a file path; a path that is not absolute lies in the app's folder.
	 */
	public static Bitmap getBitmapUrl(Context context, String path) {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(createDirIfNotExists(""), path);
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * A copy of the picture with the watermark drawn in its bottom right corner.
	 */
	public static Bitmap addWatermark(Bitmap source, Bitmap watermark) {
		Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(watermark, result.getWidth() - watermark.getWidth(),
				result.getHeight() - watermark.getHeight(), null);
		return result;
	}

	/**
	 * Copies the picture behind a content URI into the cache folder and returns that file's path;
	 * a file URI is its own path; null when nothing can be read.
	 */
	public static String getImagePathUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = new File(context.getCacheDir(), "picked_image");
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			if (in == null) {
				return null;
			}
			copy(in, file.getPath());
			return file.getPath();
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	public static void writeFile(String path, String text) throws IOException {
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Adds one entry at the end of the list in the favourites file.
	 */
	public static void addFavorite(String html) throws IOException {
		String page = readFile(Constant.FavoriteFile);
		int end = page.indexOf(FAVORITE_LIST_END);
		if (end < 0) {
			throw new IOException("No favourites list in " + Constant.FavoriteFile);
		}
		writeFile(Constant.FavoriteFile, page.substring(0, end) + html + "\n" + page.substring(end));
	}

	/**
	 * Replaces the list in the favourites file with the given entries.
	 */
	public static void writeFavorite(String html) throws IOException {
		String page = readFile(Constant.FavoriteFile);
		int start = page.indexOf(FAVORITE_LIST_START);
		int end = page.indexOf(FAVORITE_LIST_END);
		if (start < 0 || end < start) {
			throw new IOException("No favourites list in " + Constant.FavoriteFile);
		}
		writeFile(Constant.FavoriteFile, page.substring(0, start + FAVORITE_LIST_START.length())
				+ html + page.substring(end));
	}

	public static void saveFormula(String json) throws IOException {
		writeFile(new File(createDirIfNotExists(""), Constant.FORMULA_DATA_FILE).getPath(), json);
	}

	/**
	 * The saved formulas, or null when there are none yet.
	 */
	public static ArrayList<FormulaFragment.MenuItem> loadFormulas() {
		File file = new File(createDirIfNotExists(""), Constant.FORMULA_DATA_FILE);
		if (!file.exists()) {
			return null;
		}
		try {
			return new Gson().fromJson(readFile(file.getPath()),
					new TypeToken<ArrayList<FormulaFragment.MenuItem>>() {
					}.getType());
		} catch (Exception e) {
			return null;
		}
	}
}
