/*
 * Runs a search off the UI thread and hands the result to a listener. SearchTask shows a progress
 * dialog before it starts and calls SearchAction with the guideline name and area in the
 * background. Afterwards it dismisses the dialog and passes the result, cast to JSONArray, to the
 * listener.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.SearchAction;
import com.evnotro.sztjj.sjsz.listener.SearchDataListener;

import org.json.JSONArray;

public class SearchManager {

	/**
	 * A non-static inner class, so creating one needs an enclosing instance, e.g. new
	 * SearchManager().new SearchTask(...).
	 */
	public class SearchTask extends AsyncTask<Object, Object, Object> {

		private Context context = null;
		private String guidelineName = "";
		private String searchArea = "";
		private ProgressDialog mProgDialog = null;
		private SearchDataListener searchDataListener ; 

		public SearchTask(final Context context, final String guidelineName, final String searchArea) {
			this.context = context;
			this.guidelineName = guidelineName;
			this.searchArea = searchArea;
		}
		
		/**
		 * Must be called before the task finishes, because onPostExecute calls the listener
		 * without a null check.
		 */
		public void setSearchDataListener(SearchDataListener searchDataListener) {
			this.searchDataListener = searchDataListener;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return new SearchAction(context).sendSearchMessage(guidelineName, searchArea);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mProgDialog != null) {
				mProgDialog.dismiss();
			}
			// The cast throws ClassCastException if the search returns anything other than a
			// JSONArray; a null result is passed on as null.
			searchDataListener.searchListener((JSONArray) result);
		}

		@Override
		protected void onPreExecute() {
			mProgDialog = new ProgressDialog(context);
			mProgDialog.setMessage(context.getString(R.string.waiting));
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			mProgDialog.setCancelable(false);
			mProgDialog.show();
		}

	}

}
