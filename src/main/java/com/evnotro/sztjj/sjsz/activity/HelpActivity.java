/*
 * Shows the help page in a WebView with a back control. web_help first runs init, which creates
 * the progress dialog, a handler that shows or dismisses it, and a chrome client that reports when
 * the page has finished loading. Only then does loadHtml post the show message and start loading,
 * because loadHtml relies on the handler already existing.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HelpActivity extends Activity {
	WebView browser = null;
	ProgressDialog pd = null;
	Handler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help);
		
		back_view();
		web_help();
		
		BaseActivity.getInstance().addActivity(this);
	}
	
	//web帮助手册
	private void web_help(){
		this.browser = (WebView) findViewById(R.id.web_help);
		init(browser);
		loadHtml(browser, WebViewUtil.getHelp(this));
	}

	@SuppressLint("HandlerLeak")
	private void init(WebView browser){
		this.pd = new ProgressDialog(this);
		this.pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.pd.setMessage("正在请求数据，请稍候...");
		this.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Messages are ignored if the current thread is interrupted. Codes 0, 1 and 2 show
				// the dialog, dismiss it after the load, and dismiss it after a failure.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.dismiss();
						break;
					case 2:
						pd.dismiss();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		WebChromeClient wvcc = new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// Full progress posts code 1, which dismisses the dialog.
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		WebViewFactory.getWebView(browser).setWebChromeClient(wvcc);
	}

	private void loadHtml(WebView browser, final String url){
		ExecutorService es = Executors.newFixedThreadPool(1);
		try {
			// The dialog is posted rather than shown directly, so it appears when the handler
			// processes the message.
			handler.sendEmptyMessage(0);
			browser.loadUrl(url);
		} catch (Exception e) {
			// A throwing loadUrl posts code 2 so the dialog does not stay up.
			handler.sendEmptyMessage(2);
		} finally{
			es.shutdown();
		}
	}
	
	private void back_view(){
		RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed so its window does not outlive the activity.
		if(pd != null && pd.isShowing()) pd.dismiss();
		super.onDestroy();
	}
}
