/*
 * Shows two comparison pages side by side in a swipeable pager, with a clickable title tab for
 * each page and a back button. Both pages are GuidCompareFragment instances that differ only in
 * the "type" argument, "1" or "2". Tab clicks move the pager to that page, and every page change,
 * whether from a swipe or a click, goes through the page listener into pageStateChange.
 * pageStateChange repaints both tabs so that only the current page's tab is highlighted.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.adatper.ViewPagerAdapter;
import com.evnotro.sztjj.sjsz.fragment.GuidCompareFragment;

import java.util.ArrayList;
import java.util.List;

public class GuidCompareActivity extends FragmentActivity {

	private ViewPager mPager;
	/**
	 * The order in which fragments are added sets the pager positions: index 0 is the "type" 1
	 * page and index 1 is the "type" 2 page.
	 */
	private List<Fragment> fragments;
	private Context context;
	private TextView compare_btn_back;
	private TextView compare_zbxz_textView;
	private TextView compare_yxzb_textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guid_compare_view_pager);
		initViewPager();
	}

	private void initViewPager() {
		compare_zbxz_textView = (TextView) findViewById(R.id.compare_zbxz_textView);
		compare_yxzb_textView = (TextView) findViewById(R.id.compare_yxzb_textView);
		
		// The constructor argument is the target pager position, so these indexes must match the
		// order of the fragments list below.
		compare_zbxz_textView.setOnClickListener(new MyOnClickListener(0));
		compare_yxzb_textView.setOnClickListener(new MyOnClickListener(1));
		
		compare_btn_back = (TextView) findViewById(R.id.guidlist_back);
		// Index 2 is not a page; MyOnClickListener treats it as the signal to close the activity.
		compare_btn_back.setOnClickListener(new MyOnClickListener(2));
		
		mPager = (ViewPager) findViewById(R.id.compare_vPager);
		// Keeps one page on each side of the current one alive, so with only two pages both
		// fragments stay created while the user swipes between them.
		mPager.setOffscreenPageLimit(1);
		fragments = new ArrayList<Fragment>();
		

		GuidCompareFragment compareFragment01 = new GuidCompareFragment();
		Bundle bundle01 = new Bundle();
		// The fragment reads "type" from its arguments; this is the only difference between the
		// two pages.
		bundle01.putString("type", "1");
		compareFragment01.setArguments(bundle01);
		fragments.add(compareFragment01);
		
		GuidCompareFragment compareFragment02 = new GuidCompareFragment();
		Bundle bundle02 = new Bundle();
		bundle02.putString("type", "2");
		compareFragment02.setArguments(bundle02);
		fragments.add(compareFragment02);
		mPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
		mPager.setCurrentItem(0);
		// The listener is attached only after setCurrentItem(0), so it never reports the initial
		// page.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// Paints the tabs for page 0 directly, because the page listener never fires for the
		// starting page.
		pageStateChange(0);
	}
	
	/**
	 * Holds a fixed index: 0 or 1 selects that pager page, and 2 finishes the activity.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			if (index == 2) {
				finish();
			} else {
				mPager.setCurrentItem(index);
			}
		}
	};

	/**
	 * viewpage滚动监听
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {}
		
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		/**
		 * Passes the selected position to pageStateChange; a tab click reaches this method too,
		 * because setCurrentItem triggers the listener.
		 */
		public void onPageSelected(int position) {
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
			}
		}
	}

	/**
	 * 页面布局切换
	 * @param state
	 */
	private void pageStateChange(int state) {
		// Both tabs are first reset to the unselected colours, so the highlight never stays on the
		// previously selected tab.
		compare_zbxz_textView.setTextColor(getResources().getColor(R.color.list_item_title));
		compare_yxzb_textView.setTextColor(getResources().getColor(R.color.list_item_title));
		
		compare_zbxz_textView.setBackgroundColor(getResources().getColor(R.color.view_pager_text_bg));
		compare_yxzb_textView.setBackgroundColor(getResources().getColor(R.color.view_pager_text_bg));
		
		TextView selectedTab = null;
		// State 0 maps to the first tab and state 1 to the second, matching the pager positions.
		if (state == 0) {
			selectedTab = compare_zbxz_textView;
		} else if (state == 1) {
			selectedTab = compare_yxzb_textView;
		}
		selectedTab.setTextColor(getResources().getColor(R.color.white));
		selectedTab.setBackgroundColor(getResources().getColor(R.color.toolbar));
	}
}
