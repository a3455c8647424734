/*
 * Shows a WebView page for one guide entry, chosen by the "no" extra, with year and month spinners
 * that pick which table the page renders. Once loaded, the page calls loadGuidJson through the
 * JavaScript bridge, which loads the guide JSON. On the UI thread, initBgq then fills the year
 * list, the year-to-periods map and the period-to-index map, and initBgqView builds the spinners
 * from them. Each spinner change calls table_show, which turns the current year and month into an
 * index and passes it back to the page's Guid.tableHtml. A progress dialog, driven through the
 * handler, covers the page load.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.GuidAction;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.ScreenUtil;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubRegionActivity extends Activity {

	/**
	 * Guide number from the launching intent; it forms the key "GUID_" + no passed to GuidAction.
	 */
	private String no;
	private String title;
	private String year;
	private String month;
	/**
	 * Only compared with -1, so while it keeps this starting value every loadGuidJson call reloads
	 * the guide and reruns initBgq and initBgqView.
	 */
	private int result = -1;
	WebView browser = null;
	ProgressDialog pd = null;
	Handler handler = null;
	/**
	 * Years in the order of the bgq array; the year spinner shows them as given.
	 */
	private List<String> yearList;
	/**
	 * Year to its comma-separated months or quarters ("M", else "Q"); when empty the month spinner
	 * is hidden and month stays null.
	 */
	private Map<String, String> ymMap;
	/**
	 * Reverse of the JSON bgqIndex object: each period key (year followed by month) maps to its
	 * position as text, which table_show hands to the page.
	 */
	private Map<String, String> bgqIndexMap;
	private JSONObject guidObject;
	private String tableIndex;
	private TextView title_textView;
	private TextView subRegion_title;
	private Spinner subRegion_nf;
	private Spinner subRegion_yf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subregion_guid);

		// Both extras are cast to String, so they must be put as strings; a missing extra gives
		// null.
		no = (String) getIntent().getSerializableExtra("no");
		title = (String) getIntent().getSerializableExtra("title");

		subRegion_title = (TextView) findViewById(R.id.subRegion_title);
		subRegion_title.setText("分县区");
		title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText(title);

		this.subRegion_nf = (Spinner) findViewById(R.id.subRegion_nf);
		this.subRegion_yf = (Spinner) findViewById(R.id.subRegion_yf);

		this.yearList = new ArrayList<String>();
		this.ymMap = new HashMap<String, String>();
		this.bgqIndexMap = new HashMap<String, String>();

		// web_guid creates browser, pd and handler before the page load that sends messages to the
		// handler.
		web_guid();
		back_view();
		BaseActivity.getInstance().addActivity(this);
	}

	private void web_guid() {
		browser = (WebView) findViewById(R.id.subRegion_guid);
		// The bridge is registered before the page loads so the page's script can call
		// loadGuidJson as soon as it runs.
		browser.addJavascriptInterface(js_guid(), Resources.getTagGuid());
		// init must precede loadGuidHtml because the load sends messages to the handler that init
		// creates.
		init(browser);
		loadGuidHtml(browser);
	}

	/**
	 * 初始化对象信息
	 */
	@SuppressLint("HandlerLeak")
	private void init(WebView browser) {
		pd = new ProgressDialog(SubRegionActivity.this);
		pd.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求数据，请稍候...");
		// Message 0 shows the dialog; 1 (load finished) and 2 (load failed) both dismiss it.
		handler = new Handler() {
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
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		WebView webView = WebViewFactory.getWebView(browser);
		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				// Reaching 100 counts as finished; the dialog is dismissed both directly and
				// through message 1.
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
					pd.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private void initBgq() {
		try {
			// When bgq is absent or its text is empty nothing is read, the lists stay empty and
			// initBgqView hides both spinners.
			if (guidObject.has("bgq")
					&& StringUtil.isNotNull(guidObject.getString("bgq"))) {
				JSONArray bgqJsonArray = guidObject.getJSONObject("bgq")
						.getJSONArray("bgq");
				// Example: [{Y:"2015",M:"1,2,3"}] yields yearList ["2015"] and ymMap
				// {"2015":"1,2,3"}; a repeated year adds a second list entry but overwrites the
				// map value.
				for (int i = 0; i < bgqJsonArray.length(); i++) {
					JSONObject bgqJSONObject = bgqJsonArray.getJSONObject(i);
					yearList.add(bgqJSONObject.getString("Y"));
					if (bgqJSONObject.has("M")) {
						ymMap.put(bgqJSONObject.getString("Y"),
								bgqJSONObject.getString("M"));
					} else if (bgqJSONObject.has("Q")) {
						ymMap.put(bgqJSONObject.getString("Y"),
								bgqJSONObject.getString("Q"));
					}
				}
				JSONObject bgqIndexJSONObject = guidObject
						.getJSONObject("bgqIndex");
				// Reads keys "0" to length-1; e.g. {"0":"20153"} becomes {"20153":"0"}. A missing
				// key throws and ends the loop; two keys with the same value keep the later index.
				for (int i = 0; i < bgqIndexJSONObject.length(); i++) {
					bgqIndexMap.put(bgqIndexJSONObject.getString(String
							.valueOf(i)), String.valueOf(i));
				}
			}
		} catch (Exception e) {
			// Any JSON error is only logged; entries read before it stay in the lists.
			e.printStackTrace();
		}
	}

	private void initBgqView() {
		if (yearList.size() == 0) {
			this.subRegion_nf.setVisibility(View.GONE);
		} else {
			ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(
					SubRegionActivity.this,
					android.R.layout.simple_spinner_item, yearList);
			this.subRegion_nf.setAdapter(yearAdapter);
			// year starts at the first entry, so the spinner's own first selection callback, which
			// reports that same value, is ignored by the equality check below.
			this.year = yearList.get(0);
			this.subRegion_nf
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							Object selected= parent.getItemAtPosition(position);
							if (!StringUtil.equals(String.valueOf(selected), year)) {
								year = String.valueOf(selected);
								// When periods exist, a new year rebuilds the month spinner for
								// that year and resets month to its first entry before the table
								// reloads.
								if (ymMap.size() != 0) {
									List<String> monthList = monthList(year);
									subRegion_yf.setSelection(0, true);
									month = monthList.get(0);
									ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(
											SubRegionActivity.this,
											android.R.layout.simple_spinner_item,
											monthList);
									subRegion_yf.setAdapter(monthAdapter);
									table_show();
								} else {
									table_show();
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
		if (ymMap.size() == 0) {
			this.subRegion_yf.setVisibility(View.GONE);
		} else {
			// Uses the initial year set above; monthList needs year to be a key of ymMap.
			List<String> monthList = monthList(year);
			ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(
					SubRegionActivity.this,
					android.R.layout.simple_spinner_item, monthList);
			this.subRegion_yf.setAdapter(monthAdapter);
			this.month = monthList.get(0);
			this.subRegion_yf
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							Object selected= parent.getItemAtPosition(position);
							if (!StringUtil.equals(String.valueOf(selected), month)) {
								month = String.valueOf(selected);
								table_show();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}

	}

	private List<String> monthList(String year) {
		// Reverses the stored order: "1,2,3" gives ["3","2","1"], so the spinner starts on the
		// last listed period.
		String[] mmArray = ymMap.get(year).split(",");
		List<String> monthList = new ArrayList<String>();
		for (int i = mmArray.length - 1; i >= 0; i--) {
			monthList.add(mmArray[i]);
		}
		return monthList;
	}

	// bgq获取值
	private void table_show() {
		// Without a month spinner month stays null and the key is the year alone; otherwise e.g.
		// "2015" + "3" = "20153". A key absent from bgqIndexMap leaves tableIndex null, which is
		// written into the script as the text null.
		String indexKey = year + (month == null ? "" : month);
		tableIndex = bgqIndexMap.get(indexKey);
		browser.loadUrl("javascript:Guid.tableHtml('" + tableIndex + "')");
	}

	/**
	 * js接口
	 */
	private Object js_guid() {
		return new Object() {
			@JavascriptInterface
			public String loadGuidJson() throws Exception {
				// Runs on the WebView's bridge thread, not the UI thread, so spinner setup is
				// posted with runOnUiThread and the JSON string is returned without waiting for
				// it.
				if (result == -1) {
					guidObject = new GuidAction(SubRegionActivity.this)
							.loadGuidJson("GUID_" + no);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == -1) {
							initBgq();
							initBgqView();
						}
					}
				});
				return guidObject.toString();
			}

			// sdk reports ScreenUtil.getSDK(); the next three return fixed values the page
			// queries.
			@JavascriptInterface
			public String sdk() throws Exception {
				return ScreenUtil.getSDK();
			}

			@JavascriptInterface
			public boolean showSZ() throws Exception {
				return true;
			}

			@JavascriptInterface
			public boolean showCHAR() throws Exception {
				return false;
			}

			@JavascriptInterface
			public String showCurrentType() throws Exception {
				return "2";
			}
		};
	}

	/**
	 * 加载webView数据
	 * 
	 * @param browser
	 */
	private void loadGuidHtml(WebView browser) {
		try {
			// Shows the dialog; the WebChromeClient dismisses it at full progress, or message 2
			// does if starting the load throws.
			handler.sendEmptyMessage(0);
			String guidFile = WebViewUtil.getGuid(SubRegionActivity.this);
			browser.loadUrl(guidFile);
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 返回事件设置
	 */
	private void back_view() {
		final RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.subRegion_btn_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; false is returned for every key, so the event is reported as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

}
