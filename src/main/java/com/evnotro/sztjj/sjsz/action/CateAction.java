package com.evnotro.sztjj.sjsz.action;

import android.content.Context;

import com.evnotro.sztjj.sjsz.constant.Type;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.manager.HttpClientManager;
import com.evnotro.sztjj.sjsz.manager.OfflineImageManager;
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
import org.json.JSONObject;

/**
 * 区划动作处理类
 * 
 */
public class CateAction {

	private Context mContext = null;

	public CateAction(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取区划json
	 * 
	 * @param cateId
	 * @return
	 * @throws Exception
	 */
	public JSONArray loadCateJson(String cateId) throws Exception {

		JSONArray jsonResult = new JSONArray();

		// A one-thread pool runs the request. future.get() blocks this thread until the response
		// arrives, and the pool is shut down in finally on every path.
		ExecutorService executorService = Executors.newFixedThreadPool(1);
		Future future = null;

		try {
			if (NetWorkUtil.netIsOpen(mContext)) {
				HttpClientManager manager = HttpClientManager.getInstance();

				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("id", cateId));

				manager.setPairs(pairs);
				manager.setUrl(Resources.cateURL());
				manager.setContext(mContext);
				manager.setExtraPairs(true);

				future = executorService.submit(manager);

				// If get() returns null, toString() throws, and the catch treats that like any
				// other failure.
				if (StringUtil.isNotNull(future.get().toString())) {
					jsonResult = new JSONArray(future.get().toString());

					// The cache is only overwritten by a non-empty response, and the entry is
					// stamped with the local clock time.
					DBUtil.initData(mContext, cateId, Type.CATE.getType(),
							jsonResult.toString(),
							String.valueOf(System.currentTimeMillis()));

				}
			}
		} catch (Exception e) {
			// 失败时使用下方的本地缓存数据
		} finally {
			executorService.shutdown();

			// This covers no network, an empty response and any failure alike. A parse error on
			// the cached string, or one from offlineImage, propagates to the caller because it runs
			// in finally.
			if (jsonResult.length() == 0) {
				jsonResult = new JSONArray(DBUtil.getDataStr(mContext, cateId,
						Type.CATE.getType()));
			}

			offlineImage(jsonResult, cateId);
		}

		return jsonResult;
	}

	/**
	 * 图片离线化
	 * 
	 * @param cateJson
	 */
	private void offlineImage(JSONArray cateJson, String cateId)
			throws Exception {
		// Ids containing "zb_" are skipped. Every element needs "id" and "updateTime", or
		// getString throws.
		if (!cateId.contains("zb_")) {
			JSONArray result = new JSONArray();
			for (int i = 0; i < cateJson.length(); i++) {
				JSONObject el = cateJson.getJSONObject(i);
				JSONObject json = new JSONObject();
				json.put("id", el.getString("id"));
				json.put("updateTime", el.getString("updateTime"));
				result.put(json);
			}
			OfflineImageManager.getInstance()
					.offlineImage(mContext, result);
		}

	}
}
