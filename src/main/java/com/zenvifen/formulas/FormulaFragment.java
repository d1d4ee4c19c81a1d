/*
 * Shows a local HTML tool or template page in the inherited WebView and bridges it to a list of
 * saved formulas, each a title and a data string. When a page finishes loading, the data of the
 * formula at formulaPosition, or an empty string, is passed to the page's editor or loader script.
 * The page can call the Java object registered as HtmlViewer; its saveFormula parses a JSON title
 * and data with Gson, adds or replaces the entry in menuItems, writes the whole list through
 * Utils.saveFormula and reports the result through FormulaEvent. deleteFormula removes an entry,
 * writes the list the same way and reports through the same callback.
 */
package com.zenvifen.formulas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.pf.R;

import java.util.ArrayList;

public class FormulaFragment extends WebFragment {

	public class MenuItem {
		public String title;
		public String data;
	}

	public static interface FormulaEvent {
		void onFormulaSaved(Boolean result);
	}

	private FormulaEvent event;
	/**
	 * -1 means a new formula: saving then appends to menuItems instead of replacing an entry.
	 */
	private int formulaPosition;

	public void setFormulaEvent(FormulaEvent event) {
		this.event = event;
	}

	private ArrayList<MenuItem> menuItems;

	public static FormulaFragment newInstance(int position) {
		return newInstance(position, -1);
	}

	/**
	 * position picks the page from the paths stored below: 0 is tool.html, 1 is template.html.
	 */
	public static FormulaFragment newInstance(int position, int formulaPosition) {
		FormulaFragment formulaFragment = new FormulaFragment();
		formulaFragment.setFormulaPosition(formulaPosition);
		Bundle bundle = new Bundle();
		bundle.putInt(POSITION_KEY, position);
		formulaFragment.setArguments(bundle);
		// Each instance keeps its own paths in its arguments.
		String[] paths = new String[2];
		paths[0] = "file:///android_asset/Customized/tool.html";
		paths[1] = "file:///android_asset/Customized/template.html";
		bundle.putStringArray(PATHS_KEY, paths);
		return formulaFragment;
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				try {
					// URLs with a fragment are skipped, so only a full page load injects the
					// script.
					if (url.lastIndexOf("#") < 0) {
						String script = "";
						String data = "";
						// An index outside the list leaves data empty, so the page script gets an
						// empty string.
						if (formulaPosition > -1
								&& formulaPosition < menuItems.size()) {
							MenuItem item = menuItems.get(formulaPosition);
							data = item.data;
						}
						if (mPosition == 0) {
							// The data comes from customized.js, encoded so that no quote is left
							// once the WebView decodes the URL, so it fits inside single quotes.
							script = "javascript:customized.fullMode = true; customized.editFormula('"
									+ data + "')";
						}
						// For any position other than 0 or 1 the script stays empty.
						if (mPosition == 1) {
							script = "javascript:customized.fullMode = true; customized.loadFormula('"
									+ data + "')";
						}
						mWebView.loadUrl(script);
					}
				} catch (Exception exp) {
					Log.e(Constant.LogTag, "FormulaFragment/onPageFinished: " + exp);
				}
			}
		};
	}

	/**
	 * Runs the page's customized.saveFormula script.
	 */
	public void saveFormula() {
		mWebView.loadUrl("javascript: customized.saveFormula()");
	}

	public int getFormulaPosition() {
		return formulaPosition;
	}

	public void setFormulaPosition(int formulaPosition) {
		this.formulaPosition = formulaPosition;
	}

	/**
	 * @param menuItems
	 *            the menuItems to set
	 */
	public void setMenuItems(ArrayList<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	/**
	 * @return the menuItems
	 */
	public ArrayList<MenuItem> getMenuItems() {
		return menuItems;
	}

	@Override
	protected void initWebView() {
		// Registers the bridge under the name HtmlViewer, which the page's scripts use to reach
		// this object.
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(getActivity()),
				"HtmlViewer");
		super.initWebView();
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
	}

	@Override
    protected void updateData(int position) {
        // A position past the end of the paths falls back to the first page.
        if (mPaths.length <= position) {
            position = 0;
        }
        mFileName = mPaths[position];
        // The current language code is appended as a query string.
        mWebView.loadUrl(mFileName + "?" + Constant.LanguageCode);
    }

	class MyJavaScriptInterface {

		private Context ctx;

		MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void saveFormula(String data) {

			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					boolean result = false;
					// The saved list is read and changed on the background thread; result stays
					// false when data is null, when the title or data is empty, or when writing
					// fails.
					String data = params[0];
					if (data != null) {
						Gson gson = new Gson();
						MenuItem menuItem = gson.fromJson(data, MenuItem.class);
						if (menuItem.title.length() > 0
								&& menuItem.data.length() > 0) {
							try {
								if (menuItems == null) {
									menuItems = new ArrayList<MenuItem>();
								}
								// In edit mode the entry at formulaPosition is updated in place
								// rather than replaced.
								if (formulaPosition == -1) {
									menuItems.add(menuItem);
								} else {
									menuItems.get(formulaPosition).title = menuItem.title;
									menuItems.get(formulaPosition).data = menuItem.data;
								}
								// The whole list is serialized again and written, not just the
								// changed entry.
								data = gson.toJson(menuItems);
								Utils.saveFormula(data);
								result = true;
							} catch (Exception exp) {
								Log.e(Constant.LogTag,
										"FormulaFrament/saveFormula: "
												+ exp.toString());
							}
						}
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// Runs on the main thread; the listener receives false for any failed or
					// rejected save.
					if (event != null) {
						event.onFormulaSaved(result);
					}
				}

			}.execute(data);
		}

		public void alertFullVersion() {
			AlertDialog dialog = new AlertDialog.Builder(ctx).create();
			dialog.setTitle(R.string.alert);
			dialog.setMessage(getString(R.string.alert_limit_formula));
			dialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.btn_go_full_version),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the store link built from STORE_NAME and PACKAGE_FULL.
							Uri uri = Uri.parse(Constant.STORE_NAME + Constant.PACKAGE_FULL);
							Intent myAppLinkToMarket = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(myAppLinkToMarket);
						}
					});
			dialog.show();
		}

	}

	public void deleteFormula(final int position) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				// A position past the end skips the removal and reports false.
				if (position < menuItems.size()) {
					Gson gson = new Gson();
					try {
						menuItems.remove(position);
						String data = gson.toJson(menuItems);
						Utils.saveFormula(data);
						result = true;
					} catch (Exception exp) {
						Log.e(Constant.LogTag,
								"FormulaFrament/delete Formula: "
										+ exp.toString());
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Deletion is reported through onFormulaSaved, the same callback that saving uses.
				if (event != null) {
					event.onFormulaSaved(result);
				}
			}

		}.execute();
	}
}
