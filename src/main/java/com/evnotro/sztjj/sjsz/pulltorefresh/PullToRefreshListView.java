package com.evnotro.sztjj.sjsz.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The inner ListView carries one header row at position 0, the loading
 * row shown during a refresh from the top, so item positions seen by an OnItemClickListener are
 * one more than the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private View mLoadingRow;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		FrameLayout row = new FrameLayout(context);
		mLoadingRow = createLoadingLayout(context);
		mLoadingRow.setVisibility(View.GONE);
		row.addView(mLoadingRow);
		listView.addHeaderView(row, null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getChildCount();
		if (count == 0) {
			return true;
		}
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	protected void onRefreshingFromStart() {
		setLoading(mLoadingRow, true);
		mLoadingRow.setVisibility(View.VISIBLE);
		getRefreshableView().setSelection(0);
	}

	@Override
	protected void onReset() {
		setLoading(mLoadingRow, false);
		mLoadingRow.setVisibility(View.GONE);
	}
}
