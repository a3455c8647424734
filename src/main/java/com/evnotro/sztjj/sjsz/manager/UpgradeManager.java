/*
 * Downloads the upgrade descriptor from upgrade_url and turns it into an UpgradeInfo using
 * VersionController's pull parser. The single shared instance is a Callable that gets submitted to
 * an executor, so setContext and setUpgrade_url must be called before each submission. It returns
 * null when the reply is not HTTP 200 or when any exception occurs.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.content.Context;

import com.evnotro.sztjj.sjsz.bean.UpgradeInfo;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class UpgradeManager implements Callable<UpgradeInfo> {

	public static synchronized UpgradeManager getInstance() {
		if (upgradeManager == null) {
			upgradeManager = new UpgradeManager();
		}
		return upgradeManager;
	}

	@Override
	public UpgradeInfo call() {
		UpgradeInfo upgradeInfo = null;
		HttpURLConnection urlConnection = null;
		try {
			URL upgradeUrl = new URL(getUpgrade_url());
			urlConnection = NetWorkUtil.getHttpURLConnection(context, upgradeUrl);
			// Sets a 5000 ms limit on connecting only; reading the stream has no timeout set.
			urlConnection.setConnectTimeout(5000);

			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();
				upgradeInfo = VersionController.getInstance().getUpdataInfo(is);
			}

		} catch (Exception e) {
		} finally {
			// The connection is closed on success, on failure and after an exception alike, after
			// parsing has read the stream.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return upgradeInfo;
	}

	private UpgradeManager() {
	}

	private String upgrade_url;

	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUpgrade_url() {
		return upgrade_url;
	}

	public void setUpgrade_url(String upgrade_url) {
		this.upgrade_url = upgrade_url;
	}

	private static UpgradeManager upgradeManager;

}
