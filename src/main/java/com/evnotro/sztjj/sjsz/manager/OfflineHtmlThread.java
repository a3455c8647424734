/*
 * Runs as a Callable over a list of JSON entries. For each entry's "no" it posts to the GUID
 * endpoint and saves the returned html together with its updateTime. It uses the shared
 * HttpClientManager only to add the device and user fields to the request, then sends the POST
 * itself with its own client.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;

import com.evnotro.sztjj.sjsz.constant.Type;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 线程多线程下载HTML
 * 
 * Downloads the HTML for each "no" in the list in turn and stores it in the local database
 * under Type.GUID.
 */
public class OfflineHtmlThread implements Callable<Boolean> {
	private Context context;
	private List<JSONObject> objectList;

	public OfflineHtmlThread(Context context, List<JSONObject> objectList) {
		this.context = context;
		this.objectList = objectList;
	}

	/**
	 * 请求HTTPPOST 下载HTML 并且存储至本地
	 * 
	 * @return
	 */
	@Override
	public Boolean call() {
		boolean isOk = false;
		try {
			// An entry without "no" throws out of the loop, so later entries are skipped and
			// call() returns false. Failures inside loadHtml are caught there and do not change
			// the result.
			for (JSONObject jsonObject : objectList) {
				String guid = jsonObject.getString("no");
				loadHtml(context, guid);
			}
			isOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * 加载HTML数据并保存至本地
	 * 
	 * @param context
	 * @param no
	 */
	private void loadHtml(Context context, String no) {
		HttpClient httpClient = NetWorkUtil.getHttpClient(context);
		try {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("no", no));
			// updateTime "0" is sent for every entry.
			nameValuePairs.add(new BasicNameValuePair("updateTime", "0"));
			HttpClientManager httpClientManager = HttpClientManager.getInstance();
			httpClientManager.setContext(context);
			// setPairs points the shared manager at this local list, so setExtraPairs() appends
			// the extra fields into it. Whether the extras are added depends on the manager's flag
			// as last set by any caller. This also replaces the manager's pairs and context for
			// every other user of it.
			httpClientManager.setPairs(nameValuePairs);
			httpClientManager.setExtraPairs();
			// The URL comes from Resources.guidURL(), and the connection timeout is 5000 ms, as in
			// HttpClientManager.
			HttpPost httpPost = new HttpPost(new URI(Resources.guidURL()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// A non-200 response, an empty entity, or JSON without "html" or "updateTime" stores
			// nothing for this no.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					String result = EntityUtils.toString(entity, "UTF-8");
					// 数据解析
					JSONObject jsonObjects = new JSONObject(result);
					// 获取内容
					String html = jsonObjects.getString("html");
					// 保存GUID
					DBUtil.initData(context, no, Type.GUID.getType(), html, jsonObjects.getString("updateTime"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<JSONObject> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<JSONObject> objectList) {
		this.objectList = objectList;
	}
}
