/*
 * Runs a search off the UI thread with an AsyncTask. onPreExecute shows a progress dialog,
 * doInBackground passes the three search strings to DzqkSearchAction.sendDzqkSearchMessage, and
 * onPostExecute closes the dialog and hands the result to the listener as a JSONArray. The
 * listener must be set before execute. DzqkSearchTask is a non-static inner class, so it needs an
 * outer DzqkSearchManager instance.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.DzqkSearchAction;
import com.evnotro.sztjj.sjsz.listener.DzqkSearchDataListener;

import org.json.JSONArray;

public class DzqkSearchManager {
	
	//进度条的设置
	public class DzqkSearchTask extends AsyncTask<Object, Object, Object>{
		private ProgressDialog mProgDialog = null;

		private Context context = null;

		private String searchType = "";

		private String searchNd = "";
		
		private String searchSq = "";

		private DzqkSearchDataListener dzqkSearchDataListener;

		public DzqkSearchTask(Context context, String searchType, String searchNd, String searchSq) {
			this.context = context;
			this.searchType = searchType;
			this.searchNd = searchNd;
			this.searchSq = searchSq;
		}
		
		public void setDzqkSearchDataListener(final DzqkSearchDataListener dzqkSearchDataListener) {
			this.dzqkSearchDataListener = dzqkSearchDataListener;
		}
		
		protected Object doInBackground(Object... params) {
			DzqkSearchAction dzqkSearchAction = new DzqkSearchAction(context);
			return dzqkSearchAction.sendDzqkSearchMessage(searchType, searchNd, searchSq);
		}
		
		//完成请求之后调用
		protected void onPostExecute(Object result) {
			if (mProgDialog != null) {
				mProgDialog.dismiss();
			}
			// A null result is passed on as null; any result that is not a JSONArray throws
			// ClassCastException here.
			dzqkSearchDataListener.dzqkSearchListener((JSONArray) result);
		}
		
		//开始请求之前调用
		protected void onPreExecute() {
			mProgDialog = new ProgressDialog(context);
			mProgDialog.setMessage(context
					.getString(R.string.waiting));
			// Not cancelable, so the back key cannot close the dialog while the request runs.
			mProgDialog.setCancelable(false);
			mProgDialog.show();
		}
	}
}
