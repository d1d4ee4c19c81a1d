/*
 * Shows formula pages in a WebView and links them to Android in both directions. Java drives the
 * page by loading javascript: URLs such as goto, searchQuery, translate and the favorite commands.
 * The page calls back through MyJavaScriptInterface, registered as HtmlViewer, to store favorites,
 * report chapter lists to the static OnClickMenu listener and open the favorite editor. A long
 * press on an image opens a context menu that stores the image URL in mPath; onMenuItemClick then
 * shares a watermarked copy or asks the page to add, remove or edit it as a favorite. Page loading
 * and the position come from WebFragment, whose initWebView this class extends.
 */
package com.zenvifen.formulas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.pf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Web view fragment
 */
public class WVFragment extends WebFragment implements
		View.OnLongClickListener, MenuItem.OnMenuItemClickListener {
	/**
	 * Request code used when the favorite editor is started for a result.
	 */
	private static final int ACTION_SEND_PHOTO_ACTIVITY = 2;
	/**
	 * Set by the factory constructor and replaced in onAttach; used for preferences, asset bitmaps
	 * and the FileProvider share URI.
	 */
	private Context ctx;

	public WVFragment() {

	}

	public WVFragment(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Keeps the paths array in the fragment's arguments, so each fragment loads its own paths.
	 */
	public static WVFragment newInstance(Context ctx, int position,
			String[] paths) {
		WVFragment f = new WVFragment(ctx);

		Bundle args = new Bundle();
		args.putInt(POSITION_KEY, position);
		f.setArguments(args);

		// The paths go into the bundle after setArguments, but it is the same Bundle object, so
		// they still reach getArguments in WebFragment.onCreate.
		args.putStringArray(PATHS_KEY, paths);

		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A fragment that the system recreated through the empty constructor gets its context here.
		ctx = context;
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Falls back to 0 when ctx is null or reading the preference throws, so translate
				// always receives a number.
				int position = 0;
				try {
					if ( ctx != null ) {
						position = Utils.getSharedPreferencesInt(ctx, MainActivity.MAIN_POSITION_C, 0);
					}
				} catch (Exception e) {
					Log.e(Constant.LogTag, "onPageFinished " + url + " exception : " + e);
				}				
				// A URL containing '#' skips the call; only URLs without one run translate, with
				// the language code, getChapters and the stored position as arguments.
				if (url.lastIndexOf("#") < 0)
					mWebView.loadUrl("javascript:translate('"
							+ Constant.LanguageCode + "',getChapters,"
							+ position + ")");
			}
		};
	}

	@Override
	protected void initWebView() {
		// The listener only checks the hit type and never consumes the press.
		mWebView.setOnLongClickListener(this);

		// Registered before super.initWebView and before updateData in onCreateView loads the
		// first page.
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(
				getActivity()), "HtmlViewer");
		super.initWebView();
		// Replaces the false that super.initWebView sets, so this subclass uses the wide viewport.
		mWebView.getSettings().setUseWideViewPort(true);
	}

	/**
	 * A different page is loaded first through refreshData, while the page already shown only gets
	 * goto(id). Exceptions, such as a position past the end of mPaths, are logged and dropped.
	 */
	public void updateData(final int position, final int id) {
		try {
			mPosition = position;

			if (mFileName != mPaths[position]) {
				refreshData(position, id);
			} else {
				mWebView.loadUrl("javascript:goto(" + id + ")");
			}
		} catch (Exception e) {
			Log.e(Constant.LogTag, "WVfragment/updateData\n" + e);
		}
	}

	/**
	 * Loads the page for position, waits 600 ms on a background thread, then runs goto(id) from
	 * onPostExecute on the main thread. The wait is fixed and does not depend on onPageFinished.
	 */
	public void refreshData(final int position, final int id) {
		super.updateData(position);
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				try {
					Thread.sleep(600L);
				} catch (InterruptedException e) {

					Log.e("formulas", e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mWebView.loadUrl("javascript:goto(" + id + ")");
			}
		}.execute("");
	}

	public void searchWebview(String key) {
		// The key is escaped so a quote or backslash in it cannot end the JavaScript string; for
		// example it's becomes it\'s.
		mWebView.loadUrl("javascript:searchQuery('" + escapeJs(key) + "')");
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		// A null key returns null, and the concatenation in searchWebview then writes the text
		// null between the quotes.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first; if this step came after the quote step, the backslash
		// added before each quote would be doubled as well.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public boolean onLongClick(View v) {

		HitTestResult result = mWebView.getHitTestResult();
		if (null == result)
			return false;
		final int type = result.getType();
		if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

		} else if (result.getType() == HitTestResult.ANCHOR_TYPE) {

		}
		// Returning false leaves the event unconsumed, so the WebView still opens the context menu
		// registered in initWebView.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		HitTestResult result = mWebView.getHitTestResult();
		// Only image hits get a menu, and the image URL goes to mPath for onMenuItemClick.
		if (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			mPath = result.getExtra();
			menu.add(0, 1, 0, getString(R.string.action_share)).setOnMenuItemClickListener(this);
			// The last entry of mPaths gets the remove and edit items, and every other page gets
			// add. Ids 1 to 4 match the cases in onMenuItemClick.
			if (mPosition != mPaths.length - 1) {
				menu.add(0, 2, 1, getString(R.string.action_add_favorite)).setOnMenuItemClickListener(this);
			} else {
				menu.add(0, 3, 1, getString(R.string.action_remove_favorite)).setOnMenuItemClickListener(this);
				menu.add(0, 4, 1, getString(R.string.action_edit_favorite)).setOnMenuItemClickListener(this);
			}
		}

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (mPath == null)
			return false;
		switch (item.getItemId()) {
		case 1:
			try {
				Bitmap bm;
				Resources res = getResources();
				// Cuts off the query, so a.png?v=2 becomes a.png; a '?' at index 0 is left in
				// place.
				int pos = mPath.indexOf("?");
				if (pos > 0) {
					mPath = mPath.substring(0, pos);
				}
				if (mPath.contains("file:///android_asset/")) {
					bm = Utils.getBitmapFromAsset(ctx, mPath.replace("file:///android_asset/", ""));
				} else {
					bm = Utils.getBitmapUrl(getActivity(), mPath.replace("file://", ""));
				}
				Bitmap watermark = BitmapFactory.decodeResource(res, R.drawable.watermark);
				bm = Utils.addWatermark(bm, watermark);
				// The share image always uses the same file name, so each share replaces the
				// previous one.
				String root = Utils.createDirIfNotExists("");
				File shareFile = new File(root, "MathsFormulas_share.jpg");
				if (!shareFile.exists()) {

					shareFile.createNewFile();

				} else {

					// FileOutputStream creates the file again after this delete, so both branches
					// end with a fresh file.
					shareFile.delete();

					Log.i("FILE", "FILE EXISTS");
				}
				try (FileOutputStream out = new FileOutputStream(shareFile)) {
					// Quality 100 is the highest JPEG quality.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				}

				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

				shareIntent.setType("image/*");
				shareFile.setReadable(true, false); // Make sure the new file will be sharable

				// The authority must match the FileProvider declared for the app, or getUriForFile
				// throws and the catch shows the error toast.
				Uri fileUri = FileProvider.getUriForFile(this.ctx, "com.zenvifen.pf.provider", shareFile);
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));

				Intent chooser = Intent.createChooser(shareIntent, "Share File");

				// Each package with an activity that resolves the chooser intent gets read and
				// write access to the URI before the chooser opens.
				List<ResolveInfo> resInfoList = this.ctx.getPackageManager().queryIntentActivities(chooser,
				        PackageManager.MATCH_DEFAULT_ONLY);

				for (ResolveInfo resolveInfo : resInfoList) {
				    String packageName = resolveInfo.activityInfo.packageName;
				    this.ctx.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				// A second chooser with the localized title is started; the first one only serves
				// the permission query.
				startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)));

			} catch (Exception e) {
				Log.e(Constant.LogTag, "WVFragment/Share:\n" + e);
				Utils.makeText(getActivity(), getString(R.string.can_not_share_image));
			}
			break;
		case 2:
			// Case 2 passes the full image URL to the page, while cases 3 and 4 first shorten it
			// with truncateFile.
			mWebView.loadUrl("javascript:getHtmlParentImage('" + mPath + "')");
			break;
		case 3:
			mPath = truncateFile(mPath);
			mWebView.loadUrl("javascript:removeFavorite('" + mPath + "')");
			break;
		case 4:
			mPath = truncateFile(mPath);
			mWebView.loadUrl("javascript:editFavorite('" + mPath + "')");
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Removes the query, then keeps only what follows Constant.APP_NAME and one more character,
	 * the separator. For example, .../APP_NAME/img/a.png?x=1 becomes img/a.png. A path without the
	 * name, or with the name at index 0, keeps its full length.
	 */
	private String truncateFile(String mPath) {
		int pos = mPath.indexOf("?");
		if (pos > 0) {
			mPath = mPath.substring(0, pos);
		}
		Log.i("PATH INDEX", mPath);
		pos = mPath.indexOf(Constant.APP_NAME);
		if (pos > 0) {
			pos += Constant.APP_NAME.length();
			mPath = mPath.substring(pos + 1, mPath.length());
		}

		return mPath;
	}

	/**
	 * Each method below runs one named function of the loaded page and returns at once.
	 */
	public void setupMovingFavorite() {
		mWebView.loadUrl("javascript:setupMovingFavorite()");
	}

	public void upFavorite() {
		mWebView.loadUrl("javascript:upFavorive()");
	}

	public void downFavorite() {
		mWebView.loadUrl("javascript:downFavorive()");
	}

	public void doneMovingFavorite() {
		mWebView.loadUrl("javascript:doneMovingFavorite()");
	}

	public void getContentToEdit() {
		mWebView.loadUrl("javascript:getContentToEdit()");
	}

	public void removeFavorite() {
		mWebView.loadUrl("javascript:removeFavorite()");
	}

	public void refreshFavorite() {
		mWebView.loadUrl("javascript:refreshFavorite()");
	}

	final class MyJavaScriptInterface {

		/**
		 * The activity passed in initWebView; it hides the fragment's ctx inside this class.
		 */
		private Context ctx;

		MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void showHTML(String html) {
			new AlertDialog.Builder(ctx).setTitle("HTML").setMessage(html)
					.setPositiveButton(android.R.string.ok, null)
					.setCancelable(false).create().show();
		}

		@JavascriptInterface
		public void getHTML(String html) {
			// Null, empty input and the text undefined are ignored.
			if (html != null && html.length() > 0
					&& !"undefined".equals(html)) {
				try {
					// The HTML is wrapped in one div before Utils.addFavorite stores it.
					html = "<div>" + html + "</div>";
					Utils.addFavorite(html);
					Utils.makeText(ctx,
							getString(R.string.add_favorite_success));
				} catch (IOException e) {
					Log.e(Constant.LogTag, "Error when add favorite");
					Utils.makeText(ctx,
							getString(R.string.error_when_add_favorite));
				}

			}
		}

		@JavascriptInterface
		public void getAllHTML(String favoriteAllHtml) {
			if (favoriteAllHtml != null && favoriteAllHtml.length() > 0
					&& !"undefined".equals(favoriteAllHtml)) {
				try {
					Utils.writeFavorite(favoriteAllHtml);
					Utils.makeText(ctx,
							getString(R.string.save_favorite_success));
					// Reloads the current page on the main thread, so the saved favorites are shown.
					mWebView.post(() -> updateData(mPosition));
				} catch (IOException e) {
					Log.e(Constant.LogTag, "Error when remove favorite");
					Utils.makeText(ctx,
							getString(R.string.error_when_remove_favorite));
				}
			}
		}

		@JavascriptInterface
		public void getChapters(final String jsonChapters) {
			new AsyncTask<String, Void, List<String>>() {

				@Override
				protected List<String> doInBackground(String... params) {
					// The JSON must be an array of strings, such as ["Algebra","Geometry"]. Gson
					// returns a String[], which Arrays.asList wraps as a fixed-size list.
					String jsonChapters = params[0];
					if (jsonChapters != null) {
						Gson gson = new Gson();
						return Arrays.asList(gson.fromJson(jsonChapters, String[].class));
					}
					return null;
				}

				@Override
				protected void onPostExecute(List<String> result) {
					// OnClickMenu is static, so the list goes to the listener set last, whichever
					// instance sent it. With no listener or null JSON, nothing happens.
					if (OnClickMenu != null && result != null) {
						OnClickMenu.RespondSubMenu(result);
					}
				}
			}.execute(jsonChapters);
		}

		@JavascriptInterface
		public void getContentEditFavorite(final String jsonChapter) {
			new AsyncTask<String, Void, String[]>() {

				@Override
				protected String[] doInBackground(String... params) {
					String jsonChapters = params[0];
					if (jsonChapters != null) {
						Gson gson = new Gson();
						return gson.fromJson(jsonChapters, String[].class);
					}
					return null;
				}

				@Override
				protected void onPostExecute(String[] favoriteParams) {
					// Expects exactly [title, path or content, kind]; kind "IMAGE" or "NOTE" opens
					// the editor as TYPE_EDIT_PHOTO or TYPE_EDIT_NOTE, any other array is ignored.
					if (favoriteParams != null && favoriteParams.length == 3) {
						String favoriteTitle = favoriteParams[0];
						String favoritePath = favoriteParams[1];
						String favoriteType = favoriteParams[2];
						if (favoriteType.equals("IMAGE")) {
							if (favoritePath != null && favoriteTitle != null) {
								Intent i = new Intent(getActivity(), CameraFragmentActivity.class);
								i.putExtra(Constant.IMAGE_PATH_SEND_INTENT, favoritePath);
								i.putExtra(Constant.TITLE_SEND_INTENT, favoriteTitle);
								i.putExtra(Constant.TYPE_GET_PHOTO, Constant.TYPE_EDIT_PHOTO);
								// Started through the activity, so the result goes to the
								// activity's onActivityResult with this request code.
								getActivity().startActivityForResult(i, ACTION_SEND_PHOTO_ACTIVITY);
							}
						} else if (favoriteType.equals("NOTE")) {
							// Unlike the image case, a note also needs a non-empty title and
							// content.
							if (favoriteTitle != null && !favoriteTitle.isEmpty()
									&& favoritePath != null && !favoritePath.isEmpty()) {
								Intent i = new Intent(getActivity(), CameraFragmentActivity.class);
								i.putExtra(Constant.CONTENT_SEND_INTENT, favoritePath);
								i.putExtra(Constant.TITLE_SEND_INTENT, favoriteTitle);
								i.putExtra(Constant.TYPE_GET_PHOTO, Constant.TYPE_EDIT_NOTE);
								getActivity().startActivityForResult(i, ACTION_SEND_PHOTO_ACTIVITY);
							}
						}
					}
				}

			}.execute(jsonChapter);
		}
	}

	public class SubMenu {
		int id;
		String text;
	}

	public interface WVEvent {
		void RespondSubMenu(List<String> subMenu);
	}

	/**
	 * One static listener shared by all instances; it receives the chapter lists from getChapters.
	 */
	public static WVEvent OnClickMenu;
}
