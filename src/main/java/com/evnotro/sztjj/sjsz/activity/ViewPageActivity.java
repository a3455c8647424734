/*
 * Hosts a swipeable pager of news and HTML fragments under a row of tab labels, opening on the
 * page given by the "model" extra. Tabs and pages share positions 0–3: tab clicks move the pager,
 * and each page change calls pageStateChange to highlight the matching tab and set the caption.
 * The fourth tab and its fragment exist only when BindingManager returns a user id, and index 4
 * belongs to the back button.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.adatper.ViewPagerAdapter;
import com.evnotro.sztjj.sjsz.fragment.HtmlFragment;
import com.evnotro.sztjj.sjsz.fragment.NewsFragment;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPageActivity extends FragmentActivity {
	/** 页卡 **/
	private ViewPager mPager;
	/** 选项卡TextView **/
	private TextView tjzs_textView;
	private TextView tjjd_textView;
	private TextView tjxx_textView;
	private TextView ldfw_textView;
	private LinearLayout ldfw_layout;
	/** 用于接收传递过来的界面值 **/
	private Intent intent;
	/** 子Tview 列表 **/
	private List<Fragment> fragments;
	/** 界面选项 **/
	private int model;
	// 返回按钮
	private TextView btn_back;
	/**
	 * Read once in onCreate; the set of pages is fixed from then on.
	 */
	private String userId;
	/**
	 * 中间描述
	 */
	private TextView main_text;

	/** 页卡滑动页码 **/
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view_pager);
		userId=BindingManager.getUserId(this, false);
		intent = getIntent();
		// Initial page index, 0 by default; used for both the pager position and the first tab
		// highlight.
		model = intent.getIntExtra("model", 0);
		initViewPager();
		BaseActivity.getInstance().addActivity(this);
	}

	/**
	 * ViewPager及Fragment相关数据初始化
	 */
	private void initViewPager() {
		main_text = (TextView) findViewById(R.id.main_text);
		tjzs_textView = (TextView) findViewById(R.id.tjzs_textView);
		tjjd_textView = (TextView) findViewById(R.id.tjjd_textView);
		tjxx_textView = (TextView) findViewById(R.id.tjxx_textView);
		ldfw_textView = (TextView) findViewById(R.id.ldfw_textView);
		// Without a user id the fourth tab is hidden and its fragment is never added, so the pager
		// has three pages.
		if (StringUtil.isNull(userId)) {
			ldfw_layout = (LinearLayout) findViewById(R.id.ldfw_layout);
			ldfw_layout.setVisibility(View.GONE);
		}
		// Tab indexes must match the order in which pages are added to fragments below.
		tjzs_textView.setOnClickListener(new MyOnClickListener(0));
		tjjd_textView.setOnClickListener(new MyOnClickListener(1));
		tjxx_textView.setOnClickListener(new MyOnClickListener(2));
		ldfw_textView.setOnClickListener(new MyOnClickListener(3));
		btn_back = (TextView) findViewById(R.id.btn_back);
		// 4 is not a page: MyOnClickListener treats it as the back action.
		btn_back.setOnClickListener(new MyOnClickListener(4));
		mPager = (ViewPager) findViewById(R.id.main_vPager);
		// Keeps one page on each side of the current one alive.
		mPager.setOffscreenPageLimit(1);
		// Each fragment learns its content only through the "type" argument; NewsFragment serves
		// pages 0 and 3, HtmlFragment pages 1 and 2.
		String newsType = "1";
		fragments = new ArrayList<Fragment>();

		NewsFragment head_news = new NewsFragment();
		Bundle head_news_bundle = new Bundle();
		head_news_bundle.putString("type", newsType);
		head_news.setArguments(head_news_bundle);
		fragments.add(head_news);

		String tjp = "2";
		HtmlFragment tjp_news = new HtmlFragment();
		Bundle tjp_news_bundle = new Bundle();
		tjp_news_bundle.putString("type", tjp);
		tjp_news.setArguments(tjp_news_bundle);
		fragments.add(tjp_news);

		String zb = "10";
		HtmlFragment zb_fragment = new HtmlFragment();
		Bundle zb_fragment_bundle = new Bundle();
		zb_fragment_bundle.putString("type", zb);
		zb_fragment.setArguments(zb_fragment_bundle);
		fragments.add(zb_fragment);

		// 如果登陆，存在流动服务
		if (!StringUtil.isNull(userId)) {
			String ldfw = "8";
			NewsFragment ldfw_news = new NewsFragment();
			Bundle ldfw_news_bundle = new Bundle();
			ldfw_news_bundle.putString("type", ldfw);
			ldfw_news.setArguments(ldfw_news_bundle);
			fragments.add(ldfw_news);
		}
		mPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),
				fragments));
		// The listener is attached after setCurrentItem, so the initial selection fires no
		// onPageSelected and pageStateChange(model) sets the first highlight directly.
		mPager.setCurrentItem(model);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		pageStateChange(model);
	}

	/**
	 * 选项卡及返回按钮点击事件
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Index 4 closes the activity; 0–3 move the pager, which then calls onPageSelected for
			// the highlight.
			if (index == 4) {
				finish();
			} else {
				mPager.setCurrentItem(index);
			}
		}

	};

	/**
	 * ViewPager监听切换事件
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

			// Positions 0–3 are forwarded to pageStateChange; any other position changes nothing
			// on screen but is still stored in currIndex.
			switch (position) {
			case 0:
				pageStateChange(0);
				break;
			case 1:
				pageStateChange(1);
				break;
			case 2:
				pageStateChange(2);
				break;
			case 3:
				pageStateChange(3);
				break;
			default:
				break;
			}
			currIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	/**
	 * 界面切换时改变值
	 * 
	 * @param this_page
	 */
	private void pageStateChange(int this_page) {
		// Every tab is first reset to the unselected text and background colors, so only one tab
		// ends up highlighted.
		tjzs_textView.setTextColor(getResources().getColor(
				R.color.list_item_title));
		tjjd_textView.setTextColor(getResources().getColor(
				R.color.list_item_title));
		tjxx_textView.setTextColor(getResources().getColor(
				R.color.list_item_title));
		ldfw_textView.setTextColor(getResources().getColor(
				R.color.list_item_title));
		tjzs_textView.setBackgroundColor(getResources().getColor(
				R.color.view_pager_text_bg));
		tjjd_textView.setBackgroundColor(getResources().getColor(
				R.color.view_pager_text_bg));
		tjxx_textView.setBackgroundColor(getResources().getColor(
				R.color.view_pager_text_bg));
		ldfw_textView.setBackgroundColor(getResources().getColor(
				R.color.view_pager_text_bg));
		TextView selectedTab = null;
		// The page number picks both the tab to highlight and the caption string for main_text.
		if (this_page == 0) {
			selectedTab = tjzs_textView;
			main_text.setText(R.string.tjzs_txt);
		} else if (this_page == 1) {
			selectedTab = tjjd_textView;
			main_text.setText(R.string.tjjd_txt);
		} else if (this_page == 2) {
			selectedTab = tjxx_textView;
			main_text.setText(R.string.tjxx_txt);
		} else if (this_page == 3) {
			selectedTab = ldfw_textView;
			main_text.setText(R.string.ldfw_txt);
		}
		selectedTab.setTextColor(getResources().getColor(R.color.white));
		selectedTab.setBackgroundColor(getResources().getColor(R.color.toolbar));
	}

}
