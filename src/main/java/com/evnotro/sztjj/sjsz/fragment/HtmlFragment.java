/*
 * Shows a paged, pull-to-refresh list of items for the type passed in the fragment arguments ("2"
 * or "10", judging by the labels in the click handler). A background thread fetches the page named
 * by pageNow into the shared list field and signals the Handler: 0 when items came back, 1 when
 * none did. On the UI thread, the Handler then replaces the list for page "1" or appends for later
 * pages. isRefresh blocks overlapping requests, and hasLoadedOnce with isPrepared gates lazyLoad
 * so only the first visible showing fetches page 1. Tapping an item opens a detail screen with the
 * whole loaded list as JSON.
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

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.activity.HtmlActivity;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter2;
import com.evnotro.sztjj.sjsz.bean.HtmlBean;
import com.evnotro.sztjj.sjsz.bean.ListItem2;
import com.evnotro.sztjj.sjsz.listener.BtnClickListener2;
import com.evnotro.sztjj.sjsz.manager.HtmlResolveManager;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshBase;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <li>统计分析</li> <li>统计信息</li>
 * 
 */
public class HtmlFragment extends BaseFragment {

	// 列表
	// 新加载的数据
	private List<HtmlBean> list;
	// 视图数据
	private PullToRefreshListView mListView = null;
	/**
	 * Created lazily on the first successful load, so it stays null if no page has returned items.
	 */
	private ListItemAdapter2 mAdapter = null;

	// 上下文对象
	private Context context = null;

	// 视图
	private View view = null;

	// 分页加载状态
	private String pageNow;
	/**
	 * True from a pull gesture until the handler receives 0 or 1; while set, further pulls are
	 * ignored.
	 */
	private boolean isRefresh;

	// 进度对话框
	private ProgressDialog pd = null;

	// 统计分析/统计信息
	private String type;

	private boolean isPrepared;
	/**
	 * Set only on message 0, so if nothing comes back on the first load, lazyLoad can fetch again
	 * on the next visibility change.
	 */
	private boolean hasLoadedOnce;

	public HtmlFragment() {

	}

	// Handler对象,接受后台服务线程发来的信息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				isRefresh = false;
				hasLoadedOnce = true;
				mListView.onRefreshComplete();
				// Page "1" means a fresh load or pull-down, so existing rows are dropped; the null
				// check covers the very first delivery.
				if ("1".equals(pageNow) || mAdapter == null) {

					if (mAdapter == null) {
						initAdapter();
						initListView();
					}
					// 当有下拉刷新时清除原来的数据
					mAdapter.clear();
					initListItem();
				} else {
					initListItem();
				}
				break;
			// No items came back: only the dialog and refresh state are reset, and the list stays
			// as it was.
			case 1:
				pd.dismiss();
				isRefresh = false;
				mListView.onRefreshComplete();
				break;
			default:

				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is built once, so the rows and the current page survive the view being
		// re-attached.
		if (view == null) {
			context = inflater.getContext();
			view = inflater.inflate(R.layout.news_list, null);
			// Requires arguments with a "type" entry; getArguments() returning null would throw
			// here.
			type = this.getArguments().getString("type");
			initView();
			isPrepared = true;

			lazyLoad();
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	private void initView() {
		pageNow = "1";
		mListView = (PullToRefreshListView) view.findViewById(R.id.news_list);
		// BOTH enables the header (pull down) and the footer (pull up), which onRefresh tells
		// apart with isHeaderShown and isFooterShown.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 下拉刷新监听器
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 下拉刷新/上拉加载
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 正在刷新时不重复请求
						if (isRefresh) {
							return;
						}

						if (mListView.isHeaderShown()) {
							// 下拉刷新
							isRefresh = true;
							pageNow = "1";
							startDataThread();
						} else if (mListView.isFooterShown()) {
							// 上拉加载
							isRefresh = true;
							// pageNow is kept as a string, so "1" becomes "2" and then "3" on
							// successive pulls up.
							pageNow = ""
									+ (Integer.parseInt(pageNow) + 1);
							startDataThread();
						}
					}
				});

		// 设置进度对话框
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求数据，请稍候...");

	}

	/**
	 * 初始化应用
	 */
	private void initData() {
		// 开启一个线程请求数据
		pd.show();
		startDataThread();
	}

	/**
	 * 开启一个线程接受数据
	 */
	private void startDataThread() {
		// The fetch runs off the UI thread; list is written here and read by the handler after the
		// message arrives.
		new Thread() {
			public void run() {
				try {
					// 加载列表数据
					list = HtmlResolveManager.getHtmlBeanList(
							type, pageNow);
					// A null list and an empty list are treated the same and both send 1.
					if (list != null && !list.isEmpty()) {
						// 显示新加载数据
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 对列表中的数据进行解析
	 */
	private void initListItem() {
		try {
			for (int i = 0; i < list.size(); i++) {
				HtmlBean htmlBean = list.get(i);
				ListItem2 item = new ListItem2();
				// Each row's index is its position at the time it is added; with 10 rows already
				// present, the next row gets 10, so it matches the position the click handler
				// looks up.
				item.index = mAdapter.getCount();
				item.id = htmlBean.getId();
				item.title = htmlBean.getTitle();
				item.publishTime = htmlBean.getDate();
				mAdapter.getItems().add(item);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even if a row failed part way, so any rows already added are shown.
		mAdapter.notifyDataSetChanged();
	}

	private void initListView() {

		mListView.setAdapter(mAdapter);
		mAdapter.setBtnClickListener2(new BtnClickListener2() {

			@Override
			public void btnListener(int index, String curId, String title) {
				try {
					Intent intent = new Intent(getActivity(),
							HtmlActivity.class);
					// Any type other than "2" or "10" adds no cName extra.
					if ("2".equals(type)) {
						intent.putExtra("cName", "统计分析");
					} else if ("10".equals(type)) {
						intent.putExtra("cName", "统计信息");
					}
					intent.putExtra("index", index);
					intent.putExtra("no", curId);
					intent.putExtra("title", title);
					// index is used as a list position, which holds because initListItem numbers
					// rows by adapter count.
					intent.putExtra("publishTime", mAdapter.getItems().get(index)
							.publishTime);

					// Every loaded row goes into the extra, so the detail screen receives the full
					// list, not just the tapped item.
					JSONArray arr = new JSONArray();
					for (int i = 0; i < mAdapter.getCount(); i++) {
						JSONObject obj = new JSONObject();
						ListItem2 item = mAdapter.getItems().get(i);
						obj.put("no", item.id);
						obj.put("publishTime", item.publishTime);
						obj.put("title", item.title);
						arr.put(obj);
					}
					intent.putExtra("array", arr.toString());
					intent.putExtra("typeId", type);
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// 初始化适配器
		mAdapter = new ListItemAdapter2(context);
	}

	@Override
	protected void lazyLoad() {
		// Loads at most once per instance, after initView has run and while visible.
		if (!isPrepared || !isVisible || hasLoadedOnce) {
			return;
		}

		// 填充各控件的数据
		initData();
	}
}
