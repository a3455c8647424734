/*
 * Collects feedback text and a contact string, then sends them off the UI thread. Submit trims
 * both fields, shows a toast when StringUtil.isNull reports the content empty, and otherwise
 * starts SendFeedbackTask. That task shows a modal progress dialog, calls
 * FeedbackAction.sendFeedbackMessage in the background and shows a success toast for result 0, a
 * failure toast otherwise. The record button replaces this screen with FeedbackRecordActivity.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.FeedbackAction;
import com.evnotro.sztjj.sjsz.util.StringUtil;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends Activity {
	private EditText contact_edit = null;
	private EditText content_edit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
		// 设置软键盘自动弹出
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Runs after initView, so the content field already has focus when the keyboard is
		// toggled.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		BaseActivity.getInstance().addActivity(this);
	}

	private void initView() {
		back_view();
		feedbackRecord_view();
		contact_edit = (EditText) findViewById(R.id.feedback_contact_edit);
		content_edit = (EditText) findViewById(R.id.feedback_content_edit);
		content_edit.requestFocus();
		Button submit_button = (Button) findViewById(R.id.submit_button);
		submit_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = content_edit.getText().toString().trim();
				String contact = contact_edit.getText().toString().trim();
				// Only the content is checked; the contact may be empty and is sent as is.
				if (StringUtil.isNull(content)) {
					Toast.makeText(FeedbackActivity.this, R.string.feedback_content_notnull, Toast.LENGTH_SHORT)
							.show();
				} else {
					// A new task is built per press because an AsyncTask instance can execute only
					// once; the "" argument is not read by doInBackground.
					SendFeedbackTask task = new SendFeedbackTask(FeedbackActivity.this, content, contact);
					task.execute("");
				}
			}
		});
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

	private void feedbackRecord_view() {
		RelativeLayout feedbackRecord = (RelativeLayout) findViewById(R.id.btn_feedbackRecord);
		feedbackRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this, FeedbackRecordActivity.class);
				startActivity(intent);
				// Finishing here makes the feedback and record screens replace each other instead
				// of stacking.
				finish();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Runs one send: dialog before, network call in the background, dialog dismissal and result
	 * toast after.
	 */
	@SuppressLint("ShowToast")
	private class SendFeedbackTask extends AsyncTask<Object, Object, Object> {
		private Context context = null;
		private String contact = "";
		private String content = "";
		private ProgressDialog mProgDialog = null;

		public SendFeedbackTask(Context context, String content, String contact) {
			this.context = context;
			this.content = content;
			this.contact = contact;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The returned object is cast to Integer in onPostExecute, so sendFeedbackMessage's
			// result must be an Integer.
			return new FeedbackAction(context).sendFeedbackMessage(content, contact);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mProgDialog != null) {
				mProgDialog.dismiss();
			}
			// Zero counts as success; any other value shows the failure toast.
			if ((Integer) result == 0) {
				Toast.makeText(FeedbackActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(FeedbackActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			mProgDialog = new ProgressDialog(FeedbackActivity.this);
			mProgDialog.setMessage(FeedbackActivity.this.getString(R.string.waiting));
			// The dialog cannot be dismissed by the user and is closed only in onPostExecute.
			mProgDialog.setCancelable(false);
			mProgDialog.show();
		}
	}
}
