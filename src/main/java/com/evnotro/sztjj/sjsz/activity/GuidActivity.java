/*
 * Shows one statistical indicator in a WebView page and lets the user switch between a chart and a
 * table, pick the indicator, year and month, set display options, save a favorite and export.
 * onCreate reads the launch extras, builds the toolbar and the pull-down panel, and loads the
 * page. The page calls loadGuidJson() through the JavaScript bridge to get the indicator JSON.
 * That call also builds the drop-downs on the UI thread. After that, each selection writes type,
 * chartIndex, tableIndex, year or month and asks the page to redraw through a javascript: URL. A
 * single Handler turns numeric message codes from loading and from the export thread into
 * progress-dialog and toast updates.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.GuidAction;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.dao.FavortiteDao;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.ScreenUtil;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.ToastManager;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;
import com.evnotro.sztjj.sjsz.view.CustomSinnper;
import com.evnotro.sztjj.sjsz.view.CustomWebView;
import com.evnotro.sztjj.sjsz.view.SlidingDown;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared between UI listeners, the bridge object (whose methods run off the main
 * thread) and the export thread. Most of them are filled in onCreate or after the page first calls
 * loadGuidJson().
 */
public class GuidActivity extends Activity{
	/**
	 * @Fields btn_down : 下拉
	 */ 
	private RelativeLayout btn_down;
	/**
	 * @Fields btn_up : 上拉
	 */ 
	private RelativeLayout btn_up;
	/**
	 * @Fields context : 上下文
	 */ 
	private Context	context;
	/**
	 * @Fields no : ids
	 */ 
	private String no;
	/**
	 * @Fields title : 标题
	 */ 
	private String title;
	/**
	 * @Fields isShowSZ : 是否显示数值
	 */ 
	private boolean isShowSZ;
	/**
	 * @Fields isShowCHAR : 是否显示图表
	 */ 
	private boolean isShowCHAR;
	/**
	 * @Fields showCHAR : 显示图表
	 */ 
	private CheckBox showCHAR;
	/**
	 * @Fields showSC : 是否收藏
	 */ 
	private CheckBox showSC;
	/**
	 * @Fields showSM : 显示说明
	 */ 
	private TextView showSM;
	/**
	 * @Fields showJS : 显示解释
	 */ 
	private TextView showJS;
	/**
	 * @Fields showSZ : 显示数值
	 */ 
	private CheckBox showSZ;
	/**
	 * @Fields areaId : 指标标记
	 */ 
	private String areaId;
	/**
	 * @Fields areaIdStr : 地区
	 */ 
	private String areaIdStr = "";
	/**
	 * @Fields exportCName : 设置导出表头
	 */ 
	private String exportCName;
	/**
	 * @Fields bgq_lx : 报告期类型
	 */ 
	private String	bgq_lx = "";
	/**
	 * @Fields start_bgq : 开始报告期
	 */ 
	private String start_bgq = "";
	/**
	 * @Fields end_bgq : 结束报告期
	 */ 
	private String end_bgq = "";
	/**
	 * @Fields line_guid : 指标
	 */ 
	private LinearLayout line_guid;
	/**
	 * @Fields line_bgq : 报告期
	 */ 
	private LinearLayout line_bgq;
	/**
	 * @Fields tool_tjt : 图表
	 */ 
	private RelativeLayout tool_tjt;
	/**
	 * @Fields tool_sjb : 数据表
	 */ 
	private RelativeLayout tool_sjb;
	/**
	 * @Fields tool_query : 查询
	 */ 
	private RelativeLayout tool_query;
	/**
	 * @Fields tool_fxq : 分析区
	 */ 
	private RelativeLayout tool_fxq;
	/**
	 * @Fields tool_fcy : 分产业
	 */ 
	private RelativeLayout tool_fcy;
	/**
	 * @Fields subRegionId : 分析区
	 */ 
	private String subRegionId;
	/**
	 * @Fields industryId : 分产业
	 */ 
	private String industryId;
	/**
	 * @Fields cName : cName
	 */ 
	private String cName;
	/**
	 * @Fields browser : 浏览
	 */ 
	WebView browser = null;
	/**
	 * @Fields pd : 数据加载
	 */ 
	ProgressDialog pd = null;
	/**
	 * @Fields handler : 消息机制
	 */ 
	Handler handler = null;
	/**
	 * @Fields guid : 指标
	 */ 
	private String guid;
	/**
	 * @Fields guid_spinner : 指标下拉列表
	 */ 
	private CustomSinnper guid_spinner = null;
	/**
	 * @Fields guidList : 指标集合
	 */ 
	private List<String> guidList = new ArrayList<String>();
	/**
	 * @Fields guidIndexMap : 指标类型
	 */ 
	private Map<String, String> guidIndexMap = new HashMap<String, String>();
	/**
	 * @Fields chartIndex : 图形编号
	 */ 
	private String chartIndex;
	/**
	 * @Fields year : 选中年度
	 */ 
	private String year = "";
	/**
	 * @Fields month : 月份
	 */ 
	private String month = "";
	/**
	 * @Fields year_spinner : 年度下拉
	 */ 
	private CustomSinnper year_spinner = null;
	/**
	 * @Fields month_spinner : 月份下拉
	 */ 
	private CustomSinnper month_spinner = null;
	/**
	 * @Fields yearList : 年集合
	 */ 
	private List<String> yearList = new ArrayList<String>();
	/**
	 * @Fields ymMap : 月份集合
	 */ 
	private Map<String, String> ymMap = new HashMap<String, String>();
	/**
	 * @Fields bgqIndexMap : 报告期编号
	 */ 
	private Map<String, String> bgqIndexMap = new HashMap<String, String>();
	/**
	 * @Fields currentType : 类型
	 */ 
	private String currentType;
	/**
	 * @Fields tableIndex : 报表编号
	 */ 
	private String tableIndex;
	/**
	 * @Fields type : 类型
	 */ 
	private String type;
	/**
	 * @Fields typeId : typeId
	 */ 
	private String typeId;
	/**
	 * @Fields slidingDown : slidingDown
	 */ 
	private SlidingDown slidingDown;
	/**
	 * @Fields guidObject : jsonObject
	 */ 
	private JSONObject guidObject;
	/**
	 * @Fields guid_text : TextView
	 */ 
	private TextView guid_text;
	/**
	 * @Fields listFavortite : 收藏
	 */ 
	private List<Favortite> listFavortite = null;
	/**
	 * @Fields result : result
	 */ 
	private int result = -1;

