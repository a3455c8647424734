/*
 * Shows one news article in a WebView whose page pulls its content through a JavaScript bridge,
 * lets the user add the article to or remove it from the local favourites table, and pages through
 * the JSON list of articles passed in the intent. onCreate reads the extras, installs the bridge
 * and loads the page; the page then calls loadNewsJson, which fetches the article HTML and
 * rewrites it with jsoup. Previous/next taps move index and start a worker thread that fetches and
 * rewrites the new article, then hands the JSON to MyHandler, which pushes it into the page on the
 * main thread. The fields no, title, publishTime and index are shared by the worker, the bridge
 * methods and the favourite button.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.dao.FavortiteDao;
import com.evnotro.sztjj.sjsz.manager.HtmlResolveManager;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.ToastManager;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 新闻页
 */
public class HtmlActivity extends Activity {

	/**
	 * Position of the shown article in newsArray; getPre/getNext change it before the worker reads
	 * it, and it is stored with a favourite.
	 */
	private int index;
	private String intent_type;

	/**
	 * First holds the raw array entry, then the rewritten {content, updateTime, title, no} object
	 * sent to the page.
	 */
	private JSONObject newsObject;
	/**
	 * Stays null when the "array" extra is not valid JSON, because the parse failure is only
	 * logged.
	 */
	private JSONArray newsArray;
	private Context context;

	/**
	 * typeId, no and title together select the article to fetch and key its favourites row.
	 */
	private String typeId;
	private String no;
	private String title;

	private TextView text_title;

	private ImageView favoriteImage;
	private RelativeLayout btn_favortite;

	private RelativeLayout page;
	private RelativeLayout page_pre;
	private RelativeLayout page_next;
	private String cName;

	WebView browser = null;

