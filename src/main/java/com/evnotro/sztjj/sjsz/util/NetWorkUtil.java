/*
 * Checks whether the device reports an active, available network, switches mobile data on or off
 * by reflection, and keeps an integer network status in shared preferences. It also sends HTTP GET
 * and form POST requests and returns the response body as text. netIsWork only reads the value
 * that setNetWork stored, so it stays false until setNetWork records the matching status.
 * getHttpClient and getHttpURLConnection call netIsOpen, so a missing network both shows a toast
 * and switches them to a client or connection routed through the fixed proxy. httpGet and httpPost
 * return null when the request fails or the status is not 200.
 */
package com.evnotro.sztjj.sjsz.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.constant.Status;
import com.evnotro.sztjj.sjsz.manager.TestWorkController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

// 判断网络类
public class NetWorkUtil {
	/**
	 * Preference key for the status integer in the SP_NETWORK_INFO file, used by both setNetWork
	 * and getNetWorkStatus.
	 */
	private static String NETWORK_STATUS = "NETWORK_STATUS";

	// 检查网络网络开关
	public static boolean netIsOpen(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so both the null case and
		// an unavailable network show the toast and return false.
		if (ni != null && ni.isAvailable()) {
			return true;
		} else {
			ToastManager.getInstance().showToast(context, "请开启您的网络设置",
					Toast.LENGTH_SHORT);
			return false;
		}
	}

	// 检查网络网络是否可用
	public static boolean netIsWork(Context context) {
		// getNetWorkStatus returns 0 when nothing was stored, so the result depends only on the
		// last value passed to setNetWork.
		if (getNetWorkStatus(context) == Status.Normal.getStatus()) {
			return true;
		}

		return false;
	}

