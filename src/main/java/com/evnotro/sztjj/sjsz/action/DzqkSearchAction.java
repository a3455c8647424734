/*
 * Sends a search made of a type, an "Nd" value and an "Sq" value to the search endpoint and
 * returns the reply parsed as a JSON array. The public method only delegates to the private one.
 * That method sets up the shared HttpClientManager instance through its setters, submits it to a
 * one-thread pool and blocks on the future. No local cache is read or written, so results exist
 * only while the network is up.
 */
package com.evnotro.sztjj.sjsz.action;

import android.content.Context;

import com.evnotro.sztjj.sjsz.manager.HttpClientManager;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 查询动作处理类
 * 
 */
public class DzqkSearchAction {

	private Context mContext = null;

	public DzqkSearchAction(Context context) {
		this.mContext = context;
	}

	/**
	 * 发送查询请求
	 * 
	 * @param searchType
	 * @param searchNd
	 * @param searchSq
	 * @return 查询到的json数据
	 */
	public JSONArray sendDzqkSearchMessage(String searchType, String searchNd,
			String searchSq) {

		return searchDzqk(searchType, searchNd, searchSq);
	}

	/**
	 * 查询
	 * 
	 * @param searchType
	 * @param searchNd
	 * @param searchSq
	 * @return 查询到的json数据
	 */
	private JSONArray searchDzqk(String searchType, String searchNd,
			String searchSq) {

		// Starts empty and is returned unchanged when the network is off, the reply string is
		// empty, or any step throws, so callers get the same empty array for "no results" and for
		// a failure.
		JSONArray jsonResult = new JSONArray();

		ExecutorService executorService = Executors.newFixedThreadPool(1);
		Future future = null;

		try {
			if (NetWorkUtil.netIsOpen(mContext)) {
				HttpClientManager manager = HttpClientManager.getInstance();

				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("searchType", searchType));
				pairs.add(new BasicNameValuePair("searchNd", searchNd));
				pairs.add(new BasicNameValuePair("searchSq", searchSq));

				manager.setPairs(pairs);
				manager.setUrl(Resources.searchDzqkURL());
				manager.setContext(mContext);
				manager.setExtraPairs(true);

				future = executorService.submit(manager);

				if (StringUtil.isNotNull(future.get().toString())) {
					jsonResult = new JSONArray(future.get().toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call creates its own one-thread pool and shuts it down here on every path.
			executorService.shutdown();
		}
		return jsonResult;
	}
}
