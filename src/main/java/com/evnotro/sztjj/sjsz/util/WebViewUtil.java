package com.evnotro.sztjj.sjsz.util;

import android.content.Context;

import com.evnotro.sztjj.sjsz.constant.Status;

import java.io.File;
import java.net.URLEncoder;

public class WebViewUtil {
	
	/**
	 * Inline CSS that fixes font sizes and link colour and caps image width at 310px; nothing in
	 * this class inserts it into a page.
	 */
	public static final String WEB_STYLE = "<style>* {font-size:16px;line-height:20px;} p {color:#333;} a {color:#3E62A6;} img {max-width:310px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;}</style>";   

	public  static String getUrl(Context context, String fileNo, String url){
		// Looks for fileNo.html in the app's private files directory. If the file is absent the
		// bundled 404 page is returned; otherwise url comes back unchanged and is not checked
		// against fileNo.
		File file = context.getFileStreamPath(Resources.getFileName(fileNo));
		if(!file.exists())
			return "file:///android_asset/404.html";
		return url;
	}
	
	public static String getUpgrade(Context context, String upgradeURL) {
		
		String url = Resources.upgradeHTML(upgradeURL);
		// An Abnormal network status switches to the proxy address form; any other status keeps
		// UPGRADE_ADDRESS.
		if(NetWorkUtil.getNetWorkStatus(context) == Status.Abnormal.getStatus()) 
			url = Resources.upgradeHTML2(upgradeURL);
		return url;
	}
	
	public static String getAssetUrl(Context context, String fileNo) {
		return "file:///android_asset/" + Resources.getFileName(fileNo);
	}
	
	public static String getInfo(Context context, String file) {
		String url = Resources.fileURL() + file;
		try {
			// The whole server URL is percent-encoded so it can be passed as the src query
			// parameter; if encoding throws, the unencoded URL is used.
			url = URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		url = "http://view.officeapps.live.com/op/view.aspx?src=" + url;
		return url;
	}
	
	public static String getCate(Context context) {
		return "file:///android_asset/indexCate.html";
	}
	
	public static String getFile(Context context) {
		return "file:///android_asset/file.html";
	}
	
	public static String getGuid(Context context) {
		return "file:///android_asset/guid.html";
	}
	
	public static String getGuidResult(Context context) {
		return "file:///android_asset/guidResult.html";
	}
	
	public static String getHelp(Context context) {
		return "file:///android_asset/help.html";
	}
	
	public static String getIndustryGuid(Context context) {
		return "file:///android_asset/industryGuid.html";
	}
	
	public static String getNews(Context context) {
		return "file:///android_asset/news.html";
	}
	
	public static String getNewsCate(Context context) {
		return "file:///android_asset/newsCate.html";
	}
	
	public static String getPadIndex() {
		return "file:///android_asset/pad_index.html";
	}
	
	public static String getPeripheryCate(Context context) {
		return "file:///android_asset/peripheryCate.html";
	}
}
