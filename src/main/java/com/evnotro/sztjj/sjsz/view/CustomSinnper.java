package com.evnotro.sztjj.sjsz.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Spinner-like TextView: it shows the chosen item and, on a click, opens a pick list of the
 * adapter's items. A pick shows the item's text and then reports it to the listener, whose
 * parent.getItemAtPosition(position) returns the item. While disabled it does not open.
 */
public class CustomSinnper extends TextView {
	private ListAdapter mAdapter;
	private String mPrompt;
	private OnItemSeletedListener mListener;

	public CustomSinnper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public interface OnItemSeletedListener {
		void onItemSeleted(AdapterView<?> parent, View view, int position, long id);
	}

	public void setOnItemSeletedListener(OnItemSeletedListener listener) {
		mListener = listener;
	}

	/** Sets the items and shows item 0; prompt is the pick list's title ("" for none). */
	public void setAdapter(ListAdapter adapter, String prompt) {
		mAdapter = adapter;
		mPrompt = prompt;
		if (adapter != null && adapter.getCount() > 0) {
			setText(String.valueOf(adapter.getItem(0)));
		}
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (!isEnabled() || mAdapter == null) {
			return handled;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		if (mPrompt != null && mPrompt.length() > 0) {
			builder.setTitle(mPrompt);
		}
		final AlertDialog[] dialog = new AlertDialog[1];
		builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				ListView list = dialog[0].getListView();
				setText(String.valueOf(mAdapter.getItem(which)));
				if (mListener != null) {
					View row = list.getChildAt(which - list.getFirstVisiblePosition());
					mListener.onItemSeleted(list, row, which, mAdapter.getItemId(which));
				}
			}
		});
		dialog[0] = builder.create();
		dialog[0].show();
		return true;
	}
}
