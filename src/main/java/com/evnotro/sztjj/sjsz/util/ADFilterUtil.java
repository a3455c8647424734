package com.evnotro.sztjj.sjsz.util;

import android.content.Context;
import android.net.Uri;

/**
 * Tells ad requests apart in a WebView. Called on the WebView's request thread.
 */
public class ADFilterUtil {

	/**
	 * Host fragments of ad servers.
	 */
	private static final String[] AD_HOSTS = { "doubleclick.net", "googlesyndication.com",
			"googleadservices.com", "cpro.baidu.com", "pos.baidu.com", "union.baidu.com" };

	/**
	 * True when the url's host contains one of the ad host fragments.
	 */
	public static boolean hasAd(Context context, String url) {
		String host = Uri.parse(url).getHost();
		if (host == null)
			return false;
		host = host.toLowerCase();
		for (String adHost : AD_HOSTS) {
			if (host.contains(adHost))
				return true;
		}
		return false;
	}
}
