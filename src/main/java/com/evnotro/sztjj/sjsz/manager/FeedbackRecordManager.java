package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;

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
 * 取得反馈记录
 * 
 */
public class FeedbackRecordManager {
	
	/**
	 * Submits the shared HttpClientManager with an empty parameter list to feedbackRecordURL on a
	 * one-thread pool, then blocks for the reply and parses it as a JSON array. An empty array is
	 * returned when offline, when the reply is empty, or on any exception.
	 */
	public JSONArray feedbackRecord(Context context) {
		JSONArray jsonArray = new JSONArray();
		
		ExecutorService pool = Executors.newFixedThreadPool(1);
		try {
			// 无网络时返回空的记录
			if (NetWorkUtil.netIsOpen(context)) {
			    // 取得连接管理对象
				HttpClientManager manager = HttpClientManager.getInstance();
			    // 无请求参数
				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			    manager.setPairs(pairs);
			    // 访问的URL
			    manager.setUrl(Resources.feedbackRecordURL());
			    manager.setContext(context);
			    // 是否拥有附属交易信息
			    manager.setExtraPairs(true);
			    
			    Future future = pool.submit(manager);			
					

			    // get() is called twice and returns the same value both times. A null result
			    // throws, which is caught, and the empty array is returned.
			    if (StringUtil.isNotNull(future.get().toString())) {
			    	jsonArray = new JSONArray(future.get().toString());
			    }			    
			}
			
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			pool.shutdown();
		}
		return jsonArray;
		
	}

}
