/*
 * Fetches indicator comparison data for the indicators and options passed in the intent, and shows
 * it in a WebView page that pulls the data through a JavaScript bridge. In onCreate the intent
 * extras are merged into params, the favourite state is read from the local database, and then a
 * worker thread posts params to the comparison URL. The thread stores the response in result and
 * sends handler message 2 on success or 1 on failure. On message 2, the "table" part of the
 * response is parsed into year and month lists plus a period-to-index map, the year and month
 * spinners are filled, and the HTML page is loaded. Each later spinner change calls Guid.tableHtml
 * in the page with the index of the chosen period. The star button adds or removes a favourite row
 * matched by title, and also by area when type is "2".
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.dao.FavortiteDao;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.ToastManager;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GuidCompareResultActivity extends Activity{
	
	/**
	 * Written by the request thread before it sends message 2, then read on the main thread by
	 * initBgq and by the page through loadGuidJson.
	 */
	private String result;		//json数据源
	private Context context;	//Context
	private RelativeLayout btn_back;	//返回
	private WebView webView;	//显示界面
	private String type;	//返回类型，1市统局指标查询、2县市指标查询
	private String mobids;	//指标索引
	private JSONObject guidJSON;
	private Spinner nf_spinner;	//年份
	private Spinner yf_spinner;	//月份
	/**
	 * Years in the order they appear in the response's bgq array; the first one is the initial
	 * selection.
	 */
	private List<String> yearList = new ArrayList<String>();
	/**
	 * Maps a year to its comma-separated months or quarters as the server sent them; if a year
	 * appears twice, the later entry replaces the earlier one.
	 */
	private Map<String, String> ymMap = new HashMap<String, String>();
	/**
	 * Maps a period key such as "201501" to its position in the response's bgqIndex object, kept
	 * as a string.
	 */
	private Map<String, String> bgqIndexMap = new HashMap<String, String>();
	private HashMap<String, String> params;
	private String year;		//年份
	private String month;		//月份
	private String tableIndex;	//表格数据索引
	private ProgressDialog pd;
	private RelativeLayout btn_favortite;
	private ImageView favoriteImage;
	private String title;
	private String areas;
	private String cName;
	/**
	 * Delivers results from the request thread on the main thread: 1 means no network, no response
	 * or an error, and only dismisses the dialog and shows a no-data toast; 2 builds the period
	 * controls and only then loads the page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT).show();
				break;

			case 2://加载有数据
				pd.dismiss();
				initBgq();
				initBgqView();
				loadGuidHtml(webView);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guid_compare_result);
		
		context = getApplicationContext();
		nf_spinner = (Spinner) findViewById(R.id.nf_spinner);
		yf_spinner = (Spinner) findViewById(R.id.yf_spinner);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(backOnClickListener);
		webView = (WebView) findViewById(R.id.result_webView);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		pd.setMessage("正在请求数据，请稍候...");  
		// Starts from the caller's request parameters when they are present, so the keys added
		// below are merged into them and sent with the request.
		params = getIntent().hasExtra("params") ? (HashMap<String, String>) getIntent().getSerializableExtra("params") : new HashMap<String, String>();
		//获取选择指标
		type = (String) getIntent().getSerializableExtra("type");
		// Without a "mobids" extra the indicator ids come from params' "g_data", and that value
		// then also serves as the title for favourite matching.
		mobids = getIntent().hasExtra("mobids") ? (String) getIntent().getSerializableExtra("mobids") : params.get("g_data");
		title = getIntent().hasExtra("titles") ? (String) getIntent().getSerializableExtra("titles") : mobids;
		cName = (String) getIntent().getSerializableExtra("cName");
		params.put("mobids", mobids);
		params.put("type", type);
		// Only area queries, type "2", send an areas parameter; the same value later keys the
		// favourite row through its Index column.
		if ("2".equals(type)) {
			areas = (String) getIntent().getSerializableExtra("areas");
			params.put("areas", (String) getIntent().getSerializableExtra("areas"));
		}
		
		// initData registers the JavaScript bridge before startThread can lead to the page being
		// loaded on message 2.
		initData();
		//启动线程
		startThread();
		
		BaseActivity.getInstance().addActivity(this);
	}
	
	private void initData() {
		//显示收藏标志 
		favoriteImage = (ImageView) findViewById(R.id.btn_favortite_img);
		// The query decides the initial star icon: btn_favortite2 when a matching favourite
		// exists, btn_favortite when none does.
		QueryBuilder<Favortite> builder = DBUtil.getFavortiteDao(this)
				.queryBuilder();
		//搜索时是否带上areas属性
		if ("2".equals(type)) {
			// where() adds the conditions to the builder itself; list() then runs the query with
			// them, so the discarded build() result is not needed.
			builder.where(FavortiteDao.Properties.Title.eq(title),
					FavortiteDao.Properties.Index.eq(areas)).build();
		} else {
			builder.where(FavortiteDao.Properties.Title.eq(title)).build();
		}
		List<Favortite> favos = builder.list();
		if (favos == null || favos.isEmpty()) {
			favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite));
		} else {
			favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite2));
		}
		btn_favortite = (RelativeLayout) findViewById(R.id.btn_favortite);
		// Each click reruns the same lookup, so the button toggles: no match inserts a new
		// favourite, and any match deletes every matching row.
		btn_favortite.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				//收藏
				QueryBuilder<Favortite> builder = DBUtil.getFavortiteDao(GuidCompareResultActivity.this).queryBuilder();
				if ("2".equals(type)) {
					builder.where(FavortiteDao.Properties.Title.eq(title),
							FavortiteDao.Properties.Index.eq(areas)).build();
				} else {
					builder.where(FavortiteDao.Properties.Title.eq(title)).build();
				}
				
				List<Favortite> favortites = builder.list();
				if (favortites == null || favortites.isEmpty()) {
					//获取当前时间
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date();	
					
					Favortite favortite = new Favortite();
					favortite.setType(type);
					if ("2".equals(type)) {//2县市指标查询 地区索引
						favortite.setIndex(areas);
					} else {
						// Non-area favourites always store Index "1", while the lookup for them
						// matches by title only.
						favortite.setIndex("1");//1非指标地区性查询
					}
					favortite.setTitle(title);
					favortite.setCreatTime(format.format(date));
					favortite.setDataId(mobids);
					favortite.setFileType("html");
					favortite.setFavorType("multi");
					favortite.setSubRegionId("");
					favortite.setIndustryId("");
					favortite.setcName(cName);
					//数据库操作
					boolean isSuccess = DBUtil.insertFavortite(context, favortite);
					String message = "";
					if (isSuccess) {
						message = getResources().getString(R.string.favortite_success);//收藏成功
						favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite2));
					}else{
						message = getResources().getString(R.string.favortite_error);//收藏失败
					}
					ToastManager.getInstance().showToast(context, message, Toast.LENGTH_SHORT);
				} else {
					//取消收藏
					try {
						// Deletes with the same conditions used for the lookup, so every duplicate
						// row with this title (and area) is removed together.
						builder.buildDelete().executeDeleteWithoutDetachingEntities();
						ToastManager.getInstance().showToast(context, GuidCompareResultActivity.this.getResources().getString(R.string.delete), Toast.LENGTH_SHORT);
						favoriteImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favortite));
					} catch (Exception e) {
						ToastManager.getInstance().showToast(context, GuidCompareResultActivity.this.getResources().getString(R.string.delete_error), Toast.LENGTH_SHORT);
					}
				}
				
			}
		});
		//JS
		webView.addJavascriptInterface(js_guid(), Resources.getTagGuidResult());
		//通过WebView工厂获取实例
		webView = WebViewFactory.getWebView(webView);
		// Overrides progress reporting with only the default behaviour, so the page shows no
		// custom progress indicator.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	/**
	 * 返回
	 */
	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 加载html页面
	 */
	private void loadGuidHtml(WebView web) {
		// The page is loaded only after the data has arrived, so its calls to loadGuidJson find
		// result already set.
		web.loadUrl(WebViewUtil.getGuidResult(GuidCompareResultActivity.this));
	}

	/**
	 * 内部类返回JS对象
	 * @return object
	 */
	private Object js_guid() {
		// Each method returns the current value of the activity field at call time; loadGuidJson
		// gives the page the raw response string, and the other two pass request parameters
		// through unchanged.
		return new Object() {
			//返回table数据值
			@JavascriptInterface
			public String loadGuidJson() throws Exception{
				return result;
			}
			//返回历史数据、横向比较标志 g_tb_uni
			@JavascriptInterface
			public String loadTbuni() throws Exception{
				return params.get("g_tb_uni");
			}
			//返回最终编辑JSON对象 g_char_type
			@JavascriptInterface
			public String loadCharType() throws Exception{
				return params.get("g_char_type");
			}
		};
	}
	
	/**
	 * 请求数据线程
	 */
	private void startThread() {
		// The dialog stays up until the handler receives message 1 or 2.
		pd.show();
		//启动线程
		Thread requestThread = new Thread() {
			public void run() {
				super.run();
				//判断网络是否可行
				if (NetWorkUtil.netIsOpen(context)) {
					// Runs off the main thread; a null response is reported as message 1, and so
					// is a closed network.
					result = NetWorkUtil.httpPost(context,Resources.guidCompareURL(), params);
					try{
						if (result != null) {
							//发送消息 ① 指标数据
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						//发送消息 ② 请求不到数据
						handler.sendEmptyMessage(1);
					} 
				} else {
					handler.sendEmptyMessage(1);
				}
			};
		};requestThread.start();
	}
	
	/**
	 * 解析返回数据,取出时间范围和指标，例如：
	 * 取出：201205,201501
	 * 		 1,2
	 */
	private void initBgq() {
		try {
			// Only the "table" object of the response is used here; any parse error is printed and
			// ends parsing, leaving whatever lists were already filled.
			guidJSON = new JSONObject(result).getJSONObject("table");
			// A missing or empty "bgq" leaves yearList and ymMap empty, so initBgqView hides both
			// spinners.
			if (!guidJSON.has("bgq") 
					|| !StringUtil.isNotNull(guidJSON.getString("bgq"))) {
				return;
			}
			//将年月取出保存
			JSONObject bgqJSON = guidJSON.getJSONObject("bgq");
			JSONArray bgqArray = bgqJSON.getJSONArray("bgq");
			// Each entry carries a year in "Y" and either months in "M" or quarters in "Q"; when
			// "M" is present, "Q" is ignored.
			for (int i = 0; i < bgqArray.length(); i++) {
				JSONObject yearJSON = bgqArray.getJSONObject(i);
				yearList.add(yearJSON.getString("Y"));//保存年份
				if (yearJSON.has("M")) {
					ymMap.put(yearJSON.getString("Y"), yearJSON.getString("M"));//保存对应年份下的月
				} else if (yearJSON.has("Q")){
					ymMap.put(yearJSON.getString("Y"), yearJSON.getString("Q"));//保存对应年份下的季度
				}
			}
			//解析图像横轴，取出时间、索引
			JSONObject bgqIndex = guidJSON.getJSONObject("bgqIndex");
			// bgqIndex uses keys "0", "1" and so on, and this loop inverts it:
			// {"0":"201205","1":"201501"} yields "201205"→"0" and "201501"→"1", and table_show
			// later looks it up.
			for (int i = 0; i < bgqIndex.length(); i++) {
				bgqIndexMap.put(bgqIndex.getString(""+i), ""+i);//保存时间索引
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示时间，有则显示无则隐藏，并监听
	 */
	private void initBgqView() {
		// The first year becomes the current selection; the initial selection callback for
		// position 0 then sees the same year and does nothing.
		if (yearList.size() != 0) {//年
			nf_spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearList));
			this.year = yearList.get(0);
			nf_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
					//取得选中项
					Object item = parent.getItemAtPosition(pos);
					// On a real year change, the month resets to the first entry of the new year's
					// reversed list before the table is redrawn, so the lookup key stays a valid
					// pair.
					if (!StringUtil.equals(String.valueOf(item), year)) {
						year = String.valueOf(item);
						if (ymMap.size() != 0) {//月
							//自动加载月份
							List<String> ymList = monthList(year);
							yf_spinner.setSelection(0, true);
							month = ymList.get(0);
							yf_spinner.setAdapter(new ArrayAdapter<String>(GuidCompareResultActivity.this, android.R.layout.simple_spinner_item, ymList));
							//显示表格
							table_show();
						} else {
							table_show();
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		} else {//如果没有时间，隐藏Spinner
			nf_spinner.setVisibility(View.GONE);
		}
		//月
		if (ymMap.size() != 0) {
			// Uses the year chosen above, so the month spinner starts with the first year's
			// periods in reversed order.
			List<String> ymList = monthList(year);
			yf_spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ymList));
			this.month = ymList.get(0);
			yf_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
					Object item = parent.getItemAtPosition(pos);
					if (!StringUtil.equals(String.valueOf(item), month)) {
						month = String.valueOf(item);
						table_show();
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		} else {
			yf_spinner.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 解析年月
	 * @param yearKey
	 * @return
	 */
	private List<String> monthList(String yearKey) {
		// Builds a new list on each call, so replacing the adapter on a year change never shares a
		// list with the old adapter.
		List<String> monthList = new ArrayList<String>();
		// yearKey must be a key of ymMap. The list is reversed, so "01,02,03" gives [03, 02, 01].
		String[] months = ymMap.get(yearKey).split(",");
		for (int i = months.length-1; i >= 0; i--) {
			monthList.add(months[i]);
		}
		return monthList;
	}
	
	/**
	 * 显示表格
	 */
	private void table_show() {
		// The key is the year followed by the month or quarter, or the year alone while month is
		// null; for example, "2015" and "01" give "201501", which maps to index "1" in the
		// bgqIndex example above, and a key not in the map passes the text null to the page.
		tableIndex = bgqIndexMap.get(year+(month==null?"":month));//取索引
		webView.loadUrl("javascript:Guid.tableHtml('"+tableIndex+"')");
	}
	
}