	/**
	 * The drop-down lists are not built here. They wait for the page's call to loadGuidJson(), so
	 * until then the spinners and the period lists stay empty or null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guid);
		// Later toasts and the first favorites query use this application context rather than the
		// activity.
		context = getApplicationContext();
		//在目录页或首页中传过来的ID
		no = (String) getIntent().getSerializableExtra("no");
		// title has to be present, because replace() is called on it below with no null check.
		title = (String) getIntent().getSerializableExtra("title");
		// areaId is compared with "zb" (selector rows hidden by initdisable) and with "jd"
		// (analysis-region button allowed).
		areaId = (String) getIntent().getSerializableExtra("areaId");
		// Expected in the form name_id, because the analysis-region listener splits it on '_'.
		subRegionId = (String) getIntent().getSerializableExtra("subRegionId");
		industryId = (String) getIntent().getSerializableExtra("industryId");
		exportCName = (String) getIntent().getSerializableExtra("exportCName");
		cName = (String) getIntent().getSerializableExtra("cName");
		// Defaults are chart mode with chart and table index "0" until a selection changes them.
		// typeId "0" is the type stored with favorites and matched against them.
		type = "tjt";
		tableIndex = "0";
		chartIndex = "0";
		typeId = "0";
		//去掉标题中的&nbsp;
        title = title.replace("&nbsp", "");
        guid_text = (TextView) findViewById(R.id.text_guid);
        guid_text.setText(title);
        //判断是否显示数值
        isShowSZ = BindingManager.getIsShowSZ(GuidActivity.this);
        //判断是否显示图表
        isShowCHAR = BindingManager.getIsShowChar(GuidActivity.this);
		//判断是否已经添加收藏
		QueryBuilder<Favortite> builder = DBUtil.getFavortiteDao(context).queryBuilder();
		// Matches favorites by title, typeId and data id. A non-empty result later pre-checks the
		// favorite box and makes a check show the "already exists" text instead of inserting.
		builder.where(FavortiteDao.Properties.Title.eq(title), FavortiteDao.Properties.Type.eq(typeId),FavortiteDao.Properties.DataId.eq(no)).build();
		listFavortite = builder.list();
		//初始化url
		web_guid();
		//初始化底部工具条
		init_tool();
		//初始化下拉界面
		down_view();
		// Wires the on-screen back button, which finishes the activity just as onKeyDown does for
		// the hardware key.
		back_view();
		//无指标无时间数据默认显示图形，工具条做处理
		if ("zb".equals(areaId)) {
			initdisable();
		}
		
		/* 将本activity添加到baseActivity中,以便管理 */
		BaseActivity.getInstance().addActivity(this);
	}

	/**
	 * The bridge object is registered before the URL loads so the page can reach it from its first
	 * script. init() must run before loadGuidHtml() because the latter posts to the handler that
	 * init() creates.
	 */
	private void web_guid() {
		this.browser = (WebView) findViewById(R.id.web_guid);
		browser.addJavascriptInterface(js_guid(), Resources.getTagGuid());
		init(browser);
		loadGuidHtml(browser);
	}

	/**
	 * Builds the progress dialog, the message handler and a chrome client that closes the dialog
	 * once the page has fully loaded.
	 */
	@SuppressLint("HandlerLeak")
	private void init(final WebView web) {

		// 初始化进度条

		pd = new ProgressDialog(GuidActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求数据，请稍候...");
		// Back does not close the dialog. Only message codes 1 to 6, the page reaching 100% or
		// onDestroy dismiss it.
		pd.setCancelable(false);

		// 实例化handler
		handler = new Handler() {
			// Created on the main thread in onCreate, so messages posted from the export thread
			// are handled on the main thread, where the dialog may be touched.
			public void handleMessage(Message msg) {
				// Message codes: 0 shows the dialog, 1 and 2 dismiss it, and 3 to 6 dismiss it
				// with a toast. The export thread posts exportToExcel()'s return value as the
				// code, so that method has to return one of these numbers; 4 is posted if it throws.
				switch (msg.what) {
				// 0---开启进度条
				case 0:
					// Checks the interrupt flag of the main thread that runs this handler, not
					// that of the thread that posted the message.
					if (!Thread.currentThread().isInterrupted()) {// 线程未中断
						pd.show();
					}
					break;
				// 1---取消进度条
				case 1:
					if (!Thread.currentThread().isInterrupted()) {// 线程未中断
						pd.dismiss();
					}
					break;
				// Code 2 comes from loadGuidHtml when loadUrl throws. It only closes the dialog,
				// the same as code 1.
				case 2:
					if (!Thread.currentThread().isInterrupted()) {// 线程未中断
						pd.dismiss();
					}
					break;
				// Codes 3, 5 and 6 are posted only by the export thread, as the value
				// exportToExcel() returns.
				case 3:
					if (!Thread.currentThread().isInterrupted()) {// 线程未中断
						pd.dismiss();
						ToastManager.getInstance().showToast(context,
								"成功将数据导出到Excel，请到我的文件查看", Toast.LENGTH_SHORT);
					}
					break;
				case 4:
					if (!Thread.currentThread().isInterrupted()) {// 线程未中断
						pd.dismiss();
						ToastManager.getInstance().showToast(context, "导出数据失败",
								Toast.LENGTH_SHORT);
					}
					break;
				case 5:
					if (!Thread.currentThread().isInterrupted()) {// 线程未中断
						pd.dismiss();
						ToastManager.getInstance().showToast(context,
								"成功将统计图导出，请到我的文件查看", Toast.LENGTH_SHORT);
					}
					break;
				case 6:
					if (!Thread.currentThread().isInterrupted()) {// 线程未中断
						pd.dismiss();
						ToastManager.getInstance().showToast(context,
								"请打开网络设置", Toast.LENGTH_SHORT);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		WebViewFactory.getWebView(web).setWebChromeClient(
				new WebChromeClient() {
					public void onProgressChanged(WebView view, int newProgress) {
						// At 100 the page has finished loading. The dialog is dismissed directly
						// here and once more when the queued code 1 is handled.
						if (newProgress == 100) {
							handler.sendEmptyMessage(1);
							pd.dismiss();
						}
						super.onProgressChanged(view, newProgress);
					}
				});

	}

	private Object js_guid() {
		return new Object() {
			/**
			 * @Title: loadGuidJson @Description: 显示JSON数据 @return @throws
			 *         Exception String 返回类型 @throws
			 */
			@JavascriptInterface
			public String loadGuidJson() throws Exception {
				// result keeps its initial -1 until onActivityResult stores a result code. While
				// it is -1 the indicator JSON is fetched by the id no. Otherwise the JSON set from
				// the query screen is returned unchanged.
				if (result == -1) {
					//加载指标数据
					guidObject = new GuidAction(GuidActivity.this).loadGuidJson(no);
				}

				// The view setup runs on the UI thread after guidObject is set on this thread. The
				// order matters: guid_view and bgq_view read the lists that initList fills.
				GuidActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// result is checked again here, on the UI thread, before the lists and
						// spinners are built.
						if (result == -1) {
							//初始化下拉界面
							initDown();
							//指标和年集合初始化
							initList();
							//下拉框初始化数据
							guid_view();
							//时间模式加载
							bgq_view();
						}
					}
				});
				// This string is what the page receives. The return does not wait for the Runnable
				// posted above.
				return guidObject.toString();
			}
			
			@JavascriptInterface
			public String sdk() throws Exception {
				// Passes the SDK value from ScreenUtil to the page.
				return ScreenUtil.getSDK();
			}
			
			/**
             * @Title: showSZ
             * @Description: 显示数值
             * @return
             * @throws Exception    boolean    返回类型
             * @throws
             */
			@JavascriptInterface
			public boolean showSZ() throws Exception {
				// Returns the current flag, which the showSZ checkbox updates before it asks the
				// page to redraw the chart.
				return isShowSZ;
			}
			/**
			 * @Title: showCHAR
			 * @Description: 显示图表
			 * @return
			 * @throws Exception    boolean    返回类型
			 * @throws
			 */
			@JavascriptInterface
			public boolean showCHAR() throws Exception {
				return isShowCHAR;
			}

			/**
			 * @Title: showCurrentType
			 * @Description: 联动类型
			 * @return
			 * @throws Exception    String    返回类型
			 * @throws
			 */
			@JavascriptInterface
			public String showCurrentType() throws Exception{
				// Stays null until the query screen returns, then holds "1" if the view was in
				// chart mode or "2" if it was in table mode.
				return currentType;
			}

			/**
			 *  @Title: showTost
			 *  @Description: 提示语
			 *  @param tag
			 *  @throws Exception    void    返回类型
			 *  @throws
			 */
			@JavascriptInterface
			public void showTost(final String tag) throws Exception {
				// Toasts must be shown on the UI thread. The message is tag followed by a fixed
				// "no data" suffix.
				GuidActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastManager.getInstance().showToast(context,
								tag + "没有数据", Toast.LENGTH_SHORT);
					}
				});
			}

		};

	}

	/**
	 * Shows the dialog with code 0 and loads the page URL, and code 2 closes the dialog if that
	 * throws. onActivityResult calls it again to reload the page with the new guidObject.
	 */
	private void loadGuidHtml(WebView web) {
		try {
			handler.sendEmptyMessage(0);
			//初始化url
			web.loadUrl(WebViewUtil.getGuid(this));
		} catch (Exception e) {
			handler.sendEmptyMessage(2);//关闭进度条
		}

	}

	/**
	 * @Title: init_tool
	 * @Description: 初始化底部工具条
	 * @throws
	 */
	private void init_tool() {
		//指标
		line_guid = (LinearLayout) findViewById(R.id.line_guid);
		//报告期
		line_bgq = (LinearLayout) findViewById(R.id.line_bgq);
		//图
		tool_tjt = (RelativeLayout) findViewById(R.id.tool_tjt);
		tool_tjt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTjt(1);
			}
		});
		//数
		tool_sjb = (RelativeLayout) findViewById(R.id.tool_sjb);
		tool_sjb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTjt(2);
			}
		});
		//查询
		tool_query = (RelativeLayout) findViewById(R.id.tool_query);
		// Hidden at start. Its listener still opens GuidQueryActivity for a result.
		tool_query.setVisibility(View.GONE);
		tool_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuidActivity.this,
						GuidQueryActivity.class);
				try {
					// Passes the year list from guidObject.tableBtn.F_BGQ_NF. A missing key throws
					// JSONException, which is printed, and the screen is not opened.
					intent.putExtra("yearList", guidObject.getJSONObject("tableBtn")
							.getString("F_BGQ_NF"));
					intent.putExtra("no", no);
					intent.putExtra("areaId", areaId);
					
					// Request code 0 is the one onActivityResult checks for. The "obj" extra it
					// returns replaces guidObject.
					startActivityForResult(intent, 0);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		//分析区
		tool_fxq = (RelativeLayout) findViewById(R.id.tool_fxq);
		tool_fxq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuidActivity.this,
						SubRegionActivity.class);
				// Expects at least one '_'. For example, "Area_12" gives the title "Area" and the
				// id "12".
				String[] current = subRegionId.split("_");
				intent.putExtra("no", current[1]);
				intent.putExtra("title", current[0]);
				startActivity(intent);
			}
		});
		//分产业
		tool_fcy=(RelativeLayout) findViewById(R.id.tool_fcy);
		tool_fcy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuidActivity.this,
						IndustryActivity.class); 
				 //当前产业编码,用于默认选择
				intent.putExtra("val", industryId);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		// 导出
		Button document = (Button) findViewById(R.id.document);
		document.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The export runs off the main thread. Code 0 shows the dialog first, and the
				// thread posts its result code back through handler.
				final GuidAction gaAction = new GuidAction(GuidActivity.this);
				handler.sendEmptyMessage(0);
				new Thread() {

					@Override
					public void run() {
						try {
							// Net effect: start_bgq always ends up equal to year + month. It is ""
							// when neither period list exists, because both fields stay "".
							if (("".equals(start_bgq))
									|| !(start_bgq.equals(year + month))) {
								start_bgq = year + month;
							}
							// areaIdStr, bgq_lx and end_bgq are never reassigned in this class, so
							// they are sent as their initial "". exportCName comes from the
							// intent.
							int messageCode = gaAction.exportToExcel(areaIdStr, no,
									bgq_lx, start_bgq, end_bgq, exportCName);
							handler.sendEmptyMessage(messageCode);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}

						super.run();
					}

				}.start();
			}
		});

		// The analysis-region button shows only when areaId is "jd" and subRegionId is non-empty.
		// The industry button shows only when industryId is non-empty. For example, areaId "zb"
		// with industryId "" hides both and pins the table button to the right edge.
		if ("".equals(subRegionId) || !"jd".equals(areaId)) {// 添加的指标
			//分析区
			tool_fxq.setVisibility(View.GONE);
			if ("".equals(industryId)) {// 无产业
				tool_fcy.setVisibility(View.GONE);
				
				// The chart and table buttons are given the same LayoutParams object, so they
				// share one position and only their visibility decides which one the user sees.
				RelativeLayout.LayoutParams param_sjb = (RelativeLayout.LayoutParams) tool_sjb.getLayoutParams();
				param_sjb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				//<<重新设置布局对象的属性
				tool_sjb.setLayoutParams(param_sjb);
				tool_tjt.setLayoutParams(param_sjb);
			} else {// 有产业
				//<<获取布局对象的属性(点击图对象同样属性)
				RelativeLayout.LayoutParams param_sjb = (RelativeLayout.LayoutParams) tool_sjb.getLayoutParams();
				param_sjb.addRule(RelativeLayout.LEFT_OF,R.id.tool_fcy);
				//<<重新设置布局对象的属性
				tool_sjb.setLayoutParams(param_sjb);
				tool_tjt.setLayoutParams(param_sjb);
			}

		} else {// 添加的指标区域
			if ("".equals(industryId)) {// 无产业
				tool_fcy.setVisibility(View.GONE);

				//<<获取布局对象的属性
				RelativeLayout.LayoutParams param_fxq = (RelativeLayout.LayoutParams) tool_fxq.getLayoutParams();
				//<<重新设置布局对象的属性(靠右)
				param_fxq.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tool_fxq.setLayoutParams(param_fxq);
			}

		}
		// With the chart preference on, the screen starts in chart mode: the table button is shown
		// as the way to switch and the chart button is hidden.
		if (isShowCHAR) {
			tool_sjb.setVisibility(View.VISIBLE);
			tool_tjt.setVisibility(View.INVISIBLE);
			type = "tjt";
		}

	}

	//无指标无时间数据默认显示图形，工具条做处理
	private void initdisable() {
		// In chart mode both selector rows are gone. In table mode only the period row shows,
		// though bgq_view hides it later if the JSON has no periods.
		if(isShowCHAR){
			//指标
			line_guid.setVisibility(View.GONE);
			//报告期
			line_bgq.setVisibility(View.GONE);
			//图
			tool_tjt.setVisibility(View.INVISIBLE);
			//数
			tool_sjb.setVisibility(View.VISIBLE);
		}else{
			//指标
			line_guid.setVisibility(View.GONE);
			//报告期
			line_bgq.setVisibility(View.VISIBLE);
			//图
			tool_tjt.setVisibility(View.VISIBLE);
			//数
			tool_sjb.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * @Title: updateToolbar 
	 * @Description: 更换工具条的显示状态
	 * @throws
	 */
	private void updateToolbar() {
		// Only "tjt" and "sjb" change anything. In chart mode the indicator row is INVISIBLE, so
		// it keeps its space, and the period row is GONE. In table mode the indicator row is GONE
		// and the period row is visible.
		if (StringUtil.equals(type, "tjt")) {//显示统计图
			//指标下拉框：表现为不显式
			line_guid.setVisibility(View.INVISIBLE);
			//报告期下拉框：隐藏
			line_bgq.setVisibility(View.GONE);
			//统计图：表现为不显式
			tool_tjt.setVisibility(View.INVISIBLE);
			//数据表：显式
			tool_sjb.setVisibility(View.VISIBLE);
		} else if (StringUtil.equals(type, "sjb")) {//表格
			//指标：隐藏
			line_guid.setVisibility(View.GONE);
			//报告期：显式
			line_bgq.setVisibility(View.VISIBLE);
			//统计图：显式
			tool_tjt.setVisibility(View.VISIBLE);
			//数据表：表现为不显式
			tool_sjb.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 指标下拉框初始化
	 * 
	 */
	private void guid_view() {
		// The first indicator becomes the current one without a redraw. The listener redraws only
		// when a different name is picked, using that name's chart index from guidIndexMap.
		guid_spinner = (CustomSinnper) findViewById(R.id.guid);
		if (guidList.size() != 0) {
			guid_spinner.setAdapter(getAdapter(guidList), "");
			guid = guidList.get(0);
			guid_spinner
					.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {

						@Override
						public void onItemSeleted(AdapterView<?> parent,
								View view, int position, long id) {
							Object item = parent.getItemAtPosition(position);
							if (!StringUtil.equals(String.valueOf(item), guid)) {
								guid = String.valueOf(item);
								if (guidIndexMap.size() != 0) {
									chart_show(guidIndexMap.get(guid), guid);
								}
							}
						}
					});
		} else {
			guid_spinner.setVisibility(View.GONE);
		}
		// An empty list hides the whole indicator row, not just the spinner.
		if (guidList.size() == 0) {
			line_guid.setVisibility(View.GONE);
		}
	}

	private void bgq_view() {
		year_spinner = (CustomSinnper) findViewById(R.id.year);
		month_spinner = (CustomSinnper) findViewById(R.id.month);

		if (yearList.size() != 0) {
			year_spinner.setAdapter(getAdapter(yearList), "");

			// The first year in JSON order is selected by default.
			year = yearList.get(0);

			year_spinner
					.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {

						@Override
						public void onItemSeleted(
								AdapterView<?> parent, View view, int position,
								long id) {
							Object item = parent.getItemAtPosition(position);
							if (!StringUtil.equals(String.valueOf(item), year)) {
								year = String.valueOf(item);
								// Changing the year reloads that year's month list and selects its
								// first entry. Because monthList reverses the stored string, that
								// entry is the last one stored. The table is then redrawn for the
								// new year and month.
								if (ymMap.size() != 0) {
									List<String> list = monthList(year);
									month_spinner.setText(list.get(0));//显示该年的第一个月份
									month = list.get(0);//保存选中的月份

									month_spinner.setAdapter(getAdapter(list),//重新加载数据
											"请先选择年份");
									table_show();
								}
							}
						}
					});
		} else {
			year_spinner.setVisibility(View.GONE);
		}
		// The default year must be a key in ymMap, because monthList splits the value stored for
		// it. year is yearList's first entry, or "" if yearList is empty.
		if (ymMap.size() != 0) {
			List<String> list = monthList(year);
			month_spinner.setAdapter(getAdapter(list), "");
			month = list.get(0);
			month_spinner
					.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {

						@Override
						public void onItemSeleted(
								AdapterView<?> parent, View view, int position,
								long id) {
							Object item = parent.getItemAtPosition(position);
							if (!StringUtil
									.equals(String.valueOf(item), month)) {
								month = String.valueOf(item);
								table_show();
							}
						}
					});
		} else {
			month_spinner.setVisibility(View.GONE);
		}
		// With no period data the period row hides. In table mode the WebView is then moved down
		// 81dp, while chart mode uses 120dp (see setTjt and the showCHAR checkbox).
		if (yearList.size() == 0 && ymMap.size() == 0) {
			line_bgq.setVisibility(View.GONE);
			
			if((yearList.size() == 0 && ymMap.size() == 0) && !isShowCHAR){
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(
						0,
						ScreenUtil.dip2px(this, 81f),
						0, 0);
				browser.setLayoutParams(layoutParams);
			}
			
		}
	}

	/**
	 * Splits the comma list stored for key and returns it reversed. For example, "m1,m2,m3" gives
	 * [m3, m2, m1], so the last stored entry comes first.
	 */
	private List<String> monthList(String key) {
		List<String> list = new ArrayList<String>();
		String[] vals = ymMap.get(key).split(",");
		for (int i = vals.length - 1; i >= 0; i--) {// 倒序
			list.add(vals[i]);
		}
		return list;
	}

	//初始化下拉框数据
	private void initDown() {
		// Everything here is inside one try. A missing "remark" or "remark2" key throws
		// JSONException and skips wiring every control that comes after it.
		try {
			//显示数值：复选框
			showSZ = (CheckBox) findViewById(R.id.showSZ);
			showSZ.setChecked(isShowSZ);
			showSZ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both branches save the choice with BindingManager and redraw the current
					// chart. The bridge's showSZ() then returns the new value.
					if (showSZ.isChecked()) {
						isShowSZ = true;
						BindingManager.setShowSZ(GuidActivity.this, true);
						chart_show(guidIndexMap.get(guid), guid);
					} else {
						isShowSZ = false;
						BindingManager.setShowSZ(GuidActivity.this, false);
						chart_show(guidIndexMap.get(guid), guid);
					}
					close(true);
				}
			});
			//说明
			showSM = (TextView) findViewById(R.id.showSM);
			// The text is shown as HTML in a CustomWebView dialog. If StringUtil treats it as
			// empty, the link is hidden instead.
			final String sm = guidObject.getString("remark");
			if(StringUtil.isNotNull(sm)){
				showSM.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							final CustomWebView.Builder builder = new CustomWebView.Builder(GuidActivity.this);
							builder.setTitle("指标说明");
							builder.setHasData(true);
							//设置可以解析html
							builder.setHtml(true);
							builder.setMessage(sm);
							
							builder.setPositiveButton("关闭", 
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							builder.create().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});	
			} else {
				showSM.setVisibility(View.GONE);
			}
			
			//解释
			showJS = (TextView) findViewById(R.id.showJS);
			final String js = guidObject.getString("remark2");
			if(StringUtil.isNotNull(js)){
				showJS.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							final CustomWebView.Builder builder = new CustomWebView.Builder(GuidActivity.this);
							builder.setTitle("指标解释");
							builder.setHasData(true);
							//设置可以解析html
							builder.setHtml(true);
							builder.setMessage(js);
							
							builder.setPositiveButton("关闭", 
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							builder.create().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});	
			} else {
				showJS.setVisibility(View.GONE);
			}
			
			QueryBuilder<Favortite> builder = DBUtil.getFavortiteDao(this).queryBuilder();
			builder.where(FavortiteDao.Properties.Title.eq(title), FavortiteDao.Properties.Type.eq(typeId), FavortiteDao.Properties.DataId.eq(no)).build();

			showSC = (CheckBox) findViewById(R.id.showSC);
			// Pre-checked when the query in onCreate found a matching favorite.
			if (!listFavortite.isEmpty()) {
				showSC.setChecked(true);
			}
			//收藏：复选框
			showSC = (CheckBox) findViewById(R.id.showSC);
			showSC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A check adds a favorite unless listFavortite already holds one. The boolean
					// returned by the insert picks the success or error text.
					if (showSC.isChecked()) {// 收藏
						String msg = null;
						if (listFavortite != null && !listFavortite.isEmpty()) {
							msg = getResources().getString(
									R.string.favortite_exits);
						} else {
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式  
							Date date = new Date();
							Favortite favortite = new Favortite();
							favortite.setType(typeId);// 指标
							favortite.setIndex(areaId);// zb、fz、jd指标标记
							favortite.setTitle(title);//指标名称
							favortite.setCreatTime(df.format(date));// 新建时间
							favortite.setDataId(no);// 我的文件内ID
							favortite.setFileType("html");//文件类型
							favortite.setFavorType("single");//文件类别
							favortite.setSubRegionId(subRegionId);// 分析区
							favortite.setIndustryId(industryId);// 分产业
							favortite.setcName(cName);// 地区树名称
							// 收藏
							msg = DBUtil.insertFavortite(context, favortite) ? getResources().getString(R.string.favortite_success)
							: getResources().getString(R.string.favortite_error);
						}
						ToastManager.getInstance().showToast(GuidActivity.this, msg, Toast.LENGTH_SHORT);
					} else {
						// Unchecking deletes every favorite whose DataId equals no, whatever its
						// title or type. It then clears listFavortite so the next check inserts
						// again.
						try {
							QueryBuilder<Favortite> deleteBuilder = DBUtil.getFavortiteDao(GuidActivity.this).queryBuilder();
							deleteBuilder.where(FavortiteDao.Properties.DataId.eq(no)).build();
							deleteBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
							listFavortite = null;
							ToastManager.getInstance().showToast(
									GuidActivity.this,getResources().getString(R.string.delete),
									Toast.LENGTH_SHORT);
						} catch (Exception e) {
							ToastManager.getInstance().showToast(
									GuidActivity.this,
									getResources().getString(R.string.delete_error),
									Toast.LENGTH_SHORT);
						}
					}
					close(true);
				}
			});
			//显示图表：复选框
			showCHAR = (CheckBox) findViewById(R.id.showCHAR);
			showCHAR.setChecked(isShowCHAR);
			showCHAR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Turning the chart option on switches to chart mode and draws chartIndex.
					// Turning it off switches to table mode and draws tableIndex. Both save the
					// choice with BindingManager.
					if (showCHAR.isChecked()) {
						isShowCHAR = true;
						BindingManager.setShowChar(GuidActivity.this, true);
						type = "tjt";
						updateToolbar();//显示统计图
						
						// When there is no period row, the WebView's top margin is 120dp in chart
						// mode and 81dp in table mode, the same as in setTjt.
						if (yearList.size() == 0  && ymMap.size() == 0) {
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							layoutParams.setMargins(
									0,
									ScreenUtil.dip2px(GuidActivity.this, 120f),
									0, 0);
							browser.setLayoutParams(layoutParams);
						}
						
						//调用方法chartHtml并返回至页面
						 browser.loadUrl("javascript:Guid.chartHtml('"+chartIndex+"')");
					} else {//显示表格
						isShowCHAR = false;
						BindingManager.setShowChar(GuidActivity.this, false);
						type = "sjb";
						updateToolbar();//显示数据表
						
						if (yearList.size() == 0  && ymMap.size() == 0) {
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							layoutParams.setMargins(
									0,
									ScreenUtil.dip2px(GuidActivity.this, 81f),
									0, 0);
							browser.setLayoutParams(layoutParams);
						}
						
						browser.loadUrl("javascript:Guid.tableHtml('"+tableIndex+"')");
					}
					close(true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the option panel, animating only when it is closed, and disables the spinners. It also
	 * swaps the down button for the up button, and close() undoes each of these steps.
	 */
	private void down_view() {
		btn_down = (RelativeLayout) findViewById(R.id.btn_down);
		btn_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!slidingDown.isOpened()) {
					slidingDown.setVisibility(View.VISIBLE);
					slidingDown.animateOpen();
				} else {
					slidingDown.setVisibility(View.VISIBLE);
				}
				// All spinners are disabled while the panel is open so they can't be opened
				// underneath it. They are null-checked because they are bound only after the page
				// calls loadGuidJson().
				if (null != guid_spinner) {
					guid_spinner.setEnabled(false);
				}
				if (null != year_spinner) {
					year_spinner.setEnabled(false);
				}
				if (null != month_spinner) {
					month_spinner.setEnabled(false);
				}
				// Only one of the two buttons is visible at a time. close() restores the down
				// button.
				btn_down.setVisibility(View.GONE);
				btn_up.setVisibility(View.VISIBLE);
			}
		});

		btn_up = (RelativeLayout) findViewById(R.id.btn_up);
		btn_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(true);
			}
		});
	}

	// 收起下拉界面，animate为true时带动画
	private void close(boolean animate) {
		// false is passed only from onScrollEnded. The panel is hidden and the spinners are
		// re-enabled in either case.
		if (animate) {
			slidingDown.animateClose();
		}

		slidingDown.setVisibility(View.GONE);

		if (null != guid_spinner) {
			guid_spinner.setEnabled(true);
		}
		if (null != year_spinner) {
			year_spinner.setEnabled(true);
		}
		if (null != month_spinner) {
			month_spinner.setEnabled(true);
		}
		btn_down.setVisibility(View.VISIBLE);
		btn_up.setVisibility(View.GONE);
	}

	/**
	 * The framework calls this when setContentView runs in onCreate, so slidingDown is bound
	 * before down_view or close uses it.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		slidingDown = (SlidingDown) findViewById(R.id.slidingDown);
		slidingDown.setOnDrawerScrollListener(new SlidingDown.OnDrawerScrollListener() {

			@Override
			public void onScrollStarted() {

			}

			@Override
			public void onScrollEnded() {
				// When a scroll ends with the drawer open, close(false) hides the drawer and
				// re-enables the spinners without animating again.
				if (slidingDown.isOpened()) {
					close(false);
				}
			}
		});
	}
	
	/**
	 * @Title: initList
	 * @Description: 初始化显示数据
	 * @throws
	 */
	private void initList() {
		// Parses "button" as name,index pairs separated by ';'. For example, "A,0;B,1" gives
		// guidList [A, B] with A→0 and B→1. An item with no comma throws, and the catch keeps
		// whatever was added before it.
		try {
			String buttons = guidObject.getString("button");
			String[] button_split = buttons.split(";");
			for (int i = 0; i < button_split.length; i++) {
				String[] item_split = button_split[i].split(",");
				guidList.add(item_split[0]);
				guidIndexMap.put(item_split[0], item_split[1]);
			}
			
			// Each entry in bgq.bgq has a Y and either M or Q, each a comma list. For example,
			// {Y:"y1", M:"m1,m2"} adds y1 to yearList and maps y1→"m1,m2".
			if(guidObject.has("bgq") && StringUtil.isNotNull(guidObject.getString("bgq"))){
				JSONArray bgq = guidObject.getJSONObject("bgq").getJSONArray("bgq");
				for (int i = 0; i < bgq.length(); i++) {
					JSONObject jsonobj = bgq.getJSONObject(i);
					yearList.add(jsonobj.getString("Y"));
					if (jsonobj.has("M")) {
						ymMap.put(jsonobj.getString("Y"), jsonobj.getString("M"));// 年>月
					} else if (jsonobj.has("Q")) {
						ymMap.put(jsonobj.getString("Y"), jsonobj.getString("Q"));// 年>季度
					}
				}
				
				// bgqIndex is read with the keys "0" to length-1 and inverted, so a year+month key
				// finds its table index. For example, {"0":"y1m1"} stores y1m1→"0".
				JSONObject bgqObj = guidObject.getJSONObject("bgqIndex");
				for (int i = 0 ;i < bgqObj.length();i++) {
					bgqIndexMap.put(bgqObj.getString(String.valueOf(i)), String.valueOf(i));
				}
				
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: chart_show 
	 * @Description: 图加载方法
	 * @param id
	 * @param guid
	 * @throws
	 */
	private void chart_show(String id, String guid) {
		// id comes from guidIndexMap, so a name with no entry sends the text 'null' to the page.
		this.chartIndex = id;
		this.guid = guid;
		browser.loadUrl("javascript:Guid.chartHtml('"+chartIndex+"')");
	}
	
	private void table_show() {
		// The key is year and month joined together, so year "y1" and month "m2" give "y1m2". A
		// key with no match gives null, which is sent as 'null'.
		tableIndex = bgqIndexMap.get(year+month);
		browser.loadUrl("javascript:Guid.tableHtml('"+tableIndex+"')");	
	}
	
	/**
	 * @Title: setTjt 
	 * @Description: 类型调用方法
	 * @param mode
	 * @throws
	 */
	private void setTjt(int mode) {
		// Mode 1 comes from the chart button and mode 2 from the table button. Any other value
		// does nothing.
		if (mode == 1) {
			type = "tjt";
			updateToolbar();
			if (yearList.size() == 0 && ymMap.size() == 0) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(
						0,
						ScreenUtil.dip2px(GuidActivity.this, 120f),
						0, 0);
				browser.setLayoutParams(layoutParams);
			}
			browser.loadUrl("javascript:Guid.chartHtml('"+chartIndex+"')");
		}else if (mode == 2){
			type = "sjb";
			updateToolbar();
			
			if (yearList.size() == 0 && ymMap.size() == 0) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(
						0,
						ScreenUtil.dip2px(GuidActivity.this, 81f),
						0, 0);
				browser.setLayoutParams(layoutParams);
			}
			browser.loadUrl("javascript:Guid.tableHtml('"+tableIndex+"')");
		}
		
	}
	/**
	 * @Title: getAdapter 
	 * @Description: 下拉框资源
	 * @param list
	 * @return
	 * @throws
	 */
	private ArrayAdapter<String> getAdapter(List<String> list) {
		// Every spinner shows its rows with the custom R.layout.sinnper_list_item layout.
		return new ArrayAdapter<String>(GuidActivity.this,
				R.layout.sinnper_list_item, list);
	}

	private void back_view() {
        RelativeLayout btn_back=(RelativeLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            /* 点击返回方法 */
                public void onClick(View v) {
                    finish();
                }
            });
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. The method returns false for every key, back included, so
        // the event is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
		return false;
	}
    
    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing, so it is not left attached to the finished
        // activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request 0 with data counts here. The "obj" JSON replaces guidObject, and result
    	// stores resultCode, which loadGuidJson checks before refetching. currentType records the
    	// mode, and the page is reloaded.
    	if(requestCode==0 && data!=null){
    		try {
    			String queryJson = data.getStringExtra("obj");
    			result = resultCode;
    			guidObject = new JSONObject(queryJson);
            	if("tjt".equals(type)){
    				currentType="1";
    			}else{
    				currentType="2";
    			}
    			loadGuidHtml(browser);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
	
}