	/**
	 * Carries worker-thread results to the main thread.
	 */
	private MyHandler myHandler;
	private String publishTime;
	// One prev/next fetch at a time, so quick taps cannot mix two articles' fields.
	private final ReentrantLock dataLock = new ReentrantLock();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news);
		// The application context is used for the favourites insert and toasts, so they do not
		// hold this activity.
		this.context = getApplicationContext();
		myHandler = new MyHandler(this);
		intent_type = (String) this.getIntent().getSerializableExtra("intent_type");
		typeId = (String) this.getIntent().getSerializableExtra("typeId");
		cName = (String) this.getIntent().getSerializableExtra("cName");
		// The "index" extra must be present; unboxing a missing Integer throws.
		index = ((Integer) this.getIntent().getSerializableExtra("index")).intValue();
		no = (String) this.getIntent().getSerializableExtra("no");
		title = (String) this.getIntent().getSerializableExtra("title");
		publishTime = (String) this.getIntent().getSerializableExtra("publishTime");
		String array = (String) this.getIntent().getSerializableExtra("array");

		try {
			newsArray = new JSONArray(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// web_news runs first so the page starts loading; initPage then reads title, typeId and no
		// to set the favourite icon.
		web_news();
		initPage();
		back_view();
		BaseActivity.getInstance().addActivity(this);
	}

	private void web_news() {

		browser = (WebView) this.findViewById(R.id.web_news);
		// Registered before the page loads so its scripts can call loadNewsJson and the other
		// bridge methods.
		browser.addJavascriptInterface(js_news(), Resources.getTagNews());
		browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		init(browser);
		loadNewsHtml(browser);
	}

	/**
	 * Message codes: 0 shows the spinner dialog, 1 and 2 dismiss it.
	 */
	Handler handler = null;
	ProgressDialog pd = null;

	@SuppressLint("HandlerLeak")
	private void init(WebView web) {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求数据，请稍候...");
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
		// Clients are attached to the view returned by the factory calls, not necessarily the one
		// passed in.
		web = WebViewFactory.openZoom(WebViewFactory.getWebView(web));
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Dismissed both through the handler and directly once loading reaches 100.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
					pd.dismiss();
				}
				super.onProgressChanged(view, progress);
			}
		});
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// default handling cancels loads with invalid certificates
				super.onReceivedSslError(view, handler, error);
			}
		});
	}

	private Object js_news() {
		return new Object() {
			@JavascriptInterface
			public String loadNewsJson() throws Exception {

				String html = HtmlResolveManager.getHtmlBeanById(no, typeId);

				JSONObject jsonObject = removeImgWidthAndHeight(html, publishTime);
				return jsonObject.toString();
			}

			@JavascriptInterface
			public String loadNewsTitle() throws Exception {
				return title;
			}

			@SuppressLint("SimpleDateFormat")
			@JavascriptInterface
			public String loadNewsSubTitle() throws Exception {
				return publishTime;
			}

			@JavascriptInterface
			public void openImage(String img) throws Exception {
				Intent intent = new Intent(HtmlActivity.this, ShowWebImageActivity.class);
				intent.putExtra("image", img);
				startActivity(intent);
			}
		};
	};

	private void loadNewsHtml(WebView web) {
		try {
			// The spinner is shown before the load; the chrome client hides it at 100 percent, and
			// message 2 hides it if loadUrl throws.
			handler.sendEmptyMessage(0);
			web.loadUrl(WebViewUtil.getNews(this));
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	}

	private void initPage() {
		favoriteImage = (ImageView) this.findViewById(R.id.btn_favortite_img);
		QueryBuilder<Favortite> queryBuilder = DBUtil.getFavortiteDao(this).queryBuilder();
		// The three conditions are ANDed, so a favourite matches only when title, type and data id
		// all match; btn_favortite2 marks a saved article.
		queryBuilder.where(FavortiteDao.Properties.Title.eq(title), FavortiteDao.Properties.Type.eq(typeId), FavortiteDao.Properties.DataId.eq(no)).build();
		List<Favortite> favortiteList = queryBuilder.list();
		if (favortiteList == null || favortiteList.isEmpty()) {
			favoriteImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_favortite));
		} else {
			favoriteImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_favortite2));
		}

		btn_favortite = (RelativeLayout) this.findViewById(R.id.btn_favortite);
		btn_favortite.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				QueryBuilder<Favortite> queryBuilder = DBUtil.getFavortiteDao(HtmlActivity.this).queryBuilder();
				queryBuilder.where(FavortiteDao.Properties.Title.eq(title), FavortiteDao.Properties.Type.eq(typeId), FavortiteDao.Properties.DataId.eq(no)).build();
				List<Favortite> favortiteList = queryBuilder.list();
				if (favortiteList == null || favortiteList.isEmpty()) {
					String message = null;
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date();

					Favortite favortite = new Favortite();

					favortite.setType(typeId);
					favortite.setIndex(Integer.toString(index));
					favortite.setTitle(title);
					favortite.setCreatTime(df.format(date));
					favortite.setDataId(no);
					favortite.setFileType("html");
					favortite.setFavorType("article");

					// Articles carry no region or industry, so both are empty strings.
					favortite.setSubRegionId("");
					favortite.setIndustryId("");
					favortite.setcName(cName);

					boolean insertSuccess = DBUtil.insertFavortite(context, favortite);
					if (insertSuccess) {
						message = getResources().getString(R.string.favortite_success);
						favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite2));
					} else {
						message = getResources().getString(R.string.favortite_error);
					}
					ToastManager.getInstance().showToast(context, message, Toast.LENGTH_SHORT);
				} else {
					try {
						// Deletes every row matching the same three conditions, duplicates
						// included.
						queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
						ToastManager.getInstance().showToast(context, getResources().getString(R.string.delete), Toast.LENGTH_SHORT);
						favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite));
					} catch (Exception e) {
						ToastManager.getInstance().showToast(context, getResources().getString(R.string.delete_error), Toast.LENGTH_SHORT);
					}
				}
			}
		});

		text_title = (TextView) this.findViewById(R.id.text_title);
		// Header text depends on typeId; ids other than 1, 2 and 10 keep the layout's default
		// text.
		if ("1".equals(typeId)) {
			text_title.setText(R.string.tjzs_txt);
		} else if ("2".equals(typeId)) {
			text_title.setText(R.string.tjjd_txt);
		} else if ("10".equals(typeId)) {
			text_title.setText(R.string.tjxx_txt);
		}

		// Paging is hidden when opened from favourites or when cName contains the given phrase;
		// otherwise both buttons get listeners.
		if (("favortite").equals(intent_type) || cName.indexOf("领导服务") != -1) {
			page = (RelativeLayout) this.findViewById(R.id.page);
			page.setVisibility(View.GONE);
		} else {

			page_pre = (RelativeLayout) this.findViewById(R.id.page_pre);
			page_pre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only pages back while index is above 0.
					if (index > 0) {
						getPre();
					}
				}
			});

			page_next = (RelativeLayout) this.findViewById(R.id.page_next);
			page_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only pages forward while index is below the last entry; with 5 entries,
					// index 4 ignores the tap.
					if (index < (newsArray.length() - 1)) {
						getNext();
					}
				}
			});
		}
	}

	/**
	 * index changes on the UI thread before the worker starts, and the worker reads it under
	 * dataLock.
	 */
	private void getPre() {
		index--;
		try {
			startDataThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getNext() {
		index++;
		try {
			startDataThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void back_view() {
		RelativeLayout btn_back = (RelativeLayout) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Parses the HTML, appends a fixed style block to head, strips style/width/height from each
	 * img and style from the p elements in its parent, and prefixes each img src with a fixed site
	 * root, so "/a.jpg" becomes that root plus "/a.jpg". A JSONException is only logged, so the
	 * returned object may lack a key.
	 */
	private JSONObject removeImgWidthAndHeight(String html, String date) {

		JSONObject object = new JSONObject();
		try {
			Document doc = Jsoup.parse(html);
			
			Elements head = doc.select("head");
			
			head.append("<style>* {font-size:16px;line-height:20px;} p {color:#333;} a {color:#3E62A6;} img {max-width:310px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;}</style>");

			Elements imgs = doc.select("img");
			if (!imgs.isEmpty()) {
				for (int i = 0; i < imgs.size(); i++) {
					// Element.select also matches the parent itself when it is a p, so its own
					// style goes too.
					imgs.get(i).parent().select("p").removeAttr("style");
					imgs.get(i).removeAttr("style");
					imgs.get(i).removeAttr("width");
					imgs.get(i).removeAttr("height");
					imgs.get(i).attr("src", "http://www.stats-bureau.example" + imgs.get(i).attr("src"));
				}
			}
			object.put("content", doc.html());
			object.put("updateTime", date);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Runs one page change off the main thread: reads entry index, updates no/title/publishTime,
	 * fetches and rewrites the HTML, adds title and no, then checks the favourite state. Any
	 * exception is logged and the page keeps the old article; the lock is released in finally.
	 */
	private void startDataThread() {
		new Thread() {
			public void run() {
				dataLock.lock();
				try {
					newsObject = newsArray.getJSONObject(index);
					no = newsObject.getString("no");
					title = newsObject.getString("title");
					publishTime = newsObject.getString("publishTime");
					String html = HtmlResolveManager.getHtmlBeanById(no, typeId);

					newsObject = removeImgWidthAndHeight(html, publishTime);
					newsObject.put("title", title);
					newsObject.put("no", no);

					QueryBuilder<Favortite> queryBuilder = DBUtil.getFavortiteDao(HtmlActivity.this).queryBuilder();
					queryBuilder.where(FavortiteDao.Properties.Title.eq(title), FavortiteDao.Properties.Type.eq(typeId),
							FavortiteDao.Properties.DataId.eq(no)).build();
					final List<Favortite> favortiteList = queryBuilder.list();

					// Posted because views may only be touched on the main thread.
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							if (favortiteList == null || favortiteList.isEmpty()) {
								favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite));
							} else {
								favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite2));
							}
						}
					});

					// msg.obj is the JSONObject; MyHandler turns it into text with string
					// concatenation.
					myHandler.obtainMessage(0, newsObject).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dataLock.unlock();
				}
			};
		}.start();
	}

	/** 静态handler，避免内存泄露 */
	@SuppressLint("HandlerLeak")
	private static class MyHandler extends Handler {

		/**
		 * A weak reference lets a finished activity be collected while messages are still queued.
		 */
		private final WeakReference<HtmlActivity> mActivty;

		private MyHandler(HtmlActivity htmlActivity) {
			mActivty = new WeakReference<HtmlActivity>(htmlActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && mActivty.get() != null) {
				// The JSON text becomes a JavaScript object literal passed to News.html, then the
				// view scrolls to the top for the new article.
				mActivty.get().browser.loadUrl("javascript:News.html(" + msg.obj + ")");
				mActivty.get().browser.scrollTo(0, 0);
			}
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
		// Dismissed here so the dialog window does not outlive the activity.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

}
