/*
 * Shows one article in a WebView whose page pulls its data back through a JavaScript bridge, and
 * lets the user page through sibling articles and mark the shown one as a favourite. onCreate
 * reads the article id, title, position and a JSON list of siblings from the Intent. It then
 * builds the WebView, the spinner and the bridge, and wires up the favourite and paging buttons.
 * The fields no, title, index and newsObject describe the article currently shown, and the
 * favourite button, the bridge and paging all read them. getPre and getNext rewrite those fields
 * before pushing new content into the page through javascript:News.html(...).
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.evnotro.sztjj.sjsz.action.NewsAction;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.dao.FavortiteDao;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.ToastManager;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * @className: NewsActivity 
 * @Description: 信息Activity
 */
public class NewsActivity extends Activity
{
	/**
	 * Application context, passed to toasts and to the favourite insert.
	 */
	private Context context;
	private String intent_type;
	private String typeId;
	private String typeName;
	private String cTitle;
	/**
	 * Position of the shown article within newsArray; the paging listeners keep it between 0 and
	 * length-1.
	 */
	private int index;
	/**
	 * Sibling list parsed from the "array" extra; it stays null when that extra is empty, missing
	 * or unparsable. Each entry must carry "id" and "name".
	 */
	private JSONArray newsArray;
	/**
	 * Id of the shown article, used both as the key for loadNewsJson and as the DataId column of a
	 * favourite.
	 */
	private String no;
	private String title;
	private String ext;
	private String cName;
	/**
	 * Last loaded article JSON holding content and updateTime; loadNewsSubTitle reads updateTime
	 * from it, so the page must call loadNewsJson first.
	 */
	private JSONObject newsObject;
	WebView browser = null;

	/**
	 * Spinner shown while the page loads, opened and closed through handler messages.
	 */
	ProgressDialog pd = null;

	/**
	 * Created in init on the main thread; message 0 shows the spinner, and messages 1 and 2 close
	 * it.
	 */
	Handler handler = null;

	private RelativeLayout page, page_pre, page_next;
	private RelativeLayout btn_favortite;
	private TextView text_title;
	private ImageView favoriteImage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		
		context = getApplicationContext();

		// Each extra is read with getSerializableExtra and cast; index is unboxed from Integer, so
		// the starting Intent must supply it.
		intent_type = (String) getIntent().getSerializableExtra("intent_type");
		typeId = (String) getIntent().getSerializableExtra("typeId");
		typeName = (String) getIntent().getSerializableExtra("typeName");
		cTitle = (String) getIntent().getSerializableExtra("cTitle");
		index = (Integer) getIntent().getSerializableExtra("index");
		no = (String) getIntent().getSerializableExtra("no");
		cName = (String) getIntent().getSerializableExtra("cName");
		title = (String) getIntent().getSerializableExtra("title");
		ext = (String) getIntent().getSerializableExtra("ext");
		// JSON text of the sibling article list, which paging walks through.
		String array = (String) getIntent().getSerializableExtra("array");

