/*
 * Hosts a WebView page whose script pulls category JSON for the selected area ("jd", "nd" or "zb")
 * through a JavaScript bridge. The three area tabs rewrite areaId and reload the page, and the
 * bridge reads areaId on every call. Loading is lazy: lazyLoad builds the WebView only after
 * onCreateView has set isPrepared, while isVisible is true, and until a page reaches 100%
 * progress. A Handler turns message 0 into showing the spinner and messages 1 and 2 into hiding
 * it. Bridge calls come from the page's script and hand any UI work back to the UI thread.
 */
package com.evnotro.sztjj.sjsz.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.CateAction;
import com.evnotro.sztjj.sjsz.activity.GuidActivity;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

public class GuidFragment extends BaseFragment {

	// view
	private View view = null;
	/**
	 * Taken from the inflater and used for the progress dialog, the bridge's file path, category
	 * loading and the guideline intent.
	 */
	private Context context = null;
	/**
	 * Only assigned inside web_view, so it stays null until lazyLoad first passes its checks.
	 */
	WebView browser = null;
	ProgressDialog pd = null;

	/**
	 * Created in init on the UI thread, so show and dismiss run there even when the message is
	 * sent from a WebView callback.
	 */
	Handler handler = null;

	// xml
	private RelativeLayout page_jd = null;
	private RelativeLayout page_nd = null;
	private RelativeLayout page_zb = null;

	private TextView text_jd = null;
	private TextView text_nd = null;
	private TextView text_zb = null;
	private TextView text_db = null;

	// 当前区域：jd / nd / zb
	private String areaId = null;

	/**
	 * Set once the root view and tabs exist, so lazyLoad never reaches findViewById on a null
	 * view.
	 */
	private boolean isPrepared;
	/**
	 * Set by the first onProgressChanged at 100, after which lazyLoad returns early and the
	 * WebView is not rebuilt on later visibility changes.
	 */
	private boolean hasLoadedOnce;

	public GuidFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is built once and cached, so a later call returns the same WebView and tab
		// state instead of reloading.
		if (view == null) {
			// 获取fragment的根布局
			context = inflater.getContext();
			view = inflater.inflate(R.layout.main_web, null);

			// javascript加载数据
			areaId = "jd";
			// areaId is "jd" before the first load, so the page's first loadCateJson call gets
			// data for that area.
			initPage();
			isPrepared = true;

			// Only loads here if the fragment is already visible; otherwise this call returns at
			// the isVisible check.
			lazyLoad();
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void web_view(View view) {
		browser = (WebView) view.findViewById(R.id.webView);
		// The bridge is registered before loadUrl, so the page's script finds the object under
		// that name as soon as it runs.
		browser.addJavascriptInterface(js_cate(), Resources.getTagCate());
		// init must come first because loadCateHtml sends message 0 to the handler that init
		// creates.
		init(browser);
		loadCateHtml(browser);
	}

	@SuppressLint("HandlerLeak")
	private void init(WebView browser) {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求数据，请稍候...");

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0: {
						pd.show();
						break;
					}
					case 1: {
						pd.dismiss();
						break;
					}
					case 2: {
						pd.dismiss();
						break;
					}
					}
				}
				super.handleMessage(msg);
			}
		};

		WebViewFactory.getWebView(browser).setWebChromeClient(
				new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// A tab switch reloads the page, which reaches 100 again and sends 1
						// again, but reloads never send 0, so the spinner only appears for the
						// first load.
						if (newProgress == 100) {
							// 将进度框设置成不可见
							handler.sendEmptyMessage(1);
							hasLoadedOnce = true;
						}

						super.onProgressChanged(view, newProgress);
					}
				});

	}

	private Object js_cate() {
		return new Object() {

			@JavascriptInterface
			public String loadCateJson() throws Exception {
				// areaId is read at call time, so after a tab click sets "nd" and reloads, the
				// page's next call returns the "nd" data.
				return new CateAction(context).loadCateJson(areaId).toString();
			}

			@JavascriptInterface
			public String loadFilePath() throws Exception {
				return context.getFilesDir().getPath();
			}

			@JavascriptInterface
			public void loadGuideline(final String no, final String title) {

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(context, GuidActivity.class);
						intent.putExtra("no", no);
						intent.putExtra("title", title);
						startActivityForResult(intent, 1);
					}
				});
			}
		};
	}

	private void loadCateHtml(WebView web) {
		try {
			// 显示进度框
			handler.sendEmptyMessage(0);
			web.loadUrl(WebViewUtil.getCate(context));
		} catch (Exception e) {
			// 将进度框设置成不可见
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 初始化页面
	 */
	private void initPage() {

		// 获取各区域的文字控件
		text_jd = (TextView) view.findViewById(R.id.text_jd);
		text_nd = (TextView) view.findViewById(R.id.text_nd);
		text_zb = (TextView) view.findViewById(R.id.text_zb);

		page_jd = (RelativeLayout) view.findViewById(R.id.page_jd);
		page_jd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected skips the reload.
				if (!StringUtil.equals(areaId, "jd")) {
					areaId = "jd";
					// 加载应用页面
					browser.reload();
					// 改变按钮颜色
					disableColor();
					// disableColor resets all the tabs first, so only the clicked tab ends up
					// blue.
					text_jd.setTextColor(getResources().getColor(R.color.blue));
				}

			}
		});

		page_nd = (RelativeLayout) view.findViewById(R.id.page_nd);
		page_nd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtil.equals(areaId, "nd")) {
					areaId = "nd";
					// 加载应用页面
					browser.reload();
					// 改变按钮颜色
					disableColor();
					text_nd.setTextColor(getResources().getColor(R.color.blue));
				}

			}
		});

		page_zb = (RelativeLayout) view.findViewById(R.id.page_zb);
		page_zb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtil.equals(areaId, "zb")) {
					areaId = "zb";
					// 加载应用页面
					browser.reload();
					disableColor();
					text_zb.setTextColor(getResources().getColor(R.color.blue));
				}

			}
		});
	}

	/**
	 * 将所有按钮恢复为默认颜色
	 */
	private void disableColor() {
		text_jd.setTextColor(getResources().getColor(R.color.city));
		text_nd.setTextColor(getResources().getColor(R.color.city));
		text_zb.setTextColor(getResources().getColor(R.color.city));
		// text_db 未在页面中初始化
		if (text_db != null) {
			text_db.setTextColor(getResources().getColor(R.color.city));
		}
	}

	@Override
	protected void lazyLoad() {
		// isVisible is not set in this class.
		if (!isPrepared || !isVisible || hasLoadedOnce) {
			return;
		}

		web_view(view);
	}

}