	// 打开手机网络
	public static boolean openNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when the reflective call completes without an exception, and false
		// whenever the method cannot be found or invoked.
		return openGPRS(cm, "setMobileDataEnabled", true);
	}

	// 关闭手机网络
	public static boolean closeNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return openGPRS(cm, "setMobileDataEnabled", false);
	}

	public static boolean openGPRS(ConnectivityManager cm, String methodName,
			boolean flag) {
		Class<? extends ConnectivityManager> conMgrClass = cm.getClass();
		Class<?>[] paramTypes = new Class<?>[1];
		paramTypes[0] = boolean.class;

		Method setMobileDataEnabledMethod;
		try {
			// getMethod finds only public methods, inherited ones included, and looks them up on
			// the runtime class of cm. A missing method throws NoSuchMethodException, which the
			// catch turns into false.
			setMobileDataEnabledMethod = conMgrClass.getMethod(methodName, paramTypes);
			setMobileDataEnabledMethod.invoke(cm, flag);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 测试联网
	public static void testNetWork(Context context) {
		// Each call creates a new single-thread pool, and the finally block shuts it down whether
		// the task succeeds or fails.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		@SuppressWarnings("rawtypes")
		Future future;
		String result = "";
		try {
			TestWorkController tw = TestWorkController.getInstance();
			// The controller is a shared singleton, so the URL and context must be set before
			// submit. Two overlapping calls can overwrite each other's settings.
			tw.setUrl(Resources.testNetWorkURL());
			tw.setContext(context);
			future = executor.submit(tw);
			// future.get blocks the calling thread until the task finishes. A task failure arrives
			// as ExecutionException, and the empty catch absorbs it together with any exception
			// from toString.
			result = future.get().toString();
			StringUtil.isNotNull(result);
		} catch (Exception e) {

		} finally {
			executor.shutdown();
		}
	}

	// 设置系统网络状态
	public static void setNetWork(Context context, int value) {
		SharedPreferences mySharedPreferences = context
				.getSharedPreferences(Resources.SP_NETWORK_INFO,
						Activity.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putInt(NETWORK_STATUS, value);
		// commit writes synchronously, so a getNetWorkStatus call made right after it reads the
		// new value.
		editor.commit();
	}

	// 获取系统网络状态
	public static int getNetWorkStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Resources.SP_NETWORK_INFO, Context.MODE_PRIVATE);
		// Defaults to 0 when setNetWork has never run.
		return sp.getInt(NETWORK_STATUS, 0);

	}

	// 得到客户端
	public static HttpClient getHttpClient(Context context) {
		HttpClient client = null;
		// When no usable network is reported, the proxy-routed client is used.
		if (!netIsOpen(context)) {
			client = getProxyHttpClient();
		} else {
			client = new DefaultHttpClient();
		}
		return client;
	}

	/**
	 * 获取WAP/WIFI端的客户端
	 */
	private static HttpClient getProxyHttpClient() {
		HttpClient client = null;
		HttpHost proxy = null;
		proxy = new HttpHost(Resources.PROXY_IP, Resources.PROXY_PORT);

		// 保存HTTP参数
		BasicHttpParams params = new BasicHttpParams();
		// Turns off stale-connection checking and makes the fixed proxy the default route for
		// every request from this client.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		client = new DefaultHttpClient(params);
		return client;
	}

	/**
	 * 返回HttpURLConnection 实例
	 */
	public static HttpURLConnection getHttpURLConnection(Context context, URL url) {
		HttpURLConnection conn = null;
		try {
			// openConnection does not connect, so the direct connection can be replaced by a proxy
			// connection at no cost. If an exception occurs, the method returns null or the direct
			// connection.
			conn = (HttpURLConnection) url.openConnection();
			if (!netIsOpen(context)) {
				conn = getProxyHttpURLConnection(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * 获取WAP/WIFI端的HttpURLConnection
	 */
	private static HttpURLConnection getProxyHttpURLConnection(URL url)
			throws IOException {
		InetSocketAddress addresss = new InetSocketAddress(Resources.PROXY_IP,
				Resources.PROXY_PORT);
		Proxy proxy = new Proxy(Proxy.Type.HTTP, addresss);
		return (HttpURLConnection) url.openConnection(proxy);
	}

	public static String httpGet(Context context, String url) {
		HttpClient client = getHttpClient(context);
		// A malformed URL makes the HttpGet constructor throw outside the try block, so the
		// exception reaches the caller.
		HttpGet request = new HttpGet(url);

		String result = null;
		InputStream inputStream = null;
		try {
			HttpResponse response = client.execute(request);
			// Any status other than 200 leaves result null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				inputStream = httpEntity.getContent();
				result = inStream2String(inputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A new client is built for every call, so its connection manager is shut down here to
			// release its connections.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	public static String httpPost(Context context, String url,
			HashMap<String, String> map) {
		HttpClient client = getHttpClient(context);
		HttpPost request = new HttpPost(url);

		String result = null;
		InputStream inputStream = null;
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// A null map throws here, inside the try, so the method returns null.
			pairs.add(new BasicNameValuePair("mobids", map.get("mobids")));
			// "areas" is sent only when type is "2".
			if("2".equals(map.get("type"))){
				pairs.add(new BasicNameValuePair("areas", map.get("areas")));
			}
			pairs.add(new BasicNameValuePair("type", map.get("type")));
			// f_user_id always comes from the app's string resources, not from the map.
			pairs.add(new BasicNameValuePair("f_user_id", context.getResources().getString(R.string.f_user_id)));
			// Form-encodes the pairs in UTF-8. For example, with mobids=a and type=2, the body
			// begins "mobids=a&areas=…&type=2".
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs,
					HTTP.UTF_8);
			request.setEntity(entity);
			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				inputStream = httpEntity.getContent();
				result = inStream2String(inputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	private static String inStream2String(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = -1;
		// Copies in chunks of up to 1024 bytes until end of stream.
		while ((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		byte[] result = baos.toByteArray();
		// Decodes the bytes with the platform default charset.
		return new String(result);
	}

}
