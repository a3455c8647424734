package com.evnotro.sztjj.sjsz.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up the app's WebViews. Both methods change the given WebView in place and return the
 * same instance.
 */
public class WebViewFactory {

	/**
	 * Turns on JavaScript (every page talks to the app through a JS bridge), file access (pages
	 * show images from the private files dir) and DOM storage.
	 */
	public static WebView getWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		return webView;
	}

	/**
	 * Turns on pinch zoom with the on-screen zoom buttons hidden.
	 */
	public static WebView openZoom(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		return webView;
	}
}
