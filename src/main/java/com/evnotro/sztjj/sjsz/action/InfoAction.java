/*
 * Fetches a notice as JSON, caches it by id, and marks each result with "newinfo": true when fresh
 * content came from the server or false when it came from the cache. The request carries the
 * cached update time, and the reply's "content" decides whether the reply is saved or the cache is
 * read.
 */
package com.evnotro.sztjj.sjsz.action;

import android.content.Context;

import com.evnotro.sztjj.sjsz.constant.Type;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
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
import org.json.JSONObject;

/**
 * 通知信息动作处理类
 * 
 */
public class InfoAction {

	private Context mContext = null;

	public InfoAction(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取通知信息json
	 * 
	 * @param infoId
	 * @return
	 * @throws Exception
	 */
	public JSONObject loadInfoJson(String infoId) throws Exception {

		JSONObject jsonResult = new JSONObject();

		ExecutorService executorService = Executors.newFixedThreadPool(1);
		Future future = null;

		try {
			if (NetWorkUtil.netIsOpen(mContext)) {
				HttpClientManager manager = HttpClientManager.getInstance();

				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("no", infoId));
				pairs.add(new BasicNameValuePair("updateTime", DBUtil
						.getDataUpdateTime(mContext, infoId, Type.INFO
								.getType())));

				manager.setPairs(pairs);
				manager.setUrl(Resources.infoURL());
				manager.setContext(mContext);
				manager.setExtraPairs(true);

				future = executorService.submit(manager);

				if (StringUtil.isNotNull(future.get().toString())) {
					jsonResult = new JSONObject(future.get().toString());
					// getString throws when "content" is missing; the catch swallows that
					// exception and the finally block loads the cache.
					if (StringUtil.isNotNull(jsonResult.getString("content"))) {
						jsonResult.put("newinfo", true);
						// The stored copy includes "newinfo": true, which is overwritten with
						// false whenever it is read back from the cache.
						DBUtil.initData(mContext, infoId, Type.INFO.getType(),
								jsonResult.toString(), jsonResult
										.getString("updateTime"));
					} else {
						jsonResult = new JSONObject(DBUtil.getDataStr(mContext,
								infoId, Type.INFO.getType()));
						jsonResult.put("newinfo", false);
					}
				}
			}
		} catch (Exception e) {
			// 失败时使用下方的本地缓存数据
		} finally {
			executorService.shutdown();

			// Covers no network, an empty reply and any failure; a parse error on the cached
			// string reaches the caller because this runs in finally.
			if (jsonResult.length() == 0) {
				jsonResult = new JSONObject(DBUtil.getDataStr(mContext, infoId,
						Type.INFO.getType()));
				jsonResult.put("newinfo", false);
			}
		}
		return jsonResult;
	}

}
