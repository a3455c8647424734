/*
 * Gives PullToRefreshBase a ListView and the two edge tests that decide whether a pull may start;
 * setAdapter and setOnItemClickListener pass straight through to that inner list.
 */
package com.evnotro.sztjj.sjsz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The inner ListView carries one empty header row at position 0, so
 * item positions seen by an OnItemClickListener are one more than the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// The row cannot be selected and stays at position 0 even with an empty adapter, so
		// getCount() is always at least 1.
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = mRefreshableView;
		// With no child views laid out yet, a pull is allowed.
		if (list.getChildCount() == 0) {
			return true;
		}
		// Only at the top when row 0 is on screen and its top edge is not above the top padding: a
		// top of 0 with padding 0 passes, a top of -1 fails.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = mRefreshableView;
		int count = list.getChildCount();
		if (count == 0) {
			return true;
		}
		// Only at the bottom when the last row is visible and its bottom edge is within the height
		// minus the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
