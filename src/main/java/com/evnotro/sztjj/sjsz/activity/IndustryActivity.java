/*
 * Shows one indicator broken down by industry in a WebView, with a spinner to pick the industry
 * and buttons to switch the page between table and chart views. The "val" extra is a
 * comma-separated list of name_id pairs with one trailing character; onCreate splits it into
 * parallel name and id lists and starts with the first id. Choosing an industry sets currentId and
 * reloads the page, which calls loadGuidJson over the JavaScript bridge to get that industry's
 * data from GuidAction.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.GuidAction;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.ScreenUtil;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 分产业指标页
 */
public class IndustryActivity extends Activity {

	/**
	 * guidNameList and guidIdList are parallel: the same index gives one industry's name and id.
	 */
	private ArrayList<String> guidNameList;
	private ArrayList<String> guidIdList;
	/**
	 * Read by the bridge when the page asks for data.
	 */
	private String currentId;
	private String val;
	private String title;
	private JSONObject guidObject;
	private Spinner industry_cylx;
	private TextView industry_title;
	private TextView title_textView;
	private ImageView industry_tableBtn;
	private ImageView industry_chartBtn;
	private RelativeLayout industry_btn_back;
	/**
	 * While this stays -1, every loadGuidJson call loads fresh data instead of reusing guidObject.
	 */
	private int result = -1;

	WebView browser = null;
	ProgressDialog pd = null;
	Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.industry_guid);

		val = (String) this.getIntent().getSerializableExtra("val");
		title = (String) this.getIntent().getSerializableExtra("title");

		// 分产业名称列表
		guidNameList = new ArrayList<String>();
		guidIdList = new ArrayList<String>();
		// The last character is dropped before splitting; "A_11,B_12," gives names [A, B] and ids
		// [11, 12]. Each item needs a "_", or guidTitle[1] throws.
		String[] guidTitles = val.substring(0, (val.length() - 1)).split(",");
		for (int i = 0; i < guidTitles.length; i++) {
			String[] guidTitle = guidTitles[i].split("_");
			guidNameList.add(guidTitle[0]);
			guidIdList.add(guidTitle[1]);
		}
		currentId = guidIdList.get(0);

		industry_title = (TextView) this.findViewById(R.id.industry_title);
		industry_title.setText("分产业");
		title_textView = (TextView) this.findViewById(R.id.title_textView);
		title_textView.setText(title + "分产业");

		// 产业类型[选择器]
		industry_cylx = (Spinner) this.findViewById(R.id.industry_cylx);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(IndustryActivity.this, android.R.layout.simple_spinner_item, guidNameList);
		industry_cylx.setAdapter(adapter);
		industry_cylx.setOnItemSelectedListener(industrycylxOnItemSelectedListener);
		industry_tableBtn = (ImageView) this.findViewById(R.id.industry_tableBtn);
		industry_tableBtn.setOnClickListener(industrytableBtnOnClickListener);
		industry_chartBtn = (ImageView) this.findViewById(R.id.industry_chartBtn);
		industry_chartBtn.setOnClickListener(industrychartBtnOnClickListener);
		industry_btn_back = (RelativeLayout) this.findViewById(R.id.industry_btn_back);
		industry_btn_back.setOnClickListener(industrybackOnClickListener);
		web_guid();
		BaseActivity.getInstance().addActivity(this);
	}

	View.OnClickListener industrytableBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks the page to show the table, then shows only the chart button so it can switch
			// back.
			browser.loadUrl("javascript:Guid.tableHtml('0')");
			industry_tableBtn.setVisibility(View.GONE);
			industry_chartBtn.setVisibility(View.VISIBLE);

		}
	};

	View.OnClickListener industrychartBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			browser.loadUrl("javascript:Guid.chartHtml('0')");
			industry_chartBtn.setVisibility(View.GONE);
			industry_tableBtn.setVisibility(View.VISIBLE);
		}
	};

	View.OnClickListener industrybackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IndustryActivity.this.finish();
		}
	};

	AdapterView.OnItemSelectedListener industrycylxOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The adapter was built from guidNameList in the same order, so position indexes the
			// id list directly.
			currentId = guidIdList.get(position);
			// Reloads the whole page, which calls loadGuidJson again with the new currentId.
			browser.loadUrl(WebViewUtil.getIndustryGuid(IndustryActivity.this));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private void web_guid() {

		browser = (WebView) this.findViewById(R.id.industry_guid);
		// Registered before the first load so the page can call loadGuidJson and sdk.
		browser.addJavascriptInterface(js_guid(), Resources.getTagGuid());
		init();
		loadGuidHtml();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求数据，请稍候...");
		// Message codes: 0 shows the spinner dialog, 1 and 2 dismiss it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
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
		// The field is replaced by the factory's returned view, and later loads use it.
		browser = WebViewFactory.getWebView(browser);
		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					handler.sendEmptyMessage(1);
					pd.dismiss();
				}
				super.onProgressChanged(view, progress);
			}
		});

	}

	private Object js_guid() {
		return new Object() {

			@JavascriptInterface
			public String loadGuidJson() throws Exception {

				if (result == -1) {
					GuidAction action = new GuidAction(IndustryActivity.this);
					guidObject = action.loadGuidJson("GUID_" + currentId);
				}
				return guidObject.toString();
			}

			@JavascriptInterface
			public String sdk() throws Exception {
				// Gives the page the value of ScreenUtil.getSDK.
				return ScreenUtil.getSDK();
			}
		};
	}

	private void loadGuidHtml() {
		try {
			// Spinner shown before the load; message 2 hides it if loadUrl throws.
			handler.sendEmptyMessage(0);
			browser.loadUrl(WebViewUtil.getIndustryGuid(this));
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Dismissed so the dialog window does not outlive the activity.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
