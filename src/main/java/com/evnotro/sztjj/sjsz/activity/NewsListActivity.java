/*
 * Shows a pull-to-refresh list of entries of one type, fetched page by page by NewsListAction on a
 * background thread and handed back through a Handler. Pulling the header asks again for page 1,
 * with the first row's realTime as pageTime. Pulling the footer increments pageNow. The worker
 * stores the result in pageArray and sends message 0 for rows or 1 for none or an error. The
 * handler then appends rows to both the adapter and listArray. Tapping a row opens NewsActivity
 * with all collected entries and the row's index, then finishes this screen.
 */
package com.evnotro.sztjj.sjsz.activity;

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
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.NewsListAction;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter2;
import com.evnotro.sztjj.sjsz.bean.ListItem2;
import com.evnotro.sztjj.sjsz.constant.Type;
import com.evnotro.sztjj.sjsz.listener.BtnClickListener2;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshBase;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.ToastManager;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻列表界面
 */
@SuppressWarnings("deprecation")
public class NewsListActivity extends Activity {
	
	// 组件
	private PullToRefreshListView mListView = null;
	private ListItemAdapter2 mAdapter = null;
	private ProgressDialog pd = null;
	// 查询json
	private JSONArray pageArray;
	/**
	 * Grows alongside the adapter's items, so a row's index is also its position here.
	 */
	private JSONArray listArray = new JSONArray();
	/**
	 * True while a request runs. onRefresh ignores pulls until the handler clears it.
	 */
	private boolean isRefresh;
	private String pageNow;// 当前页数
	/**
	 * Starts as "0". A header pull sets it to the first row's realTime, and it is sent with every
	 * request.
	 */
	private String pageTime;// 各页面的最新一条时间
	
	private String type;
	// 查询条件
	private String typeId;
	private String typeName;
	
	// 组件
	private TextView text_newsinfo;
	
    /**
     * Created in onCreate on the UI thread, so messages from MyThread are handled there.
     */
    private MyHandler myHandler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		myHandler = new MyHandler(this);
		
		text_newsinfo = (TextView) findViewById(R.id.text_newsinfo);
		
		/*获取传入参数*/
		try{
			type = (String)this.getIntent().getSerializableExtra("type");
			// 获取信息类型
			typeId = (String) getIntent().getSerializableExtra("typeId");
			typeName =  (String) getIntent().getSerializableExtra("typeName");
			text_newsinfo.setText(typeName);
			
			// If reading the extras or init throws, the exception is printed and no list is
			// loaded.
			init();
		
		}catch (Exception e) 
		{e.printStackTrace();}
		
		//返回
		back_view();
		
