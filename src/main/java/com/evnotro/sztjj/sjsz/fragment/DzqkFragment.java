/*
 * Shows one category's items, chosen by the "type" argument, as a paged pull-to-refresh list and
 * opens a tapped item in a reader. onCreateView inflates and wires the view once, then calls
 * lazyLoad, which starts the first load only under its guards. initData shows a progress dialog,
 * creates the backing list and starts a worker thread. That thread turns the JSON response into
 * string maps and posts them to the handler, which appends them and refreshes the adapter. Pulling
 * down restarts at page 1 with a time taken from the first row. Pulling up requests the next page.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.NewsListAction;
import com.evnotro.sztjj.sjsz.activity.NewsActivity;
import com.evnotro.sztjj.sjsz.adatper.DzqkListViewAdapter;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshBase;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DzqkFragment extends BaseFragment {
	private Context context;
	private View view;
	private String type;

	private ProgressDialog pd;
	/**
	 * What 0 carries an ArrayList of row maps in obj, and what 1 carries nothing. Both dismiss the
	 * dialog and clear isRefresh, so the next pull is accepted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				isRefresh = false;
				hasLoadedOnce = true;
				mListView.onRefreshComplete();
				// The first page that arrives builds the adapter, once. The worker's rows are appended
				// to list here, on the UI thread, and the adapter is told.
				list.addAll((ArrayList<Map<String, String>>) msg.obj);
				if ("1".equals(pageNow) || mAdapter == null) {
					if (mAdapter == null) {
						mAdapter = new DzqkListViewAdapter(context, list, type);
						mListView.setAdapter(mAdapter);
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				// Message 1 means a null or empty response, or a failed load. hasLoadedOnce stays
				// false, so lazyLoad can try again later.
				pd.dismiss();
				isRefresh = false;
				mListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * The adapter holds this same list, so rows appended by the handler appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> list;
	private DzqkListViewAdapter mAdapter;
	/**
	 * Kept as a decimal string that starts at "1". pageTime starts at "0" until a pull-down copies
	 * the first row's realTime.
	 */
	private String pageNow;
	private String pageTime;
	/**
	 * Set when a pull starts a worker and cleared by either handler message; while it is true,
	 * further pulls start nothing.
	 */
	private boolean isRefresh;
	/**
	 * Holds the latest raw response, written by the worker thread and read by getArray.
	 */
	private JSONArray array;
	private PullToRefreshListView mListView;
	private boolean isPrepared;
	private boolean hasLoadedOnce;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused on later calls. It is detached from any old parent
		// because a view with a parent cannot be added to another container.
		if (view == null) {
			context = inflater.getContext();
			view = inflater.inflate(R.layout.news_list, null);
			type = getArguments().getString("type");
			initView();// 初始化界面
			isPrepared = true;
			lazyLoad();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	};

	/**
	 * Returns an empty string until a response has arrived.
	 */
	public String getArray() {
		if (array != null) {
			return array.toString();
		}
		return "";
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		pageNow = "1";
		pageTime = "0";
		mListView = (PullToRefreshListView) view.findViewById(R.id.news_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isRefresh) {
					if (mListView.isHeaderShown()) {
						// 下拉，获取最新
						isRefresh = true;
						if (mAdapter != null) {
							if (mAdapter.getCount() > 0) {
								// For example, if the top row's realTime is "1500", the request is
								// page "1" with pageTime "1500".
								Map<String, String> map = (Map<String, String>) mAdapter.getItem(0);
								pageTime = map.get("realTime");
							} else {
								pageTime = "0";
							}

						}
						pageNow = "1";
						startDataThread();
					} else if (mListView.isFooterShown()) {
						// 上拉，加载更多
						isRefresh = true;
						// For example, "2" becomes "3"; pageNow only ever holds "1" or an
						// incremented number, so parseInt succeeds.
						pageNow = (Integer.parseInt(pageNow) + 1) + "";
						startDataThread();
					}
				}
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), NewsActivity.class);
				// Click positions run one ahead of adapter items, so position 1 maps to the first
				// row.
				Map<String, String> map = (Map<String, String>) mAdapter.getItem(position - 1);
				String extStr = map.get("ext");
				// Any ext other than "", "zip" or "rar" opens MuPDFActivity; "pdf" does, while
				// "zip" stays with NewsActivity.
				if (!"".equals(extStr) && !"zip".equals(extStr) && !"rar".equals(extStr)) {
					intent = new Intent(getActivity(), MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
				}

				// The whole response text travels in "array", so the next screen receives every
				// item from the same page.
				intent.putExtra("index", Integer.valueOf(map.get("index")));
				intent.putExtra("no", map.get("id"));
				intent.putExtra("title", map.get("title"));
				intent.putExtra("cName", map.get("cName"));
				intent.putExtra("ext", extStr);
				intent.putExtra("array", map.get("array"));
				intent.putExtra("typeId", type);
				intent.putExtra("typeName", "");
				startActivityForResult(intent, 1);
			}

		});
		// 进度框
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求数据，请稍候...");
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// 显示进度框
		pd.show();
		// A fresh list must exist before the worker's first message, because the handler appends
		// to it.
		list = new ArrayList<Map<String, String>>();
		startDataThread();
	}

	private void startDataThread() {
		new Thread() {
			public void run() {
				try {
					array = new NewsListAction(context).loadNewsListJson(type, type, pageNow, pageTime);
					if (array != null && array.length() > 0) {
						ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						String arrayText = array.toString();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// Entries with a "search" key are skipped, but index still uses i. If
							// element 0 is skipped, the first row gets index "1".
							if (obj.has("search")) {
								continue;
							} else {
								map.put("index", i + "");
								map.put("id", obj.getString("id"));
								map.put("title", obj.getString("name"));
								map.put("cName", obj.getString("cName"));
								map.put("publishTime", obj.getString("updateTime"));
								map.put("realTime", obj.getString("realTime"));
								map.put("ext", obj.getString("ext"));
								map.put("sq", StringUtil.convertStr(obj.getString("sq")));
								map.put("nd", obj.getString("nd"));
								map.put("array", arrayText);
							}
							rows.add(map);
						}
						handler.obtainMessage(0, rows).sendToTarget();
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}

		}.start();
	}

	@Override
	protected void lazyLoad() {
		// Loads only after initView has set isPrepared, while isVisible is true, and until one
		// page has loaded successfully.
		if (!isPrepared || !isVisible || hasLoadedOnce) {
			return;
		}
		// 加载数据
		initData();
	}

}
