/*
 * Checks with the server, through HttpClientManager, whether the HTML content identified by no has
 * changed since the update time saved locally, and rewrites the local file when it has. Update
 * times are longs in SP_CACHE_HTML, keyed by Resources.getFileName of the content number. The
 * request sends both the item's time and the role table's time. The JSON reply supplies role data
 * for category numbers, plus updateTime, html and image. call returns true when nothing changed,
 * when there is no network, or on any error, and setCache turns that flag into a WebView cache
 * mode. no, url and context must be set before call runs.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evnotro.sztjj.sjsz.util.FileUtil;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缓存控制
 *
 */
public class DataCacheController implements Callable<Boolean> {

	private String no;
	private String url;
	private Context context;

	@Override
	public Boolean call() {
		JSONObject jsonObj = new JSONObject();
		// Starts true so that offline runs and failures keep the cached content.
		boolean unchanged = true;
		// Each call gets a new single-thread pool, which is shut down in finally.
		ExecutorService pool = Executors.newFixedThreadPool(1);
		try {
			// 无网络，使用缓存内容
			if (NetWorkUtil.netIsOpen(context)) {
			    // 取得连接管理对象
				HttpClientManager manager = HttpClientManager.getInstance();
			    // 设定交易代码
				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			    pairs.add(new BasicNameValuePair("no", no));
			    // 本地预备更新时间
			    long updateTime = getUpdateTime(context, Resources.getFileName(no));
			    // 0 is sent when no time has been saved for this file name.
			    pairs.add(new BasicNameValuePair("updateTime", "" + updateTime)); 
			    // 更新Role表
			    updateTime = getUpdateTime(context, Resources.getFileName(Resources.HTML_NO_ROLE));
			    pairs.add(new BasicNameValuePair("roleUpdateTime", "" + updateTime)); 			    
			    // The shared manager is configured through setters and then submitted as the task,
			    // so every setter must run before submit.
			    manager.setPairs(pairs);
			    // 访问的URL
			    manager.setUrl(url);
			    manager.setContext(context);
			    // 是否拥有附属交易信息
			    manager.setExtraPairs(true);
			    
			    Future future = pool.submit(manager);			
					

			    // future.get() blocks until the request finishes and returns the same result both
			    // times. A null result throws here, which the catch handles with unchanged still
			    // true.
			    if (StringUtil.isNotNull(future.get().toString())) {
			    	jsonObj = new JSONObject(future.get().toString());
			    	
			    	// 取得附属信息（ROLE表信息）
			    	if (no.startsWith(Resources.HTML_NO_CATE)) {
				    	String role = jsonObj.getString("role");
				    	if (StringUtil.isNotNull(role)) {
				    		updateTime = jsonObj.getLong("roleUpdateTime");			    		
				    		// The file is written before its time is saved, so a failure in
				    		// between leaves the old time, and the next call fetches the data
				    		// again.
				    		FileUtil.writeFile(context, Resources.getFileName(Resources.HTML_NO_ROLE), role);
				    		setUpdateTime(context, Resources.getFileName(Resources.HTML_NO_ROLE), updateTime);
				    	}			    		
			    	}
			    	
					updateTime = jsonObj.getLong("updateTime");
					// isSame returns true when the times match, so false here means new html was
					// received.
					unchanged = isSame(context, Resources.getFileName(no), updateTime);
				    if (!unchanged) {
				    	// 更新表内容（分类表，文件表）
				    	String input = jsonObj.getString("html");
				        FileUtil.writeFile(context, Resources.getFileName(no), input);
				        // 刷新到文件最新的更新时间
				        setUpdateTime(context, Resources.getFileName(no), updateTime);
				        
				        // 若为分类表，则取得图片信息，并保存之
				    	if (no.startsWith(Resources.HTML_NO_CATE)) {
					    	// Images are handled only after a change. If "image" is missing, the
					    	// html and its time are already saved, the exception is caught, and
					    	// the call returns false.
					    	input = jsonObj.getString("image");
					    	JSONArray imgArray = new JSONArray(input);
					    	OfflineImageManager.getInstance().offlineImage(context, imgArray);						
				    	}
				    	
				    }				    	
			    }
			}
			
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			pool.shutdown();
		}
		return unchanged;
	}

	/**
	 * 设定Cache
	 * @param view
	 * @param unchanged true 时内容未更新，使用缓存
	 * @return 
	 */
	public WebView setCache(WebView view, boolean unchanged) {
		WebSettings settings = view.getSettings();
		
		// 内容未更新时使用缓存，否则不使用缓存重新从网络上获取
		if (unchanged) {
		    // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, while
		    // LOAD_NO_CACHE always goes to the network.
		    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);			
		} else {
		    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		return view;
	}
	
	/**
	 * 更新文件时间是否与原有的最终更新时间相同
	 */
	private boolean isSame(Context context, String fileName, Long lastModified)
	{
		// 上一次保存的最终更新时间
		Long storedLastModified = getUpdateTime(context, fileName);
        // Compares the primitive values, because == on two Long objects would compare references.
        if (storedLastModified.longValue() == lastModified.longValue()) {
        	return true;
        } else {
        	return false;
        }			
	}
	
	/**
	 * 取得文件最后更新时间
	 */
	private Long getUpdateTime(Context context, String fileName)
	{
		SharedPreferences sp = context.getSharedPreferences(Resources.SP_CACHE_HTML, Context.MODE_PRIVATE);
		// Returns 0 when no time is stored for the name.
		return sp.getLong(fileName, 0);		
	}

	/**
	 * 设定文件最后更新时间
	 */
	public void setUpdateTime(Context context, String fileName, Long lastModified)
	{
		SharedPreferences sp = context.getSharedPreferences(Resources.SP_CACHE_HTML, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(fileName, lastModified);
		editor.commit();
	}	
	
	/**
	 * 删除文件最后更新时间
	 */
	public void removeUpdateTime(Context context, String fileName)
	{
		// After removal, getUpdateTime returns 0, so the next check differs unless the server
		// reports 0.
		SharedPreferences sp = context.getSharedPreferences(Resources.SP_CACHE_HTML, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(fileName);
		editor.commit();
	}	
	
	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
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
}
