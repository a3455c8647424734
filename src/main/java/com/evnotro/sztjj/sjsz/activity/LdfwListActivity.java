/*
 * Shows a pull-to-refresh list of entries for the category given in the starting intent, loading
 * each page of JSON on a background thread. The thread stores its result in the shared array field
 * and posts message 0 (rows found) or 1 (nothing or failure) to the handler. On the main thread
 * the handler stops the dialog and refresh indicator, and on 0 it turns the rows into adapter
 * items. Pulling the header requests page "1" with the first item's realTime, and pulling the
 * footer requests the next page number. listArray keeps the JSON of every row shown, in adapter
 * order, and is passed whole to the detail screen on a tap.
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
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.NewsListAction;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter2;
import com.evnotro.sztjj.sjsz.bean.ListItem2;
import com.evnotro.sztjj.sjsz.listener.BtnClickListener2;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshBase;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdfwListActivity extends Activity {

	private PullToRefreshListView mListView = null;
	private ListItemAdapter2 mAdapter = null;

	private ProgressDialog pd = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, so the adapter is only touched here and never by the loader
		// thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				isRefresh = false;
				mListView.onRefreshComplete();
				// The adapter and list view are built on the first load that returns rows, whatever
				// its page. After that, every batch is added to the existing item list.
				if ("1".equals(pageNow) || mAdapter == null) {
					if (mAdapter == null) {
						initAdapter();
						initListView();
					}
					initListItem();
				} else {
					initListItem();
				}
			break;
			// No rows, a null result or a failed load: the dialog and refresh indicator are
			// stopped, but the list is left unchanged.
			case 1:
				pd.dismiss();
				isRefresh = false;
				mListView.onRefreshComplete();
			break;
			}
		}
	};

	/**
	 * Set by onRefresh before a pull-triggered load and cleared by both handler cases, so pulls
	 * made while a load is running are ignored; the first load from init does not set it.
	 */
	private boolean isRefresh;
	/**
	 * Page number kept as a string: "1" at start and after a header pull, while a footer pull
	 * parses and increments it, e.g. "2" becomes "3".
	 */
	private String pageNow;
	/**
	 * Sent with every request: "0" on the first load, then the realTime of the adapter's first
	 * item as read at the last header pull.
	 */
	private String pageTime;
	
	private String typeId;
	private String cName;
	private String title;
	/**
	 * Replaced by each load on the loader thread and read by initListItem only after message 0 has
	 * been posted.
	 */
	private JSONArray array;
	private JSONArray listArray = new JSONArray();
	private TextView text_newsinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ldfw_list);
		text_newsinfo = (TextView) findViewById(R.id.main_text);
		typeId = this.getIntent().getStringExtra("typeId");
		title= this.getIntent().getStringExtra("title");
		cName= this.getIntent().getStringExtra("cName");
		// If init throws, the error is printed and the back button and registration below still
		// run.
		try {
			this.text_newsinfo.setText(this.title);
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.back_view();
		BaseActivity.getInstance().addActivity(this);
	}

	private void init() {
		pageNow = "1";
		pageTime = "0";
		mListView = (PullToRefreshListView) findViewById(R.id.news_list);
		// Both pulls are enabled; onRefresh tells them apart with isHeaderShown and isFooterShown.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isRefresh){
					if(mListView.isHeaderShown()) {
						isRefresh = true;
						
						// Before the first load that returns rows mAdapter is null, so pageTime
						// keeps its previous value.
						if(mAdapter != null){
							ListItem2 item = null;
							if(mAdapter.getCount() > 0){
								// Item 0 is the earliest-added row, because later batches are
								// always appended after it.
								item = (ListItem2) mAdapter.getItem(0);
								pageTime = item.getRealTime();
							}else{
								pageTime = "0";
							}
						}
						pageNow = "1";
						
						startDataThread();
					} else if(mListView.isFooterShown()) {
						isRefresh = true;
						pageNow = "" + (Integer.parseInt(pageNow) + 1);
						startDataThread();
					}
				}
				
			}
		});
		
		// The dialog is shown once, for the first load; later loads dismiss it again in the
		// handler, which has no effect on a hidden dialog.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求数据，请稍候...");
		pd.show();
		
		startDataThread();
	}
	
	private void startDataThread(){
		new Thread(){
			@Override
			public void run() {
				try {
					// typeId is passed as both of the first two arguments; the result reaches the
					// handler through the array field, which is set before the message is sent.
					array = new NewsListAction(LdfwListActivity.this).loadNewsListJson(typeId, typeId, pageNow, pageTime);
					if(array != null && array.length() > 0){
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	private void back_view(){ 
		 TextView back_view = (TextView) this.findViewById(R.id.guidlist_back);
		 //返回
		  back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LdfwListActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private void initListItem() {
		ListItem2 item;
		JSONObject jObj;
		try {
			for (int i = 0; i < array.length(); i++) {
				jObj = array.getJSONObject(i);
				// Entries without an "id" are skipped. index is the position in listArray, which
				// holds the entry of every row in the adapter. A missing field ends the loop, but
				// the items already added remain.
				if (jObj.has("id")) {
					item = new ListItem2();
					
					item.index = listArray.length();
					item.id = jObj.getString("id");
					item.title = jObj.getString("name");
					item.cName = jObj.getString("cName");
					item.publishTime = jObj.getString("updateTime");
					item.realTime = jObj.getString("realTime");
					item.ext = jObj.getString("ext");
					mAdapter.getItems().add(item);
					listArray.put(jObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if the loop stopped early, so rows added before an error are drawn.
		mAdapter.notifyDataSetChanged();
	}

	private void initListView() {
		mListView.setAdapter(mAdapter);
		mAdapter.setBtnClickListener2(new BtnClickListener2() {
			public void btnListener(int position, String no, String title) {
				Intent intent = new Intent(LdfwListActivity.this, NewsActivity.class);

				// ext picks the viewer: an empty ext, "zip" or "rar" keeps NewsActivity, while any
				// other value, e.g. "pdf", opens MuPDFActivity with ACTION_VIEW.
				String ext = mAdapter.getItems().get(position).getExt();
				if(!"".equals(ext) && !"zip".equals(ext) && !"rar".equals(ext)){
					intent = new Intent(LdfwListActivity.this, MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
				}
				
				// position indexes mAdapter's item list, which lines up with listArray, so the
				// next screen finds the same entry in the array extra.
				intent.putExtra("index", position);
				intent.putExtra("no", no);
				intent.putExtra("title", title);
				intent.putExtra("cName", cName);
				// Every listed entry is passed as JSON text, together with the tapped
				// position.
				intent.putExtra("array", listArray.toString());
				intent.putExtra("ext", ext);
				// 父级标题
				intent.putExtra("cTitle", LdfwListActivity.this.title);
				// 当前类型
				intent.putExtra("typeId", typeId);
				// 二级分类的名称
				intent.putExtra("typeName", "");
				startActivityForResult(intent, 1);
			}
		});
	}

	private void initAdapter() {
		mAdapter = new ListItemAdapter2(this);
	}
}
