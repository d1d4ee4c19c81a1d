/*
 * Hosts one WebView that shows one entry of a paths array, chosen by position. The paths come from
 * the fragment arguments, and the position comes from saved state or the arguments. onCreateView
 * builds the view, calls initWebView for settings and clients, then calls updateData to load the
 * page. Subclasses change the setup by overriding initWebView and createWebViewClient.
 */
package com.zenvifen.formulas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.zenvifen.pf.R;

/**
 * Web view fragment
 */
public class WebFragment extends Fragment {

	protected String mPath;
	protected WebView mWebView;
	/**
	 * This instance's paths, kept in its arguments under PATHS_KEY so that they come back when the
	 * fragment is recreated.
	 */
	protected String[] mPaths;
	/**
	 * Static, so it holds the last URL loaded by any instance, not only by this one.
	 */
	protected static String mFileName;

	protected static final String POSITION_KEY = "POSITION_KEY";
	protected static final String PATHS_KEY = "PATHS_KEY";
	protected int mPosition = 0;

	public static WebFragment newInstance(int position, String[] paths) {
		WebFragment f = new WebFragment();

		Bundle args = new Bundle();
		args.putInt(POSITION_KEY, position);
		f.setArguments(args);

		args.putStringArray(PATHS_KEY, paths);
		return f;
	}

	public WebFragment() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		final Bundle args = this.getArguments();
		mPaths = null != args ? args.getStringArray(PATHS_KEY) : null;
		// A saved position wins over the one in the arguments, so a restored fragment keeps the
		// page it had moved to.
		if (null != savedInstanceState) {
			mPosition = savedInstanceState.getInt(POSITION_KEY);
		} else if (null != args) {
			mPosition = args.getInt(POSITION_KEY);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// A reused fragment can still hold the old WebView; it is taken off its parent, if it still
		// has one, and destroyed before a new one is inflated, since one view cannot have two parents.
		if (mWebView == null) {
			mWebView = (WebView) inflater.inflate(R.layout.webview, null);
		} else {
			if (mWebView.getParent() != null) ((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.destroy();
			mWebView = (WebView) inflater.inflate(R.layout.webview, null);
		}
		initWebView();
		// The page loads only after initWebView, so settings, clients and any interfaces added by
		// subclasses are in place for the first load.
		updateData(mPosition);
		return mWebView;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putInt(POSITION_KEY, mPosition);
		super.onSaveInstanceState(bundle);
	}

	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

			}
		};
	}

	protected void initWebView() {
		registerForContextMenu(mWebView);
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		// Subclasses may set this again after calling super.initWebView.
		settings.setUseWideViewPort(false);
		settings.setBuiltInZoomControls(true);

		settings.setJavaScriptEnabled(true);

		settings.setDomStorageEnabled(true);

		settings.setAllowFileAccess(true);
		settings.setAllowContentAccess(true);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(createWebViewClient());
		settings.setDisplayZoomControls(false);

	}

	protected void updateData(int position) {

		if (null != mPaths) {
			// A position past the end falls back to the first path: with three paths, position 5
			// loads mPaths[0]. Without paths, nothing loads.
			mFileName = mPaths[(mPaths.length <= position) ? 0 : position];
			mWebView.loadUrl(mFileName);
		}

	}

	public int getmPosition() {
		return mPosition;
	}
}
