/*
 * Checks the server for a newer app version, asks the user, then downloads and installs the APK.
 * loadUpgrade and loadLastVersionName set up the shared UpgradeManager, run it on a one-thread
 * executor and block until it returns. getUpdataInfo stores the most recently parsed descriptor in
 * mInfo. If the user confirms in upgrade(), downLoadApk fetches the file on a background thread
 * and passes it to installApk. Because this is a singleton, the listener and mInfo are shared by
 * all callers.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Xml;

import com.evnotro.sztjj.sjsz.bean.UpgradeInfo;
import com.evnotro.sztjj.sjsz.listener.VersionListener;
import com.evnotro.sztjj.sjsz.util.DownloadUtil;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;
import com.evnotro.sztjj.sjsz.view.CustomWebView;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.xmlpull.v1.XmlPullParser;

public class VersionController {

	public static synchronized VersionController getInstance() {
		if (versionController == null) {
			versionController = new VersionController();
		}
		return versionController;
	}

	public void setVersionListener(VersionListener versionListener) {
		this.versionListener = versionListener;
	}

	/* 获取当前程序的版本号 */
	public String getVersionName(Context context) {
		// Returns an empty string if the package manager cannot find this package.
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/* 用pull解析器解析服务器返回的xml文件 */
	public UpgradeInfo getUpdataInfo(InputStream xml) throws Exception {
		// Only the tags version, url, description and updateHtml are read, at any depth; other
		// tags are skipped. A missing tag leaves that field at the UpgradeInfo default, and a
		// repeated tag overwrites the earlier value. nextText() moves the parser to the matching
		// end tag before next() continues. If parsing throws, mInfo keeps its old value.
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(xml, "utf-8");// 设置解析的数据源
		int type = pullParser.getEventType();
		UpgradeInfo info = new UpgradeInfo();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("version".equals(pullParser.getName())) {
					info.setVersion(pullParser.nextText()); // 获取版本号
				} else if ("url".equals(pullParser.getName())) {
					info.setUrl(pullParser.nextText()); // 获取要升级的APK文件地址
				} else if ("description".equals(pullParser.getName())) {
					info.setDescription(pullParser.nextText()); // 获取该文件的信息
				} else if ("updateHtml".equals(pullParser.getName())) {
					info.setUpdateHtml(pullParser.nextText());
				}
				break;
			}
			type = pullParser.next();
		}
		mInfo = info;
		return info;
	}

	/**
	 * With mode 1 the result only reports a version difference. For example, with local "1.0" and
	 * server "1.1", mode 1 returns "1", while any other mode shows the upgrade dialog and returns
	 * "1.1". When the versions are equal, mode 1 returns "0" and other modes return "1.0". A null
	 * descriptor or an exception returns the version unchanged.
	 */
	public String loadUpgrade(Context context, String version, int mode) {
		String result = version;
		ExecutorService es = Executors.newFixedThreadPool(1);
		Future<UpgradeInfo> future = null;

		try {
			UpgradeManager upgradeManager = UpgradeManager.getInstance();
			upgradeManager.setContext(context);
			upgradeManager.setUpgrade_url(Resources.upgradeURL());
			future = es.submit(upgradeManager);
			// Blocks the calling thread until the fetch finishes.
			UpgradeInfo info = future.get();
			if (info == null) {
				return result;
			}
			if (!StringUtil.equals(info.getVersion(), version)) {
				if (mode == 1) {
					result = "1";
				} else {
					upgrade(context, info);
					result = info.getVersion();
				}
			} else {
				if (mode == 1) {
					result = "0";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call creates its own pool, so each call must shut it down to release its
			// thread.
			es.shutdown();
		}
		return result;
	}

	/**
	 * Runs the same fetch as loadUpgrade and returns the server's descriptor, or null if the fetch
	 * fails or an exception occurs.
	 */
	public UpgradeInfo loadLastVersionName(Context context, String version) {
		UpgradeInfo result = null;
		ExecutorService es = Executors.newFixedThreadPool(1);
		Future<UpgradeInfo> future = null;

		try {
			UpgradeManager upgradeManager = UpgradeManager.getInstance();
			upgradeManager.setContext(context);
			upgradeManager.setUpgrade_url(Resources.upgradeURL());
			future = es.submit(upgradeManager);
			UpgradeInfo info = future.get();
			if (info == null) {
				return result;
			}
			result = info;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			es.shutdown();
		}
		return result;
	}

	// 提示更新
	public void upgrade(final Context context, final UpgradeInfo info) {
		CustomWebView.Builder builder = new CustomWebView.Builder(context);
		builder.setTitle("版本升级");
		// A non-empty updateHtml makes the dialog load a page built by WebViewUtil.getUpgrade;
		// otherwise it shows the plain description text.
		if (StringUtil.isNotNull(info.getUpdateHtml())) {
			builder.setHasData(true);
			builder.setHtml(false);
			builder.setHtmlUrl(WebViewUtil.getUpgrade(context, info.getUpdateHtml()));
		} else {
			builder.setHasData(false);
			builder.setMessage(info.getDescription());
		}
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk(context, info);
			}
		}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Cancelling calls the listener, so setVersionListener must have been called
				// before the user can press this button.
				versionListener.cancelListener();
			}
		});
		builder.create().show();
	}

	/*
	 * 从服务器下载APK
	 */
	public void downLoadApk(final Context context, final UpgradeInfo info) {
		// The dialog cannot be cancelled, so it stays on screen until the finally block below
		// dismisses it. It is passed to DownloadUtil along with the URL.
		final ProgressDialog pd = new ProgressDialog(context); // 进度条对话框
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		pd.setTitle("版本升级");
		pd.setMessage("正在下载更新，请稍后");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownloadUtil.getFileFromServer(context, info.getUrl(), pd);
					if (file != null) {
						sleep(3000);
						installApk(context, file);
					} else {
						// A null file means the download failed, so the user is offered the
						// upgrade link to open in a browser.
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("下载异常");
						builder.setMessage("是否通过链接方式下载？").setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								String upgradeURL = Resources.upgradeURL();
								// When the network check fails, the second upgrade URL is opened
								// instead of the first.
								if (!NetWorkUtil.netIsOpen(context)) {
									upgradeURL = Resources.upgradeURL2();
								}
								intent.setData(Uri.parse(upgradeURL));
								context.startActivity(intent);
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						// A dialog needs a thread with a looper, which this one lacks, so it is
						// shown from the main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								builder.show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after every outcome, including an exception, and runs on the worker
					// thread.
					pd.dismiss(); // 结束掉进度条对话框
				}
			}
		}.start();
	}

	// 安装apk
	private void installApk(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri apkUri = FileProvider.getUriForFile(context, "com.evnotro.sztjj.sjsz.fileprovider", file);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			install.setDataAndType(apkUri, "application/vnd.android.package-archive");
			context.startActivity(install);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	private VersionController() {
	}

	public UpgradeInfo getmInfo() {
		return mInfo;
	}

	/**
	 * Null until getUpdataInfo has finished parsing for the first time.
	 */
	private UpgradeInfo mInfo;

	private VersionListener versionListener;

	private static VersionController versionController;
}
