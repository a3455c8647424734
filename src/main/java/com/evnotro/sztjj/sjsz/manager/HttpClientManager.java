/*
 * Posts a form-encoded request to a configurable URL and returns the response body as a string. It
 * is a Callable, so callers can submit it to an executor. One shared instance holds the URL,
 * context, parameter list and extra-parameter flag, so callers set these through the setters
 * before each submit, and any two users at the same time share them. Before posting, call()
 * appends device and user fields to the current parameter list when the flag is on.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.util.MobileUtil;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.ScreenUtil;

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

/**
 * 连接httppost类
 * 
 */
public class HttpClientManager implements Callable<Object> {
	/**
	 * Lazily created shared instance; getInstance is synchronized so only one is ever built.
	 */
	private static HttpClientManager httpClientManager;
	/**
	 * Form fields for the next POST. setExtraPairs() adds to this same list, so it must be
	 * mutable. It is normally replaced through setPairs before each request, because otherwise the
	 * extra fields would pile up across calls.
	 */
	private List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
	private String url;
	private Context context;
	/**
	 * When true, which is the default, setExtraPairs() appends the device and user fields. It
	 * keeps whatever value the last caller set.
	 */
	private boolean extraPairs = true;

	private HttpClientManager() {
	}

	public synchronized static HttpClientManager getInstance() {
		if (httpClientManager == null) {
			httpClientManager = new HttpClientManager();
		}
		return httpClientManager;
	}

	@Override
	public Object call() {
		// The empty string is the result on every failure path: no network, a non-200 status, a
		// missing entity, or any exception.
		Object returnObject = "";
		HttpClient httpClient = NetWorkUtil.getHttpClient(context);
		try {
			if (NetWorkUtil.netIsOpen(getContext())) {
				HttpPost httpPost = new HttpPost(new URI(getUrl()));
				// Appends the extra fields into the list that getPairs returns, which is the
				// caller's own list after setPairs.
				setExtraPairs();
				httpPost.setEntity(new UrlEncodedFormEntity(getPairs(), "UTF-8"));
				// Connection timeout of 5000 ms, set on the client's params before the request
				// executes.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only HTTP 200 yields a body; every other status falls through to the empty
				// string.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						returnObject = EntityUtils.toString(entity, "UTF-8");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnObject = "";
		}
		return returnObject;
	}

	public List<BasicNameValuePair> getPairs() {
		return pairs;
	}

	public void setPairs(List<BasicNameValuePair> pairs) {
		this.pairs = pairs;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isExtraPairs() {
		return extraPairs;
	}

	/**
	 * Only toggles the flag. The no-argument setExtraPairs() is the method that does the
	 * appending.
	 */
	public void setExtraPairs(boolean extraPairs) {
		this.extraPairs = extraPairs;
	}

	/**
	 * 设置附加信息
	 * 
	 * @return
	 */
	public List<BasicNameValuePair> setExtraPairs() {
		// Appends 16 fields, taken from the screen, mobile, binding and version helpers plus one
		// string resource, and returns the same list it grew. When the flag is false the list
		// comes back unchanged.
		if (extraPairs) {
			pairs.add(new BasicNameValuePair("screenWidth", ScreenUtil.screenWidth(context)));
			pairs.add(new BasicNameValuePair("screenHeight", ScreenUtil.screenHeight(context)));
			pairs.add(new BasicNameValuePair("screenDpi", ScreenUtil.screenDpi(context)));
			pairs.add(new BasicNameValuePair("sdk", ScreenUtil.getSDK()));
			pairs.add(new BasicNameValuePair("isPad", String.valueOf(ScreenUtil.isPad(context))));
			pairs.add(new BasicNameValuePair("osType", "android"));
			pairs.add(new BasicNameValuePair("deviceInfo", MobileUtil.getIMEI(context)));
			pairs.add(new BasicNameValuePair("pad", BindingManager.getPad(context)));
			pairs.add(new BasicNameValuePair("version", VersionController.getInstance().getVersionName(context)));
			pairs.add(new BasicNameValuePair("userId", BindingManager.getUserId(context, false)));
			pairs.add(new BasicNameValuePair("userName", BindingManager.getUserName(context, false)));
			pairs.add(new BasicNameValuePair("loginName", BindingManager.getLoginName(context, false)));
			pairs.add(new BasicNameValuePair("roleId", BindingManager.getRoleId(context, false)));
			pairs.add(new BasicNameValuePair("roleName", BindingManager.getRoleName(context, false)));
			pairs.add(new BasicNameValuePair("publicKey", BindingManager.getPublicKey(context)));
			pairs.add(new BasicNameValuePair("f_user_id", context.getResources().getString(R.string.f_user_id)));
		}
		return pairs;
	}
}