		BaseActivity.getInstance().addActivity(this);
	}
	
	private void init() 
	{
			pageNow ="1";
			pageTime = "0";
			mListView = (PullToRefreshListView)findViewById(R.id.news_list);
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					if(!isRefresh){
						if(mListView.isHeaderShown()){
							isRefresh = true;
							ListItem2 item;
							// Before the first successful load the adapter is null, so pageTime
							// keeps its previous value.
							if(mAdapter!=null){
								if(mAdapter.getCount()>0){
									item = (ListItem2)mAdapter.getItem(0);
									pageTime = item.getRealTime();
								}else{
									pageTime = "0";
								}
							}
							pageNow = "1";
							startDataThread();
						}else if(mListView.isFooterShown()) {
							isRefresh = true;
							// For example, "1" becomes "2". A later header pull resets it to "1".
							pageNow = (Integer.parseInt(pageNow)+1)+"";
							startDataThread();
						}
						
					}
				}
			});
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("\u6b63\u5728\u8bf7\u6c42\u6570\u636e\uff0c\u8bf7\u7a0d\u5019...");
			// The dialog is shown only for the first load. The handler dismisses it after every
			// request.
			pd.show();
			startDataThread();
	}
	
	//开始请求数据线程
	private void startDataThread(){ 
		new MyThread(this).start(); 
	}
	
	/**
	 * Holds the activity weakly so a running request does not keep it alive. It writes pageArray on
	 * this thread, and MyHandler reads it on the UI thread.
	 */
	private static class MyThread extends Thread{
		
		public WeakReference<NewsListActivity> mThreadActivity;
		
        public MyThread(NewsListActivity activity){
        	mThreadActivity=new WeakReference<NewsListActivity>(activity);
        }
        
        @Override
        public void run() {
            // If any step throws, the exception is printed and, while the activity is there,
            // message 1 closes the dialog and ends the refresh.
            try { 
				// 请求列表信息栏,请求数据
				mThreadActivity.get().pageArray = new NewsListAction(mThreadActivity.get()).loadNewsListJson(
						mThreadActivity.get().type,mThreadActivity.get().typeId, mThreadActivity.get().pageNow,mThreadActivity.get().pageTime);
				
				// A null or empty page is reported as message 1, the same as an error.
				if(mThreadActivity.get().pageArray!=null&&mThreadActivity.get().pageArray.length()>0){
					mThreadActivity.get().myHandler.sendEmptyMessage(0);
				}else{
					mThreadActivity.get().myHandler.sendEmptyMessage(1);
				}
            } catch (Exception e)
            {
                e.printStackTrace();
                if(mThreadActivity.get()!=null) mThreadActivity.get().myHandler.sendEmptyMessage(1);
            }
        }
	}
	
	// 使用弱引用持有Activity
	private static class MyHandler extends Handler{
		private final WeakReference<NewsListActivity> mActivty;
		private MyHandler(NewsListActivity activity){
			this.mActivty = new WeakReference<NewsListActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity is gone are dropped.
			if(mActivty.get()==null) return;
			switch(msg.what){
				case 0:
					mActivty.get().pd.dismiss();
					mActivty.get().isRefresh=false;
					mActivty.get().mListView.onRefreshComplete();
					
					// For page 1 the adapter and list view are created only once. initListItem
					// appends in every case: a header pull asks only for rows newer than the first.
					if("1".equals(mActivty.get().pageNow)){
						if(mActivty.get().mAdapter==null){
							mActivty.get().initAdapter();
							mActivty.get().initListView();
						}
						mActivty.get().initListItem();
					}else{
						mActivty.get().initListItem();
					}
					break;
					
				case 1:
					// The list is left unchanged and a no-data toast is shown. After a failed
					// footer pull, pageNow stays incremented.
					mActivty.get().pd.dismiss();
					mActivty.get().isRefresh=false;
					mActivty.get().mListView.onRefreshComplete();
					ToastManager.getInstance().showToast(mActivty.get(),mActivty.get().getResources().getString(R.string.no_data),Toast.LENGTH_SHORT);
					break;
			}
		}
	}
	
	/**
	 * 方法。返回
	 */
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
		if(pd!=null) pd.dismiss();
		super.onDestroy();
	}
	
	/**
	 * 初始化列表
	 * */
	private void initListItem() {
			ListItem2 item;
			try {
			// item.index is the position within listArray, the "array" extra sent when an item is
			// opened.
			for(int i=0;i<pageArray.length();i++){
				JSONObject newsJson = pageArray.getJSONObject(i);
				item = new ListItem2();
				// Set before listArray.put, so it equals the position the entry takes. With 20
				// entries already stored, the next row gets 20.
				item.index = listArray.length();
				item.id = newsJson.getString("id");
				item.title = newsJson.getString("name");
				item.cName = newsJson.getString("cName");
				item.publishTime = newsJson.getString("updateTime");
				item.realTime = newsJson.getString("realTime");
				item.ext = newsJson.getString("ext");
				// Every key is read before either add, so a missing key stops the loop without
				// leaving the adapter and listArray out of step.
				mAdapter.getItems().add(item);
				listArray.put(newsJson);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 初始化列表
	 */
	private void initListView() {
		// 设置监听器。按钮
		mListView.setAdapter(mAdapter);
		mAdapter.setBtnClickListener2(new BtnClickListener2() {
			@Override
			public void btnListener(int index, String no, String title) {
				Intent intent = new Intent(NewsListActivity.this,NewsActivity.class);
				
				String condition  = "";
				
				if (StringUtil.equals(type, Type.INFOCATE.getType())) {
					condition = "";
				}
				
				intent.putExtra("index", index);
				intent.putExtra("no", no);
				intent.putExtra("title", title);
				intent.putExtra("cName", condition);
				// Every listed entry goes along so the detail screen can page through them by index.
				intent.putExtra("array", listArray.toString());
				intent.putExtra("typeId", typeId);
				intent.putExtra("typeName", typeName);
				// The detail screen is started and this list is finished at once.
				startActivityForResult(intent,1);
				finish();
			}
		});
	}
	
	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// Created only once, on the first page-1 response that has rows.
		mAdapter = new ListItemAdapter2(this);
	}
	
}
