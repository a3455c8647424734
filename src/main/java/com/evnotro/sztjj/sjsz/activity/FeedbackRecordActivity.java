/*
 * Lists past feedback entries returned by FeedbackRecordManager.feedbackRecord, each as its
 * content plus a formatted update time. onCreate sets the layout, creates the adapter, binds it
 * and wires the buttons in initListView, then fills it in initListItem; the adapter must exist
 * before it is bound. The feedback button replaces this screen with FeedbackActivity.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter3;
import com.evnotro.sztjj.sjsz.bean.ListItem3;
import com.evnotro.sztjj.sjsz.manager.FeedbackRecordManager;
import com.evnotro.sztjj.sjsz.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反馈记录界面
 */
public class FeedbackRecordActivity extends ListActivity {
	private ListView mListView = null;
	private ListItemAdapter3 mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_record);
		initAdapter();
		initListView();
		initListItem();
		BaseActivity.getInstance().addActivity(this);
	}

	private void initListItem() {
		// Clearing first keeps a repeated load from duplicating rows.
		mAdapter.clear();
		JSONArray feedback = new FeedbackRecordManager().feedbackRecord(this);
		// Any exception, such as a null array or an object without "content" or "updateTime", ends
		// the loop; rows added so far stay and the adapter is still notified.
		try {

			for (int i = 0; i < feedback.length(); i++) {
				JSONObject obj = feedback.getJSONObject(i);
				ListItem3 item = new ListItem3();
				item.setmContent(obj.getString("content"));
				// updateTime is read as a long and formatted by DateUtil.getLastUpdateTime,
				// prefixed with the label "反馈时间：".
				item.setmDateTime("反馈时间：" + DateUtil.getLastUpdateTime(obj.getLong("updateTime")));
				mAdapter.getItems().add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void initListView() {
		back_view();
		feedback_view();
		// ListActivity's getListView needs the layout set in onCreate to contain a ListView with
		// the id android.R.id.list.
		mListView = this.getListView();
		mListView.setAdapter(mAdapter);
	}

	private void initAdapter() {
		mAdapter = new ListItemAdapter3(this);
	}

	private void back_view() {
		RelativeLayout back_view = (RelativeLayout) findViewById(R.id.btn_back);
		back_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void feedback_view() {
		RelativeLayout feedbackButton = (RelativeLayout) findViewById(R.id.btn_feedback);
		feedbackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackRecordActivity.this, FeedbackActivity.class);
				startActivity(intent);
				// Finishing keeps only one of the two feedback screens on the back stack.
				finish();
			}
		});

	}

	/**
	 * Back finishes the activity; false is returned for every key, so none is reported as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
