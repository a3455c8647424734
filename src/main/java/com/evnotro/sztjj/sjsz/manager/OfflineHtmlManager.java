/*
 * Downloads offline HTML for the entries the server listed, in batches of at most 50. offlineHtml
 * copies the JSON array into a list, slices it, and hands each slice to an OfflineHtmlThread.
 * html() waits for each slice to finish before the next one starts, so batches run one after
 * another rather than in parallel.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;

import com.evnotro.sztjj.sjsz.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线html管理
 * 
 */
public class OfflineHtmlManager {
	private static OfflineHtmlManager offlineHtmlManager;
	/**
	 * Upper limit on the number of entries in one batch.
	 */
	private static final int Max = 50;

	private OfflineHtmlManager() {
	}

	public synchronized static OfflineHtmlManager getInstance() {
		if (offlineHtmlManager == null) {
			offlineHtmlManager = new OfflineHtmlManager();
		}
		return offlineHtmlManager;
	}

	/**
	 * 获取离线HTML
	 * 
	 * @param context
	 * @param offlineHtml
	 * @return
	 */
	public boolean offlineHtml(Context context, JSONArray offlineHtml) {
		try {
			// 判断网络是否打开
			if (NetWorkUtil.netIsOpen(context)) {
				List<JSONObject> needDownloadTypeNoList = new ArrayList<JSONObject>();
				// 数据封装
				for (int i = 0; i < offlineHtml.length(); i++) {
					needDownloadTypeNoList.add(offlineHtml.getJSONObject(i));
				}
				// 判断长度
				if (needDownloadTypeNoList.size() < Max) {
					html(context, needDownloadTypeNoList);
				} else {
					// Example: 120 entries give fullBatches = 2, so the slices are [0,50) and
					// [50,100), then the remainder [100,120). Exactly 50 or 100 entries leave no
					// remainder batch.
					int fullBatches = needDownloadTypeNoList.size() / Max;
					for (int batch = 0; batch < fullBatches; batch++) {
						html(context, needDownloadTypeNoList.subList(batch * Max, (batch + 1) * Max));
					}
					if (needDownloadTypeNoList.size() % Max != 0) {
						html(context, needDownloadTypeNoList.subList(fullBatches * Max, needDownloadTypeNoList.size()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true whatever the batch results were and even after an exception.
		return true;
	}

	/**
	 * 请求HTTPPOST 下载HTML 并且存储至本地
	 * 
	 * @param context
	 * @param downloadHtmlEntityList
	 * @return
	 */
	private boolean html(Context context, List<JSONObject> downloadHtmlEntityList) {
		ExecutorService executorService = Executors.newFixedThreadPool(10);
		boolean isOk = false;
		try {
			OfflineHtmlThread htmlThread = new OfflineHtmlThread(context, downloadHtmlEntityList);
			// future.get() blocks until the thread's call() returns. A false result or any
			// exception yields false here, and the pool is shut down after each batch.
			Future<Boolean> future = executorService.submit(htmlThread);
			isOk = future.get();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			executorService.shutdown();
		}
		return isOk;
	}
}
