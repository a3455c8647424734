/*
 * Shows a server page in a WebView built in code and added to leaderLinearLayout. The
 * WebViewClient records page load errors in loadError and, when a page finishes after an error,
 * loads the bundled 404 page in its place. Requests that ADFilterUtil flags get an empty response
 * instead of their content. When the WebChromeClient reports full progress it posts message 0 to
 * MyHandler, which dismisses the spinner dialog.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.util.ADFilterUtil;
import com.evnotro.sztjj.sjsz.util.Resources;

import java.lang.ref.WeakReference;

public class LeaderMailActivity extends Activity {
	private TextView leader_back;
	private LinearLayout leaderLinearLayout;
	private ProgressDialog pd;
	private WebView leaderWebView;

	/**
	 * Cleared in onPageFinished just before the 404 page is loaded, so the finish of that page
	 * does not load it again.
	 */
	private boolean loadError;

	private MyHandler myHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.leader_mail);

		leader_back = (TextView) findViewById(R.id.leader_back);

		leaderLinearLayout = (LinearLayout) findViewById(R.id.leaderLinearLayout);

		BaseActivity.getInstance().addActivity(this);
		leaderWebView = new WebView(this);
		leaderWebView.setBackgroundColor(getResources().getColor(R.color.white));
		leaderWebView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		leaderWebView.getSettings().setJavaScriptEnabled(true);
		// JsInteration is exposed to page scripts under the name "ACTIVITY" and holds the activity
		// only through a WeakReference.
		leaderWebView.addJavascriptInterface(new JsInteration(this), "ACTIVITY");

		leaderWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Both onReceivedError overloads set the flag for the page itself, so load errors
				// are caught on both the newer and older callback. The newer one also reports the
				// page's resources, such as pictures, whose failure leaves the page as it is.
				if (request.isForMainFrame()) {
					loadError = true;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadError = true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Called for every request the page makes; for a flagged URL the
				// WebResourceResponse has null type, encoding and data, so nothing is loaded for
				// it.
				boolean hasAd = ADFilterUtil.hasAd(LeaderMailActivity.this, url);
				if(!hasAd){
					return super.shouldInterceptRequest(view, url);
				}else{
					return new WebResourceResponse(null,null,null);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadError) {
					loadError = false;
					leaderWebView.loadUrl("file:///android_asset/404.html");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView instead of handing it to
				// another app.
				return false;
			}
		});
		leaderWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// Progress can reach 100 more than once, e.g. again for the 404 page after an
					// error; a second dismiss has no effect on a hidden dialog.
					myHandler.sendEmptyMessage(0);
				}
			}
		});
		leaderLinearLayout.addView(leaderWebView);
		
		leader_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载，请稍候...");
		pd.setCancelable(false);
		// Created before loadUrl, so it already exists when onProgressChanged first posts to it.
		myHandler = new MyHandler(this);
		leaderWebView.loadUrl(Resources.getServerURL() + "/mb_report_fill_index.jumpPage.action?page_from=sztjj_ldyj");

	}

	/**
	 * Keeps the activity in a WeakReference so queued messages do not hold it; message 0 dismisses
	 * pd and message 1 shows it.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<LeaderMailActivity> mActivty;
		private MyHandler(LeaderMailActivity activity) {
			mActivty = new WeakReference<LeaderMailActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					mActivty.get().pd.dismiss();
				break;
				case 1:
					mActivty.get().pd.show();
				break;
			}
			super.handleMessage(msg);
		}
	}

	public static class JsInteration  {
		public final WeakReference<LeaderMailActivity> mActivty;
		public JsInteration(LeaderMailActivity leaderMailActivity) {
			mActivty = new WeakReference<LeaderMailActivity>(leaderMailActivity);
		}


	}


}
