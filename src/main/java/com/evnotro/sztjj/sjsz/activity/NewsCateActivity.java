/*
 * Lists news categories in a WebView whose page fetches them through a JavaScript bridge and
 * reports taps back, then opens the matching screen. The type extra picks the header text and is
 * passed to NewsCateAction. cateArray is filled when the page calls loadCateJson and is later
 * indexed by the tap callbacks, so the page must load categories before any tap. Article taps open
 * NewsActivity, or MuPDFActivity for the INFOCATE type, and "more" taps open NewsListActivity.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.NewsCateAction;
import com.evnotro.sztjj.sjsz.constant.Type;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: NewsCateActivity
 * @Description: 信息分类首页
 */
public class NewsCateActivity extends Activity 
{
	/**
	 * The empty default is replaced by the type extra, which may be null.
	 */
	private String type = "";
	private TextView text_newsinfo;
	/**
	 * Set by loadCateJson; each entry needs id, name and a news array.
	 */
	private JSONArray cateArray;
	
	WebView browser = null;
	
	ProgressDialog pd = null;
	
	Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_cate);
		
		text_newsinfo = (TextView)findViewById(R.id.text_newsinfo);
		try {
			type = (String) getIntent().getSerializableExtra("type");
			// An unmatched type leaves the layout's header text, and any exception while reading
			// the extra is logged before loading continues.
			if (StringUtil.equals(type, Type.NEWSCATE.getType())) 
			{
				text_newsinfo.setText(getResources().getString(R.string.xinxi));
			} 
			else if (StringUtil.equals(type, Type.INFOCATE.getType())) 
			{
				text_newsinfo.setText(getResources().getString(R.string.ziliao));
			}
			else if (StringUtil.equals(type, Type.DYNAMICCATE.getType())) 
			{
				text_newsinfo.setText(getResources().getString(R.string.dongtai));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		web_view();
		back_view();
		BaseActivity.getInstance().addActivity(this);
	}
	
	/**
	 * @Description: 加载网页
	 */
	private void web_view()
	{
		browser = (WebView) findViewById(R.id.webView);
		// init must run before loadCateHtml, because loadCateHtml sends message 0 to the handler
		// that init creates.
		browser.addJavascriptInterface(js_newsCate(), Resources.getTagNewsCate());
		init(browser);
		loadCateHtml(browser);
	}
	
	/**
	 * @Description: 初始化方法
	 * @param web
	 */
	@SuppressLint("HandlerLeak")
	private void init(final WebView web)
	{
		pd = new ProgressDialog(this);

		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("\u6b63\u5728\u8bf7\u6c42\u6570\u636e\uff0c\u8bf7\u7a0d\u5019...");

		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Message 0 shows the spinner, and 1 and 2 close it.
				if (!Thread.currentThread().isInterrupted())
				{
					switch (msg.what)
					{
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

		WebViewFactory.getWebView(web).setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// Here only message 1 closes the spinner, posted once the load reaches 100.
				if (progress == 100)
				{
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}
	
	/**
	 * @Description: 调用信息页面JS方法
	 */
	private Object js_newsCate()
	{
		return new Object()
		{
			@SuppressWarnings("unused")
			@JavascriptInterface
			public String loadCateJson() throws Exception
			{
				// Fetches the categories for type on the bridge thread and keeps them in cateArray
				// for the tap callbacks.
				NewsCateAction newsCateAction = new NewsCateAction(NewsCateActivity.this);
				cateArray = newsCateAction.loadNewsCateJson(type);
				return cateArray.toString();
			}
			
			@SuppressWarnings("unused")
			@JavascriptInterface
		    public void loadNewsInfo(final int indexId, final int index, final String id, final String name, final String cName)
		    {
				// Bridge calls arrive off the UI thread, so the Intent is built and started
				// through runOnUiThread.
				NewsCateActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							JSONObject data;
							Intent intent = new Intent(NewsCateActivity.this, NewsActivity.class);
							// For INFOCATE the Intent is replaced by an ACTION_VIEW one for
							// MuPDFActivity, and the same extras follow.
							if (StringUtil.equals(type, Type.INFOCATE.getType())) 
							{
								intent = new Intent(NewsCateActivity.this, MuPDFActivity.class);
								intent.setAction(Intent.ACTION_VIEW);
							}
				     		intent.putExtra("index", index);
				     		intent.putExtra("no", id);
				     		intent.putExtra("title", name);
				     		intent.putExtra("cName", cName);
					 		// indexId picks the category, and index is the article's place in that
					 		// category's news array, which is passed whole so NewsActivity can
					 		// page. For example, indexId 2 with index 0 opens the first article of
					 		// the third category.
					 		data = cateArray.getJSONObject(indexId);
				     		intent.putExtra("typeId", data.getString("id"));
				     		intent.putExtra("typeName", data.getString("name"));
					 		intent.putExtra("array", data.getJSONArray("news").toString());
				     		startActivityForResult(intent, 1);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
		    }
			
			@SuppressWarnings("unused")
			@JavascriptInterface
		    public void loadMore(final int indexId)
		    {
				NewsCateActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							JSONObject data;
						    Intent intent = new Intent(NewsCateActivity.this, NewsListActivity.class);
						    // type defaults to NEWSCATE and is overwritten only for INFOCATE, so
						    // DYNAMICCATE also opens the list as NEWSCATE.
						    intent.putExtra("type", Type.NEWSCATE.getType());
						    if (StringUtil.equals(type, Type.INFOCATE.getType())) 
						    {
						    	intent.putExtra("type", Type.INFOCATE.getType());
							}
						    // Any failure here, including a null cateArray or a bad indexId, is
						    // logged and nothing opens.
						    data = cateArray.getJSONObject(indexId);
							intent.putExtra("typeId", data.getString("id"));
						    intent.putExtra("typeName", data.getString("name"));
							startActivityForResult(intent, 1);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				});
		    }
		};
	}
	
	/**
	 * @Description: 加载信息页面
	 * @param web
	 */
	private void loadCateHtml(WebView web)
	{
		try
		{
			// Message 0 opens the spinner; if building or loading the URL throws, message 2 closes
			// it.
			handler.sendEmptyMessage(0);
			web.loadUrl(WebViewUtil.getNewsCate(this));
		}
		catch (Exception e)
		{
			handler.sendEmptyMessage(2);
		}
	}

	private void back_view()
	{
		RelativeLayout backLay = (RelativeLayout) findViewById(R.id.btn_back);
		backLay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity; returning false leaves every key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
		}
		return false;
	}
}