		try
		{
			// Empty or null text leaves newsArray null, and a parse error is logged and also
			// leaves it null.
			if (!"".equals(array) && array != null)
			{
				newsArray = new JSONArray(array);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// web_news must run before initPage. It creates browser, which the paging listeners call,
		// and init creates handler before loadNewsHtml sends to it.
		web_news();
		initPage();
		back_view();
		BaseActivity.getInstance().addActivity(this);
	}

	/**
	 * @Description: 加载网页
	 */
	private void web_news()
	{
		// The bridge object is exposed to page script under the name from Resources.getTagNews();
		// single-column layout reflows the text to the screen width.
		browser = (WebView) findViewById(R.id.web_news);
		browser.addJavascriptInterface(js_news(), Resources.getTagNews());
		browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		init(browser);
		loadNewsHtml(browser);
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
				// Messages are acted on unless the main thread is interrupted; 1 (load reached
				// 100%) and 2 (load threw) both close the spinner.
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

		// The progress and SSL clients go on the view that WebViewFactory.openZoom returns.
		WebView zoomView = WebViewFactory.openZoom(WebViewFactory.getWebView(web));
		zoomView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// At 100% the spinner is closed directly and again when message 1 is handled;
				// dismissing a dialog that is not showing does nothing.
				if (progress == 100)
				{
					handler.sendEmptyMessage(1);
					pd.dismiss();
				}
				super.onProgressChanged(view, progress);
			}
		});
		zoomView.setWebViewClient(new WebViewClient()
		{
			// The handler parameter here is the SSL error handler, which shadows the field of the
			// same name.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// 证书无效时拒绝加载
				handler.cancel();
			}
		});
	}

	/**
	 * @Description: 调用新闻页面JS方法
	 */
	private Object js_news()
	{
		// Page script calls these @JavascriptInterface methods on the WebView's background thread,
		// not the UI thread.
		return new Object()
		{
			        /**
			         * 供页面JS调用的方法必须添加JavascriptInterface注解，否则无法访问
			         */
                    @SuppressWarnings("unused")
			         @JavascriptInterface
                    public String loadNewsJson() throws Exception
			         {
				         // Fetches the article for the current no and stores the raw object in
				         // newsObject for loadNewsSubTitle. It returns the cleaned HTML and
				         // updateTime as JSON text.
				         NewsAction newsAction = new NewsAction(NewsActivity.this);
				         newsObject = newsAction.loadNewsJson(no);
				        
				         String content = newsObject.get("content").toString();
				         String updateTime = newsObject.get("updateTime").toString();
				         
				         return removeImgWidthAndHeight(content, updateTime).toString();
			         }
			
			        @SuppressWarnings("unused")
			        @JavascriptInterface
			        public String loadNewsTitle() throws Exception
			        {
				        // Returns the current title field, which getPre and getNext replace when
				        // paging.
				        return title;
			        }
			
			        @SuppressWarnings("unused")
			        @SuppressLint("SimpleDateFormat")
			        @JavascriptInterface
			        public String loadNewsSubTitle() throws Exception
			        {
				       // updateTime must be epoch milliseconds as a decimal string, or
				       // Long.valueOf throws. The device time zone applies.
				       String updateTime = newsObject.getString("updateTime");
					   // The pattern gives minute precision, so 60000 ms and 119999 ms both format
					   // to one minute past the epoch in UTC.
					   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					   Date date = new Date();
					   date.setTime(Long.valueOf(updateTime));
					   return formatter.format(date);
			        }
			        
			        @SuppressWarnings("unused")
					@JavascriptInterface
		         	public void openImage(final String image) throws Exception
		         	{
						// The string from the page goes unchanged to ShowWebImageActivity as the
						// "image" extra.
						Intent intent = new Intent(NewsActivity.this, ShowWebImageActivity.class);
						intent.putExtra("image", image);
						startActivity(intent);
		         	}
		       };
	}

	/**
	 * @Description: 加载新闻页面
	 * @param web
	 */
	private void loadNewsHtml(WebView web)
	{
		try
		{
			// Message 0 opens the spinner; if WebViewUtil.getNews or loadUrl throws, message 2
			// closes it, and otherwise progress reaching 100 closes it.
			handler.sendEmptyMessage(0);
			web.loadUrl(WebViewUtil.getNews(this));
		}
		catch (Exception e)
		{
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 初始化分页区域
	 */
	private void initPage()
	{
		// The icon shows btn_favortite2 when a favourite row with this title, typeId and no
		// exists, and btn_favortite otherwise.
		favoriteImage = (ImageView) findViewById(R.id.btn_favortite_img);
		QueryBuilder<Favortite> queryBuilder = DBUtil.getFavortiteDao(this).queryBuilder();
		// greenDAO joins the three where conditions with AND, so all three columns must match.
		queryBuilder.where(FavortiteDao.Properties.Title.eq(title), FavortiteDao.Properties.Type.eq(typeId),
				FavortiteDao.Properties.DataId.eq(no))
				.build();
		List<Favortite> list = queryBuilder.list();
		if (list != null && !list.isEmpty())
		{
			favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite2));
		}
		else
		{
			favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite));
		}

		btn_favortite = (RelativeLayout) findViewById(R.id.btn_favortite);
		btn_favortite.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v)
			{
				// The query runs again on each click because paging may have changed title and no
				// since the page opened.
				QueryBuilder<Favortite> queryBuilder = DBUtil.getFavortiteDao(NewsActivity.this)
						.queryBuilder();
				queryBuilder.where(FavortiteDao.Properties.Title.eq(title),
						FavortiteDao.Properties.Type.eq(typeId), FavortiteDao.Properties.DataId.eq(no))
						.build();
				List<Favortite> list = queryBuilder.list();
				if (list != null && !list.isEmpty())
				{
					try
					{
						// Removes every matching row, so duplicate favourites go together; cached
						// entity objects are left attached.
						queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
						ToastManager.getInstance().showToast(context,
								getResources().getString(R.string.delete), Toast.LENGTH_SHORT);
						favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite));
					}
					catch (Exception e)
					{
						ToastManager.getInstance().showToast(context,
								getResources().getString(R.string.delete_error), Toast.LENGTH_SHORT);
					}
				}
				else
				{
					// The creation time is stored as local time text with seconds.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					
					Favortite favortite = new Favortite();
					favortite.setType(typeId);
					// index is saved as decimal text, for example 3 becomes "3"; the favourite
					// type is fixed to article, with empty region and industry ids.
					favortite.setIndex(Integer.toString(index));
					favortite.setTitle(title);
					favortite.setCreatTime(formatter.format(date));
					favortite.setDataId(no);
					favortite.setFileType(ext);
					favortite.setFavorType("article");
					favortite.setSubRegionId("");
					favortite.setIndustryId("");
					favortite.setcName(cName);

					String message = "";
					// The icon switches to saved only when insertFavortite reports success.
					if (DBUtil.insertFavortite(context, favortite))
					{
						message = getResources().getString(R.string.favortite_success);
						favoriteImage
								.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite2));
					}
					else
					{
						message = getResources().getString(R.string.favortite_error);
					}
					ToastManager.getInstance().showToast(context, message, Toast.LENGTH_SHORT);
				}
			}
		});
		
		// 文字信息提示
		text_title = (TextView)findViewById(R.id.text_title);
		// typeIds 1, 2, 5, 6, 7 and 8 map to fixed string resources, and any other id falls back
		// to cTitle. If cTitle is also null, the layout's own text stays.
		if ("1".equals(typeId)) 
		{
			text_title.setText(R.string.tjzs_txt);
		} 
		else if ("2".equals(typeId)) 
		{
			text_title.setText(R.string.tjjd_txt);
		} 
		else if ("5".equals(typeId)) 
		{
			text_title.setText(R.string.dzqk_tjyx_txt);
		} 
		else if ("6".equals(typeId)) 
		{
			text_title.setText(R.string.dzqk_tjgb_txt);
		} 
		else if ("7".equals(typeId)) 
		{
			text_title.setText(R.string.dzqk_pcgb_txt);
		} 
		else if ("8".equals(typeId)) 
		{
			text_title.setText(R.string.ldfw_txt);
		} 
		else if (cTitle != null) 
		{
			text_title.setText(cTitle);
		}

		// The paging bar is hidden when the screen is opened from favourites or when cName
		// contains 领导服务. cName must be non-null here because indexOf is called on it.
		if ("favortite".equals(intent_type) || cName.indexOf("领导服务") != -1)
		{
			page = (RelativeLayout) findViewById(R.id.page);
			page.setVisibility(View.GONE);
		}
		else
		{
			page_pre = (RelativeLayout) findViewById(R.id.page_pre);
			page_pre.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The bound keeps getPre from reading below 0. The new article JSON is written
					// into the call as a literal, as in
					// javascript:News.html({"content":...,"updateTime":...}), and the view then
					// scrolls back to the top.
					if (index > 0)
					{
						browser.loadUrl("javascript:News.html(" + String.valueOf(getPre()) + ")");
						browser.scrollTo(0, 0);
					}
				}
			});

			page_next = (RelativeLayout) findViewById(R.id.page_next);
			page_next.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// length()-1 is the last position, so with 5 entries and index 4 nothing
					// happens; newsArray must be non-null here.
					if (index < newsArray.length() - 1)
					{
						browser.loadUrl("javascript:News.html(" + String.valueOf(getNext()) + ")");
						browser.scrollTo(0, 0);
					}
				}
			});
		}
	}

	/**
	 * 获取上一条新闻
	 */
	private JSONObject getPre()
	{
		// This moves index first, then copies that entry's id and name into no and title. The
		// favourite button and the bridge read those fields afterwards. On failure they, the icon
		// and newsObject go back to the article still shown, which is returned.
		int shownIndex = index;
		String shownNo = no, shownTitle = title;
		JSONObject shownObject = newsObject;
		Drawable shownIcon = favoriteImage.getBackground();
		index -= 1;
		try
		{
			JSONObject data = newsArray.getJSONObject(index);
			no = data.getString("id");
			title = data.getString("name");
			QueryBuilder<Favortite> queryBuilder = DBUtil.getFavortiteDao(NewsActivity.this)
					.queryBuilder();
			queryBuilder.where(FavortiteDao.Properties.Title.eq(title),
					FavortiteDao.Properties.Type.eq(typeId), FavortiteDao.Properties.DataId.eq(no))
					.build();
			List<Favortite> list = queryBuilder.list();
			if (list != null && !list.isEmpty())
			{
				favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite2));
			}
			else
			{
				favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite));
			}

			// The fetched object goes through removeImgWidthAndHeight, so here newsObject holds
			// cleaned HTML, while the bridge's loadNewsJson stores the raw object.
			NewsAction newsAction = new NewsAction(this);
			newsObject = newsAction.loadNewsJson(no);
			String content = newsObject.get("content").toString();
			String updateTime = newsObject.get("updateTime").toString();
			newsObject = removeImgWidthAndHeight(content, updateTime);
			return newsObject;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			index = shownIndex;
			no = shownNo;
			title = shownTitle;
			newsObject = shownObject;
			favoriteImage.setBackgroundDrawable(shownIcon);
		}
		return newsObject;
	}

	/**
	 * 获取下一条新闻
	 */
	private JSONObject getNext()
	{
		// Uses the same snapshot and restore as getPre, but advances index by one.
		int shownIndex = index;
		String shownNo = no, shownTitle = title;
		JSONObject shownObject = newsObject;
		Drawable shownIcon = favoriteImage.getBackground();
		index += 1;
		try
		{
			JSONObject data = newsArray.getJSONObject(index);
			no = data.getString("id");
			title = data.getString("name");
			QueryBuilder<Favortite> queryBuilder = DBUtil.getFavortiteDao(NewsActivity.this)
					.queryBuilder();
			queryBuilder.where(FavortiteDao.Properties.Title.eq(title),
					FavortiteDao.Properties.Type.eq(typeId), FavortiteDao.Properties.DataId.eq(no))
					.build();
			List<Favortite> list = queryBuilder.list();
			if (list != null && !list.isEmpty())
			{
				favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite2));
			}
			else
			{
				favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite));
			}

			NewsAction newsAction = new NewsAction(this);
			newsObject = newsAction.loadNewsJson(no);
			String content = newsObject.get("content").toString();
			String updateTime = newsObject.get("updateTime").toString();
			newsObject = removeImgWidthAndHeight(content, updateTime);
			return newsObject;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			index = shownIndex;
			no = shownNo;
			title = shownTitle;
			newsObject = shownObject;
			favoriteImage.setBackgroundDrawable(shownIcon);
		}
		return newsObject;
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

	/**
	 * @Description: 为内容head添加样式，并去掉图片的style、width、height属性
	 * @param content
	 * @param updateTime 
	 * @return
	 */
	private JSONObject removeImgWidthAndHeight(String content, String updateTime)
	{
		JSONObject cleaned = new JSONObject();
		try
		{
			Document doc = Jsoup.parse(content);
			// The appended style gives 16px text and caps images at 310px wide.
			doc.select("head").append("<style>* {font-size:16px;line-height:20px;} p {color:#333;} a {color:#3E62A6;} img {max-width:310px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;}</style>");
			
			// 去掉Img的width 和 height
			Elements imgArray = doc.select("img");
			// For each img, style is stripped from every p in its parent element, the parent
			// included when it is a p itself. The image's own style, width and height are also
			// removed, so the max-width rule governs its size.
			if (!imgArray.isEmpty())
			{
				for (int i = 0; i < imgArray.size(); i++)
				{
					imgArray.get(i).parent().select("p").removeAttr("style");
					imgArray.get(i).removeAttr("style");
					imgArray.get(i).removeAttr("width");
					imgArray.get(i).removeAttr("height");
				}
			}
			
			// doc.html() reserialises the whole document. On a JSONException the error is logged
			// and the object is returned with whatever keys were already put.
			cleaned.put("content", doc.html());
			cleaned.put("updateTime", updateTime);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return cleaned;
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
	
	@Override
	protected void onDestroy() 
	{
		// The spinner is closed before destruction so it is not left attached to a finished
		// window.
		if (pd != null && pd.isShowing()) 
		{
			pd.dismiss();
		}
		super.onDestroy();
		
	}
}
