/*
 * Callback that hands a JSONArray of search results to its listener.
 */
package com.evnotro.sztjj.sjsz.listener;

import org.json.JSONArray;

public interface DzqkSearchDataListener {
	public void dzqkSearchListener(JSONArray jsonArray);
}
