/*
 * Shows one entry from a JSON array of entries in a WebView and lets the user step to the entries
 * before and after it. The array and the starting index arrive as Intent extras. The page loaded
 * from WebViewUtil.getNews calls back into a JavaScript bridge object to get the current entry's
 * JSON, its title and its formatted time, and to open a tapped image. The previous and next
 * buttons move the shared index and push the new entry into the page through a javascript: URL
 * calling News.html. Entry HTML is reworked with Jsoup so that images lose their fixed sizes and a
 * stylesheet is added.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 图片信息显示类
 * 
 */
@SuppressWarnings("deprecation")
public class NewsImgActivity extends Activity{
	
	private Context context;
	
    /**标题栏*/
    private RelativeLayout btn_favorite;
    private TextView text_title;    
    private RelativeLayout page_pre;
    private RelativeLayout page_next;
    
	// 数组
	private JSONArray newsArray ;
	// 当前新闻
	private JSONObject newsObject;
	/**
	 * 当前新闻索引
	 */
	private int index ;
	
	private String typeId;
	
	private String typeName;
		    
    // 查询新闻详细信息，浏览器
	WebView browser = null; 
	// 对话框
    ProgressDialog pd = null;
    Handler handler = null;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);

        // A missing "index" extra unboxes to a NullPointerException. The array must be parsed
        // before web_guid runs, because the bridge methods read newsArray while the page loads.
        index = (Integer)this.getIntent().getSerializableExtra("index");
        String arrayJson = (String) this.getIntent().getSerializableExtra("array");
        try{
		    newsArray = new JSONArray(arrayJson);
		    } catch (Exception e) 
			{e.printStackTrace();}
        
        //页面js控制
		web_guid();
		//初始化页面控件
		initPage();
		//事件处理
		back_view();
		
		BaseActivity.getInstance().addActivity(this);
   }	
	
	//浏览器控制
	@SuppressLint("NewApi")
	private void web_guid() {
		browser = (WebView) findViewById(R.id.web_news);
		// Page scripts reach loadNewsJson, loadNewsTitle, loadNewsSubTitle and openImage through
		// the name returned by Resources.getTagNews().
		browser.addJavascriptInterface(js_news(), Resources.getTagNews());
		WebSettings webSettings = browser.getSettings();
		//设置WebView缩放属性
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);  
		// On API 11 and later, pinch zoom stays and the on-screen zoom buttons are hidden. Older
		// versions hide the buttons through a ZoomButtonsController instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
		{  
		    webSettings.setDisplayZoomControls(false);  
		}
		else {  
			
			ZoomButtonsController zbc = new ZoomButtonsController(browser);  
			zbc.getZoomControls().setVisibility(View.GONE);  
		}  
        // init must come before loadNewsHtml, because loadNewsHtml sends messages to the handler
        // that init creates.
        init(browser);  
		//开始加载
        loadNewsHtml(browser);
	}
	
	@SuppressLint("HandlerLeak")
	private void init(WebView browser){
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("\u6b63\u5728\u8bf7\u6c42\u6570\u636e\uff0c\u8bf7\u7a0d\u5019...");
		
		// Message 0 shows the spinner. Message 1 (page finished) and message 2 (load failed) both
		// dismiss it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
			    if(!Thread.currentThread().isInterrupted()){
			    	switch(msg.what){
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
		
		// The chrome and view clients are attached to the WebView returned by
		// WebViewFactory.getWebView(browser).
		WebView wv = WebViewFactory.getWebView(browser);
		wv.setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 percent the dialog is dismissed directly here and again through message
				// 1.
				if(newProgress==100){
					NewsImgActivity.this.handler.sendEmptyMessage(1);
					
					pd.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		
		wv.setWebViewClient(new WebViewClient() 
		{
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
			{
				// cancel() stops the load on any certificate error, so pages with invalid
				// certificates are never shown.
				handler.cancel(); //拒绝无效证书
				super.onReceivedSslError(view, handler, error);
			}
		});
		
	}
	
	private Object js_news(){
		return new Object(){
			@JavascriptInterface
			public String loadNewsJson() throws Exception {
				// Caches the current item in newsObject.
				newsObject =newsArray.getJSONObject(index);
				
				// Each of the four keys must exist. A missing key makes JSONObject.get throw
				// JSONException, which propagates to the page's call.
				String id = newsObject.get("id").toString();
				String content = newsObject.get("content").toString();
				String updateTime = newsObject.get("updateTime").toString();
				String name = newsObject.get("name").toString();
				return removeImgWidthAndHeight(id,content,updateTime,name).toString();
			}
			
			@JavascriptInterface
			public String loadNewsTitle() throws Exception {
				return newsArray.getJSONObject(index).getString("name");
			}
			
			@JavascriptInterface
			@SuppressLint("SimpleDateFormat")
			public String loadNewsSubTitle() throws Exception {
				String updateTime = newsArray.getJSONObject(index).getString("updateTime");
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");   
				Date date = new Date();
				// updateTime is read as epoch milliseconds and formatted in the default time zone.
				// For example, "0" gives 1970-01-01 00:00 where that zone is UTC. A non-numeric
				// value throws NumberFormatException.
				date.setTime(Long.valueOf(updateTime));  
				return format.format(date);
			}
			
			@JavascriptInterface
			public void openImage(String webImage) throws Exception {
				Intent intent = new Intent(NewsImgActivity.this,ShowWebImageActivity.class);
				// The string from the page is forwarded unchanged as the "image" extra.
				intent.putExtra("image",webImage);
				NewsImgActivity.this.startActivity(intent);
			}
		};
	}
	
	private void loadNewsHtml(WebView browser){
		try{
			// The spinner is shown before the load. An exception from getNews or loadUrl sends 2
			// so the spinner still closes.
			handler.sendEmptyMessage(0);
			String url = WebViewUtil.getNews(this);
			browser.loadUrl(url);
		}catch(Exception e){
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * 初始化页面
	 */
	private void initPage(){
		
		btn_favorite = (RelativeLayout)findViewById(R.id.btn_favortite);
		btn_favorite.setVisibility(View.GONE);
		
		text_title = (TextView)findViewById(R.id.text_title);
		
		text_title.setText(R.string.tpxw_txt);
		
		page_pre = (RelativeLayout)findViewById(R.id.page_pre);
		page_pre.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// At index 0 the tap does nothing, so index never goes below 0. Otherwise, for
			// example, index 3 becomes 2, and the reworked entry's JSON text becomes the argument
			// of News.html.
			if(index>0){
				//加载上一页
				browser.loadUrl("javascript:News.html("+getPre()+")");
				// Scrolling to the top makes the new entry start at its beginning.
				browser.scrollTo(0,0);
			}
		}
		});
		page_next = (RelativeLayout)findViewById(R.id.page_next);
		page_next.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With 5 entries, index 4 is the last one and the tap is ignored there.
			if(index<newsArray.length()-1){
				//加载下一页
				browser.loadUrl("javascript:News.html("+getNext()+")");
				browser.scrollTo(0,0);
			}
		}
		});
	}
	
	// 获取上一页内容
	private JSONObject getPre(){	
		// The index moves before the lookup and stays moved on failure. The result is null if the
		// lookup throws, or the unmodified entry if a key is missing.
		index--;
		JSONObject item  = null;
		try {
			item =newsArray.getJSONObject(index);
			String id = item.get("id").toString();
			String content = item.get("content").toString();
			String updateTime = item.get("updateTime").toString();
			String name = item.get("name").toString();
			item = removeImgWidthAndHeight(id,content,updateTime,name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	
	// 获取下一页内容
	private JSONObject getNext(){	
		// Mirrors getPre in the other direction, with the same failure behaviour.
		index++;
		JSONObject item  = null;
		try {
			item =newsArray.getJSONObject(index);
			String id = item.get("id").toString();
			String content = item.get("content").toString();
			String updateTime = item.get("updateTime").toString();
			String name = item.get("name").toString();
			item = removeImgWidthAndHeight(id,content,updateTime,name);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	// 将图片大小去除
	private JSONObject removeImgWidthAndHeight(String id,String contentHtml,String updateTime,String name){
		String outerHTML="";
		JSONObject object = new JSONObject();
		try {
			// Jsoup wraps the fragment in a full document with head and body, so the head
			// selection finds an element.
			Document doc = Jsoup.parse(contentHtml);
			doc.select("head").append("<style>* {font-size:16px;line-height:20px;} p {color:#333;} a {color:#3E62A6;} img {max-width:310px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;}</style>");

			// Stripping inline style, width and height lets the max-width of 310px in the
			// stylesheet control image size.
			doc.select("img").removeAttr("style");
			doc.select("img").removeAttr("width");
			doc.select("img").removeAttr("height");
			outerHTML = doc.html();
			// The same stylesheet text is also placed in front of the serialized document.
			outerHTML="<style>* {font-size:16px;line-height:20px;} p {color:#333;} a {color:#3E62A6;} img {max-width:310px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;}</style>"+outerHTML;

			// The result keeps only these four keys, with content replaced by the reworked HTML.
			// If a put throws, the exception is printed and the object is returned as filled so
			// far.
			object.put("id", id);
			object.put("content", outerHTML);
			object.put("updateTime", updateTime);
			object.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	// 返回
	private void back_view(){
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen. Returning false for every key leaves keys unconsumed by this
		// method.
		if(keyCode == KeyEvent.KEYCODE_BACK) finish();
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is closed if still showing, so it is not left attached to a destroyed window.
		if (pd != null && pd.isShowing())
			pd.dismiss();
		super.onDestroy();
	}    
}
