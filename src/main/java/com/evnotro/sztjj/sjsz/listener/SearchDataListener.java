/*
 * Callback that passes a JSONArray of search results to its listener.
 */
package com.evnotro.sztjj.sjsz.listener;

import org.json.JSONArray;

public interface SearchDataListener {
	public void searchListener(JSONArray jsonArray);
}
