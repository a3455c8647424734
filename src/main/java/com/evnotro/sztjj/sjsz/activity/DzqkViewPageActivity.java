/*
 * Lists items of type "DZQK" in a pull-to-refresh list fetched page by page. A tapped item opens
 * LdfwListActivity, and the search icon opens SearchActivity with freshly fetched JSON. onCreate
 * builds the views and a spinner dialog; initData then creates the handler, shows the dialog and
 * starts MyThread. The thread fetches through NewsListAction, stores the array on the activity and
 * posts 0 or 1 to MyHandler. On the main thread the handler dismisses the dialog, clears
 * isRefresh, ends the refresh animation and, for 0, rebuilds the list from the array. isRefresh is
 * the shared state that stops a second pull from starting another fetch while one is in flight.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.NewsListAction;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter;
import com.evnotro.sztjj.sjsz.bean.ListItem;
import com.evnotro.sztjj.sjsz.fragment.DzqkFragment;
import com.evnotro.sztjj.sjsz.listener.BtnClickListener;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshBase;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子期刊列表页面
 *
 */
public class DzqkViewPageActivity extends FragmentActivity {
    /**
     * Passed as both of the first two arguments of every list fetch.
     */
    private String type = "DZQK";

    private DzqkFragment dzqkFragment;
    private ProgressDialog pd;
    private ListItemAdapter mAdapter;
    private String pageTime;
    /**
     * Page number kept as a decimal string; it starts at "1" and only a footer pull changes it.
     */
    private String pageNow;
    private PullToRefreshListView mListView;
    /**
     * Written by the worker thread and read by initListItem on the main thread after the handler
     * receives message 0.
     */
    private JSONArray array;
    private boolean isRefresh;
    private TextView dzqk_back;
    private ImageView dzqk_search;
    private MyHandler myHandler;
    private String jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dzqk_view_pager);
        initView();
        initData();
        BaseActivity.getInstance().addActivity(this);
    }

    private void initView() {
        pageNow = "1";
        pageTime = "0";
        dzqk_back = (TextView) findViewById(R.id.guidlist_back);
        dzqk_search = (ImageView) findViewById(R.id.dzqk_search);
        dzqk_back.setOnClickListener(new MyOnClickListener(4));
        dzqk_search.setOnClickListener(new MyOnClickListener(5));
        dzqkFragment = new DzqkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "5");
        dzqkFragment.setArguments(bundle);

        mListView = (PullToRefreshListView) findViewById(R.id.news_list);
        // BOTH enables header and footer pulls; onRefresh tells them apart with isHeaderShown and
        // isFooterShown.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull that arrives while isRefresh is set starts nothing; MyHandler clears the
                // flag after either result.
                if (!isRefresh) {
                    if (mListView.isHeaderShown()) {
                        isRefresh = true;
                        if (null != mAdapter && mAdapter.getCount() > 0) {
                            final ListItem item = (ListItem) mAdapter.getItem(0);
                        }
                        // A header pull fetches the current pageNow again without changing it.
                        startDataThread();
                    } else if (mListView.isFooterShown()) {
                        isRefresh = true;
                        // Parses and increments the page, e.g. "2" becomes 3 and is stored back as
                        // "3" before the thread reads it.
                        pageNow = (Integer.parseInt(pageNow) + 1) + "";
                        startDataThread();
                    }
                }
            }
        });

        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在请求数据，请稍候...");
    }

    private void initData() {
        myHandler = new MyHandler(this);
        // The dialog is shown only for this first load; pull-triggered fetches still reach dismiss
        // in the handler.
        pd.show();
        startDataThread();
    }

    private void startDataThread() {
        new MyThread(this).start();
    }

    /**
     * Fetches off the main thread. It stores the result in the page's array field, then posts 0
     * for a non-empty array or 1 for null, empty or an exception.
     */
    private static class MyThread extends Thread {
        public WeakReference<DzqkViewPageActivity> mThreadActivity;

        public MyThread(DzqkViewPageActivity activity) {
            mThreadActivity = new WeakReference<DzqkViewPageActivity>(activity);
        }

        @Override
        public void run() {
            try {
                // The array is assigned before the message is posted, so the handler reads this
                // fetch's result.
                mThreadActivity.get().array = new NewsListAction(mThreadActivity.get()).loadNewsListJson(
                        mThreadActivity.get().type, mThreadActivity.get().type, mThreadActivity.get().pageNow, mThreadActivity.get().pageTime);
                if (null != mThreadActivity.get().array && mThreadActivity.get().array.length() > 0) {
                    mThreadActivity.get().myHandler.sendEmptyMessage(0);
                } else {
                    mThreadActivity.get().myHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a failed parse, reaches the handler as message 1, the
                // same as an empty result.
                mThreadActivity.get().myHandler.sendEmptyMessage(1);
            }
        }

    }

    private static class MyHandler extends Handler {

        //弱引用
        private final WeakReference<DzqkViewPageActivity> mActivty;

        private MyHandler(DzqkViewPageActivity activity) {
            mActivty = new WeakReference<DzqkViewPageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mActivty.get().pd.dismiss();
                    mActivty.get().isRefresh = false;
                    mActivty.get().mListView.onRefreshComplete();

                    // The adapter and its click listener are created once, on the first successful
                    // load, whichever page it was.
                    if ("1".equals(mActivty.get().pageNow) || null == mActivty.get().mAdapter) {
                        if (null == mActivty.get().mAdapter) {
                            mActivty.get().initAdapter();
                            mActivty.get().initListView();
                        }
                        mActivty.get().initListItem();
                    } else {
                        // initListItem replaces the adapter contents rather than appending. After
                        // a footer pull the list shows only the newly fetched page, e.g. page 2's
                        // ten items in place of page 1's ten.
                        mActivty.get().initListItem();
                    }

                    break;
                case 1:
                    // On failure the list keeps its current items; only the dialog and the refresh
                    // state are reset.
                    mActivty.get().pd.dismiss();
                    mActivty.get().isRefresh = false;
                    mActivty.get().mListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the adapter first, then adds one item per JSON object, taking "id" and "name" as id
     * and title. If an object lacks a key, the exception stops the loop and keeps the items added
     * so far. The adapter is notified either way.
     */
    private void initListItem() {
        mAdapter.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ListItem item = new ListItem();

                item.id = obj.getString("id");
                item.title = obj.getString("name");

                mAdapter.getItems().add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The listener opens LdfwListActivity for the tapped item with request code 1. It passes the
     * title, and the title prefixed with "电子期刊 : " as cName.
     */
    private void initListView() {
        mListView.setAdapter(mAdapter);

        mAdapter.setBtnClickListener(new BtnClickListener() {
            @Override
            public void btnListener(String id, String title) {
                try {
                    Intent intent = new Intent(DzqkViewPageActivity.this, LdfwListActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("cName", "电子期刊 : " + title);
                    //将电子期刊的id传给LdfwListActivity
                    intent.putExtra("typeId", id);
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initAdapter() {
        mAdapter = new ListItemAdapter(this);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    }

    /**
     * Index 4 finishes the page and 5 opens search; any other index does nothing.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            if (index == 4) {
                DzqkViewPageActivity.this.finish();
            } else if (index == 5) {
                try {
                    // The search page receives the JSON text of a new fetch with type "5" at the
                    // current page. If the fetch throws, the search page is not opened.
                    jsonArray = new NewsListAction(DzqkViewPageActivity.this).loadNewsListJson("5", "5", pageNow, pageTime).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Reached only when the fetch returned without throwing.
                Intent intent = new Intent(DzqkViewPageActivity.this, SearchActivity.class);
                intent.putExtra("array", jsonArray);
                startActivity(intent);
            }
        }
    }
}
