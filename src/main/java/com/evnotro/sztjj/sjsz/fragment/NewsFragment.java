/*
 * Shows one paged news list, picked by the "type" argument, in a pull-to-refresh list. The first
 * load starts once the views exist and BaseFragment reports the fragment visible. Each load runs
 * on a worker thread and reports to the handler, which fills the list. Type "1" uses
 * ListItemAdapter2, appends every page and keeps all rows in listArray for the reader screens;
 * other types use ListItemAdapter, which shows only the latest page. pageNow and pageTime carry
 * the paging state between pulls, and isRefresh keeps pulls from overlapping.
 */
package com.evnotro.sztjj.sjsz.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.NewsListAction;
import com.evnotro.sztjj.sjsz.activity.LdfwListActivity;
import com.evnotro.sztjj.sjsz.activity.NewsActivity;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter2;
import com.evnotro.sztjj.sjsz.bean.ListItem;
import com.evnotro.sztjj.sjsz.bean.ListItem2;
import com.evnotro.sztjj.sjsz.listener.BtnClickListener;
import com.evnotro.sztjj.sjsz.listener.BtnClickListener2;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshBase;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {
	
	private Context context;
	private PullToRefreshListView mListView;
	private ListItemAdapter mAdapter;
	private ListItemAdapter2 mAdapter2;
	private View view;
	private JSONArray array;
	private JSONArray listArray = new JSONArray();
	/**
	 * pageNow is the page number as text and goes up by one on each footer pull ("1" to "2").
	 * pageTime is the realTime sent on a type "1" header pull, or "0" when the list is empty.
	 */
	private String type, pageNow = "1", pageTime = "0";
	private ProgressDialog pd;
	/**
	 * Only a non-empty load sets hasLoadedOnce, so after an empty or failed first load lazyLoad
	 * can try again.
	 */
	private boolean hasLoadedOnce,isPrepared;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and cached, and later calls return it without loading again.
		if (view == null) {
			context = inflater.getContext();
			view = inflater.inflate(R.layout.news_list, null);
			type = getArguments().getString("type");
			initView();
			isPrepared = true;
            lazyLoad();
        }
		//因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView(){
		mListView = (PullToRefreshListView) view.findViewById(R.id.news_list);

		// 设置上拉和下拉都是有效的
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置拉动监听器
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both handler cases clear isRefresh, so a pull made while a load is running is
				// ignored.
				if (!isRefresh) {
					if (mListView.isHeaderShown()) {
						isRefresh = true;
						// For type "1" a header pull sends the first row's realTime and keeps
						// pageNow. An empty adapter sends "0", and a null adapter keeps the
						// previous pageTime.
						if ("1".equals(type)) {
							if (mAdapter2!=null){
								if (mAdapter2.getCount()>0){
									ListItem2 item2 = (ListItem2) mAdapter2.getItem(0);
									pageTime = item2.getRealTime();
								}else{
									pageTime = "0";
								}
							}
						}else{
							// For other types the first item is read but nothing is changed, so
							// the request repeats the current page and time.
							if (mAdapter!=null){
								if (mAdapter.getCount()>0){
									ListItem item1 = (ListItem) mAdapter.getItem(0);
								}
							}
						}
						startDataThread();
					} else if (mListView.isFooterShown()) {
						isRefresh = true;
						pageNow = Integer.parseInt(pageNow) + 1 + "";
						startDataThread();
					}
				}
			}
		});
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求数据，请稍候...");
	}
	
	/**
	 * Only this first load shows the dialog; pulls rely on the list's own indicator.
	 */
	private void initData(){
		pd.show();
		startDataThread();
	}
	
	private void startDataThread(){
		new Thread(){
			@Override
			public void run() {
				try {
					array = new NewsListAction(context).loadNewsListJson(type, type, pageNow, pageTime);
					// A null result, an empty result and an exception all send message 1, which
					// only ends the spinner and the refresh.
					if (array==null||array.length()<=0){
						handler.sendEmptyMessage(1);
						return ;
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	/**
	 * Each load replaces every row, so after a footer pull only the new page is shown.
	 */
	private void initListItem(){
		// 清除所有数据
		mAdapter.clear();
		// 添加相应的数据
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				ListItem item = new ListItem();
				item.id = json.getString("id");
				item.title = json.getString("name");
				mAdapter.getItems().add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends without clearing, so header and footer pulls both add rows at the end, and listArray
	 * grows in step with the adapter. A missing field stops the page at that row, and rows already
	 * added stay.
	 */
	private void initListItem2(){
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				ListItem2 item2 = new ListItem2();
				// index is the position in listArray and in getItems(), and is used later to look
				// the item up.
				item2.index = listArray.length();
				item2.id = json.getString("id");
				item2.title = json.getString("name");
				item2.cName = json.getString("cName");
				item2.publishTime = json.getString("updateTime");
				item2.realTime = json.getString("realTime");
				item2.ext = json.getString("ext");
				mAdapter2.getItems().add(item2);
				listArray.put(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter2.notifyDataSetChanged();
	}
	
	private void initListView() {
		mListView.setAdapter(mAdapter);
		mAdapter.setBtnClickListener(new BtnClickListener() {
			public void btnListener(String id, String title) {
				try {
					Intent intent = new Intent(getActivity(),LdfwListActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("typeId", id);
					intent.putExtra("cName","领导服务 : "+title);
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initListView2(){
		mListView.setAdapter(mAdapter2);
		mAdapter2.setBtnClickListener2(new BtnClickListener2() {
			@Override
			public void btnListener(int index, String id, String title) {
				try {
					Intent intent = new Intent(getActivity(),NewsActivity.class);
					String ext = mAdapter2.getItems().get(index).getExt();
					// A non-empty ext other than zip or rar, for example "pdf", opens
					// MuPDFActivity; an empty ext, "zip" or "rar" opens NewsActivity.
					if (!"".equals(ext) && !"zip".equals(ext) && !"rar".equals(ext)) {
						intent = new Intent(getActivity(), MuPDFActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
					}
					intent.putExtra("index", index);
					intent.putExtra("no", id);
					intent.putExtra("title", title);
					intent.putExtra("cName","统计知识");
					// Every listed entry is passed, so index points into it.
					intent.putExtra("array", listArray.toString());
					intent.putExtra("ext", ext);
					intent.putExtra("typeId", type);
					intent.putExtra("typeName", "");
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//初始化数据
			case 0:
				pd.dismiss();
				isRefresh = false;
				hasLoadedOnce = true;
				mListView.onRefreshComplete();
				if ("1".equals(type)) {
					// The adapter and its ListView binding are created by the first load that brings
					// rows, and later pages reuse them.
					if ("1".equals(pageNow) || mAdapter2 == null) {
						if (mAdapter2==null){
							initAdapter2();
							initListView2();
						}
						initListItem2();
					}else{
						initListItem2();
					}
				}else{
					if ("1".equals(pageNow) || mAdapter == null) {
						if (mAdapter==null){
							initAdapter();
							initListView();
						}
						initListItem();
					}else{
						initListItem();
					}
				}
				break;
			//未查询到数据
			case 1:
				pd.dismiss();
				isRefresh = false;
				mListView.onRefreshComplete();
				break;
			}
		}
	};

	private boolean isRefresh = false;
	@Override
	protected void lazyLoad() {
		// Loads only when the views exist, the fragment is visible and no load has yet brought
		// rows.
		if (!isPrepared || !isVisible || hasLoadedOnce) {
            return;
        }
		initData();
	}

	private void initAdapter(){
		// 初始化适配器
		mAdapter = new ListItemAdapter(context);
	}

	private void initAdapter2(){
		// 初始化适配器
		mAdapter2 = new ListItemAdapter2(context);
	}
}
