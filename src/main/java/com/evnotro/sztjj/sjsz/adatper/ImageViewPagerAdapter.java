/*
 * Pages through a fixed array of image views, one page per view. Each view is added to the
 * ViewPager when the pager asks for its page and removed when that page is dropped. Tapping any
 * page opens NewsImgActivity with the whole JSON array as a string and the index of the tapped
 * page.
 */
package com.evnotro.sztjj.sjsz.adatper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evnotro.sztjj.sjsz.activity.NewsImgActivity;

import org.json.JSONArray;

public class ImageViewPagerAdapter extends PagerAdapter {

	// 界面列表
	private ImageView[] imageViews;
	
	private JSONArray array;
	
	private Activity activity;

	public ImageViewPagerAdapter(Activity activity, ImageView[] views,JSONArray array) {
		this.imageViews = views;
		this.array = array;
		this.activity = activity;
	}

	// 获得当前界面数
	@Override
	public int getCount() {
		return imageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity test is enough because instantiateItem returns the page view itself as the
		// page's key.
		return view == (object);
	}

	// 断开当前位置的view的链接
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(imageViews[position % imageViews.length]);
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// getCount is imageViews.length, so position is always below the length. The modulo leaves
		// it unchanged.
		imageViews[position].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// array.toString gives the JSON text, which is sent under the key array; index is
				// the position captured when this page was set up.
				Intent intent = new Intent(activity, NewsImgActivity.class);
				intent.putExtra("array", array.toString());
				intent.putExtra("index", position);
				activity.startActivity(intent);
			}
		});
		((ViewPager) container).addView(imageViews[position % imageViews.length], 0);
		return imageViews[position % imageViews.length];
	}
}
