/*
 * Shows a category list rendered in a WebView and lets the page drive native navigation through a
 * JavaScript bridge. onCreate wires the three tabs (jd, nd, zb) in initPage, then registers the
 * bridge object and loads the category page. A spinner dialog stays up until the page reports full
 * progress or the load throws. The field areaId is the shared state: tab clicks change it and
 * reload the page, and the bridge reads it both to fetch category JSON and to choose the extras
 * for the next activity. Selections the page reports through addMobIds are kept in mobids and
 * titles for the compare button.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.CateAction;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

public class GuidListActivity extends Activity {
	WebView browser = null;
	ProgressDialog pd = null;
	
	private RelativeLayout page_jd;
	private TextView text_jd;
	private RelativeLayout page_nd;
	private TextView text_nd;
	private RelativeLayout page_zb;
	private TextView text_zb;
	private TextView guidlist_back;
	private ImageView guidlist_search;
	/**
	 * Code of the selected tab; it is "jd" after onCreate, and every bridge call reads it, so the
	 * page content follows it after each reload.
	 */
	private String areaId;

	/**
	 * Set by the page through addMobIds and cleared on every tab change; an empty titles means
	 * nothing is picked, which blocks the compare screen.
	 */
	private String mobids;
	private String titles = "";
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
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
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_web);
		
		// areaId is set before web_view so the first loadCateJson call from the page already sees
		// the default tab.
		this.areaId = "jd";
		initPage();
		web_view();
		
		BaseActivity.getInstance().addActivity(this);
	}
	
	//web分类
    private void web_view(){
    	this.browser = (WebView) findViewById(R.id.webView);
    	// The bridge is added before the first load so page script can call it as soon as it runs;
    	// its name comes from Resources.getTagCate().
    	this.browser.addJavascriptInterface(js_cate(), Resources.getTagCate());
    	// init must run before loadCateHtml, because loadCateHtml calls pd.show() on the dialog
    	// that init creates.
    	init(browser);
		loadCateHtml(browser);
    }

	@SuppressLint("HandlerLeak")
	private void init(WebView browser){
		this.pd = new ProgressDialog(this);
		this.pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.pd.setMessage("正在请求数据，请稍候...");
		WebViewFactory.getWebView(browser).setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				// Posting code 1 at 100 percent dismisses the dialog once loading completes.
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
                super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	private Object js_cate(){
		return new Object(){
			@JavascriptInterface
			public String loadCateJson() throws Exception{
				CateAction action = new CateAction(GuidListActivity.this);
				// Builds category JSON for the current tab and hands it to the page as a string.
				return action.loadCateJson(areaId).toString();
			}
			
			@JavascriptInterface
			public String loadFilePath() throws Exception{
				return getFilesDir().getPath();
			}
			
			@JavascriptInterface
			public void loadGuideline(final String no, final String title, final String subRegionId, final String industryId){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Intent intent = new Intent(GuidListActivity.this, GuidActivity.class);
						// Only jd and nd add heading extras; for zb the intent carries no
						// exportCName or cName.
						if("jd".equals(areaId))
						{
							intent.putExtra("exportCName", "【进度】");
							intent.putExtra("cName", "统计数据 : 进度");
						}
						else if("nd".equals(areaId))
						{
							intent.putExtra("exportCName", "【年度】");
							intent.putExtra("cName", "统计数据 : 年度");
						}
						
						intent.putExtra("no", no);
						intent.putExtra("title", title);
						intent.putExtra("areaId", areaId);
						intent.putExtra("subRegionId", subRegionId);
						intent.putExtra("industryId", industryId);
						startActivityForResult(intent, 1);
					}
				});
			}
			
			@JavascriptInterface
			public void addMobIds(String ids, String titles) throws Exception{
				// Each call replaces the previous selection rather than adding to it.
				mobids = ids;
				GuidListActivity.this.titles = titles;
			}
			
			@JavascriptInterface
			public String setGuidType() throws Exception{
				// Returns the current tab code to the page.
				return areaId;
			}
			
			@JavascriptInterface
			public void jumpPeripheryActivity(final String id, final String title){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Intent intent = new Intent(GuidListActivity.this, PeripheryListActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("title", title);
						intent.putExtra("areaId", areaId);
						startActivityForResult(intent, 1);
					}
				});
			}
		};
	}
	
	private void loadCateHtml(WebView browser){
		// Called on the UI thread, so the dialog is shown directly; handler message 1 or 2
		// dismisses it later.
		pd.show();
		try {
			browser.loadUrl(WebViewUtil.getCate(this));
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	}
	
	private void initPage(){
		text_jd = (TextView) findViewById(R.id.text_jd);
		text_nd = (TextView) findViewById(R.id.text_nd);
		text_zb = (TextView) findViewById(R.id.text_zb);

    	guidlist_back = (TextView) findViewById(R.id.btn_back);
		guidlist_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

    	guidlist_search = (ImageView) findViewById(R.id.guidlist_search);
		guidlist_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With nothing selected, a toast is shown instead of opening the compare screen.
				if(titles.length() != 0){
					Intent intent = new Intent(GuidListActivity.this, GuidCompareResultActivity.class);
					if("jd".equals(areaId))
					{
						intent.putExtra("cName", "统计数据 : 进度");
					}
					else if("nd".equals(areaId))
					{
						intent.putExtra("cName", "统计数据 : 年度");
					}
					intent.putExtra("titles", titles);
					intent.putExtra("mobids", mobids);
					intent.putExtra("type", "1");
					GuidListActivity.this.startActivity(intent);
				}else{
					Toast.makeText(GuidListActivity.this, R.string.compare_dbzb, Toast.LENGTH_SHORT).show();
				}
			}
		});

		page_jd = (RelativeLayout) findViewById(R.id.page_jd);
		page_jd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already active does nothing. Otherwise the code
				// changes, the page reloads and reads the new areaId through the bridge, and the
				// highlight moves to this tab.
				if(!StringUtil.equals(areaId, "jd")){
					areaId = "jd";
					browser.reload();
					disableColor();
					text_jd.setTextColor(getResources().getColor(R.color.blue));
					guidlist_search.setVisibility(View.VISIBLE);
					// Cleared so the compare button cannot send ids picked under the previous tab.
					titles = "";
					mobids = "";
				}
			}
		});
		
		page_nd = (RelativeLayout) findViewById(R.id.page_nd);
		page_nd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!StringUtil.equals(areaId, "nd")){
					areaId = "nd";
					browser.reload();
					disableColor();
					text_nd.setTextColor(getResources().getColor(R.color.blue));
					guidlist_search.setVisibility(View.VISIBLE);
					titles = "";
					mobids = "";
				}
			}
		});
		
		page_zb = (RelativeLayout) findViewById(R.id.page_zb);
		page_zb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!StringUtil.equals(areaId, "zb")){
					areaId = "zb";
					browser.reload();
					disableColor();
					text_zb.setTextColor(getResources().getColor(R.color.blue));
					// The compare button is hidden on the zb tab and shown again when switching
					// back to jd or nd.
					guidlist_search.setVisibility(View.GONE);
					titles = "";
					mobids = "";
				}
			}
		});
	}

	/**
	 * Resets all three tab labels to the unselected colour; callers then highlight one label.
	 */
	private void disableColor(){
		text_jd.setTextColor(getResources().getColor(R.color.city));
		text_nd.setTextColor(getResources().getColor(R.color.city));
		text_zb.setTextColor(getResources().getColor(R.color.city));
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed, so its window does not leak with the activity.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
