/*
 * Decides whether a remote file changed by comparing its HTTP Last-Modified value with the one
 * saved in SP_CACHE_HTML under the file URL. When they differ, isSame saves the new value, so a
 * second check after one change reports the file as unchanged. call returns true when offline, on
 * a non-200 response, or on any error, and setCache turns the result into a WebView cache mode.
 * The SharedPreferences file is the same one DataCacheController uses. file_url and context must
 * be set before call runs.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * 缓存控制
 */
public class FileCacheController implements Callable<Boolean> {

	private String file_url;
	private Context context;

	@Override
	public Boolean call() {
		
		HttpURLConnection connection = null;
		boolean unchanged = true;
		try {
			// 无网络，使用缓存内容
			if (NetWorkUtil.netIsOpen(context)) {
			    URL url = new URL(getFile_url());
			    connection = NetWorkUtil.getHttpURLConnection(context, url);
		        // Only the connect timeout is set, at 5000 ms; no read timeout is set here.
		        connection.setConnectTimeout(5000);
		        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		    		// getLastModified returns 0 when the header is absent. With a stored 0 and no
		    		// header the result is true; with a stored 0 and a header of 1700, 1700 is
		    		// saved and the result is false.
		    		unchanged = isSame(getContext(), getFile_url(), connection.getLastModified());				
		            
		        }
		        connection.disconnect();
			}
		} catch (Exception e) {
			// 连接失败时视为未更新
		} finally {
	        if (connection != null) {
	              connection.disconnect();
	        }
		}
		return unchanged;
	}

	/**
	 * 设定Cache
	 */
	public WebView setCache(WebView view, boolean unchanged) {
		WebSettings settings = view.getSettings();
		
		// 内容未更新时使用缓存，否则不使用缓存重新从网络上获取
		if (unchanged) {
		    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);			
		} else {
		    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		return view;
	}
	
	/**
	 * 更新文件时间更新，如果与原有的不相同，则刷新原有的最终更新时间
	 */
	private boolean isSame(Context context, String file_url, Long lastModified)
	{
		// 上一次保存的最终更新时间
		Long storedLastModified = getLastModified(context, file_url);
        // Compares the primitive values, because == on two Long objects would compare references.
        if (storedLastModified.longValue() == lastModified.longValue()) {
        	return true;
        } else {
        	// 刷新到文件最新的更新时间
        	setLastModified(context, file_url, lastModified);
        	return false;
        }			
	}
	
	/**
	 * 取得文件最后更新时间
	 */
	private Long getLastModified(Context context, String file_url)
	{
		SharedPreferences sp = context.getSharedPreferences(Resources.SP_CACHE_HTML, Context.MODE_PRIVATE);
		return sp.getLong(file_url, 0);		
	}

	/**
	 * 设定文件最后更新时间
	 */
	private void setLastModified(Context context, String file_url, Long lastModified)
	{
		SharedPreferences sp = context.getSharedPreferences(Resources.SP_CACHE_HTML, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(file_url, lastModified);
		editor.commit();
	}	
	
	
	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}	
}
