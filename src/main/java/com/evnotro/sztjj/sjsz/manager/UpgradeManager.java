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
		UpgradeInfo ui = null;
		HttpURLConnection urlConnection = null;
		try {
			String url = getUpgrade_url();
			URL conn = new URL(url);
			urlConnection = NetWorkUtil.getHttpURLConnection(context, conn);
			urlConnection.setConnectTimeout(5000);

			if (urlConnection.getResponseCode() == 200) {
				InputStream is = urlConnection.getInputStream();
				ui = VersionController.getInstance().getUpdataInfo(is);
			}

		} catch (Exception e) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return ui;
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
