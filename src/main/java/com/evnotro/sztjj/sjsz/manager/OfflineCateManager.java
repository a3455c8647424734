/*
 * Loads catalogue data for each entry the server marked as needing an offline update. offlineCate
 * reads each object's "id" and loads that category through CateAction, one after another on the
 * calling thread.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;

import com.evnotro.sztjj.sjsz.action.CateAction;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * 离线目录管理
 * 
 */
public class OfflineCateManager {
	private static OfflineCateManager offlineCateManager;

	private OfflineCateManager() {
	}

	public synchronized static OfflineCateManager getInstance() {
		if (offlineCateManager == null) {
			offlineCateManager = new OfflineCateManager();
		}
		return offlineCateManager;
	}

	/**
	 * 获取离线目录
	 * 
	 * @param context
	 * @param offlineCate
	 * @return
	 */
	public boolean offlineCate(Context context, JSONArray offlineCate) {
		try {
			// 判断网络是否打开
			if (NetWorkUtil.netIsOpen(context)) {
				// A bad element or a missing "id" throws and ends the loop, so the remaining
				// entries are skipped.
				for (int i = 0; i < offlineCate.length(); i++) {
					String cateId = offlineCate.getJSONObject(i).getString("id");
					loadCate(context, cateId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true in every case, so a caller that combines results cannot tell whether any
		// category loaded.
		return true;
	}

	/**
	 * 加载目录数据
	 * 
	 * @param context
	 * @param cateId
	 * @return
	 */
	private boolean loadCate(Context context, String cateId) {
		ExecutorService executorService = Executors.newFixedThreadPool(10);
		boolean isOk = false;
		try {
			// Success means the loaded JSON has non-zero length; any exception leaves it false.
			isOk = new CateAction(context).loadCateJson(cateId).length() != 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			executorService.shutdown();
		}
		return isOk;
	}
}
