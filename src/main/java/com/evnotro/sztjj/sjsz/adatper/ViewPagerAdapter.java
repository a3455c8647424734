/*
 * Serves a FragmentPagerAdapter its pages straight from the list given to the constructor. The
 * adapter holds the caller's list itself, not a copy, so the page count and page order always
 * follow that list's current contents.
 */
package com.evnotro.sztjj.sjsz.adatper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}
}
