/*
 * Runs one full offline sync. offline() gathers the no and updateTime of every stored row for the
 * GUID, IMGE and CATE types. It posts them as three JSON-string fields through the shared
 * HttpClientManager and reads back three arrays naming what must be refreshed. It then refreshes
 * categories, HTML and images in that order on the calling thread, and sends message 1 to the
 * handler when all three report success.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;
import android.os.Handler;

import com.evnotro.sztjj.sjsz.constant.Type;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Data;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线管理
 * 
 * Syncs offline data. It sends the no/updateTime of everything stored locally, then fetches
 * what the server lists as needing an update.
 */
public class OfflineManager {

	private static OfflineManager offlineManager;

	private OfflineManager() {
	}

	public static synchronized OfflineManager getInstance() {
		if (offlineManager == null) {
			offlineManager = new OfflineManager();
		}
		return offlineManager;
	}

	/**
	 * 获取离线数据
	 * 
	 * @param context
	 * @param handler
	 */
	public void offline(Context context, Handler handler) {
		// A single thread, used only to run the POST; it is shut down in finally whatever happens.
		ExecutorService executorService = Executors.newFixedThreadPool(1);
		try {
			// 判断网络是否打开
			if (NetWorkUtil.netIsOpen(context)) {
				HttpClientManager httpClientManager = HttpClientManager.getInstance();
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// HTML离线字符串
				JSONArray jsonOfflineHtml = getDataJSONArray(context, Type.GUID);
				nameValuePairs.add(new BasicNameValuePair("offline_html", jsonOfflineHtml.toString()));
				// 图片离线字符串
				JSONArray jsonOfflineImage = getDataJSONArray(context, Type.IMGE);
				nameValuePairs.add(new BasicNameValuePair("offline_image", jsonOfflineImage.toString()));
				// 目录离线字符串
				JSONArray jsonOfflineCate = getDataJSONArray(context, Type.CATE);
				nameValuePairs.add(new BasicNameValuePair("offline_cate", jsonOfflineCate.toString()));

				// All four settings are written onto the shared manager just before submit,
				// because it keeps them between uses; the extra fields are forced on here.
				httpClientManager.setExtraPairs(true);
				httpClientManager.setUrl(Resources.offlineURL());
				httpClientManager.setContext(context);
				httpClientManager.setPairs(nameValuePairs);
				Future<Object> future = executorService.submit(httpClientManager);
				// future.get() blocks until the POST finishes, and the second get() returns the
				// same stored result. This check is meant to skip the empty string that call()
				// returns on failure.
				if (StringUtil.isNotNull(future.get().toString())) {
					JSONObject jsonObject = new JSONObject(future.get().toString());
					// 判断离线总数
					JSONArray offlineHtml = jsonObject.getJSONArray("offline_html");
					JSONArray offlineImage = jsonObject.getJSONArray("offline_image");
					JSONArray offlineCate = jsonObject.getJSONArray("offline_cate");
					// 获取离线目录
					boolean isOkCate = true;
					if (offlineCate.length() != 0) {
						isOkCate = OfflineCateManager.getInstance().offlineCate(context, offlineCate);
					}
					// 获取离线HTML
					boolean isOkHtml = true;
					if (offlineHtml.length() != 0) {
						isOkHtml = OfflineHtmlManager.getInstance().offlineHtml(context, offlineHtml);
					}
					// 获取离线图片
					boolean isOkImage = true;
					if (offlineImage.length() != 0) {
						isOkImage = OfflineImageManager.getInstance().offlineImage(context, offlineImage);
					}
					// OfflineCateManager and OfflineHtmlManager return true in every case, so this
					// test in effect depends on the image result.
					if (isOkCate && isOkHtml && isOkImage) {
						handler.sendEmptyMessage(1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			executorService.shutdown();
		}
	}

	/**
	 * Builds [{"no":..., "updateTime":...}, ...] from the stored rows of one type; with no rows it
	 * returns [].
	 */
	private JSONArray getDataJSONArray(Context context, Type type) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		List<Data> dataList = DBUtil.getDataList(context, type.getType());
		for (Data data : dataList) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("no", data.getNo());
			jsonObject.put("updateTime", data.getUpdateTime());
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

}
