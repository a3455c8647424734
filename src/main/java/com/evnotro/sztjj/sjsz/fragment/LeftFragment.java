/*
 * Builds the side menu: each row gets a click listener that opens a screen, starts the hidden
 * offline download, or exits the app. The bound pad name and a version label are filled in when
 * the view is created. The upgrade row responds to clicks only when a version different from the
 * installed one is found. offline_handler is created on the UI thread before the rows are wired,
 * so OfflineManager can send message 1 from its worker thread and the completion toast shows
 * there. Unlike the other fragments, the view is re-inflated on every onCreateView.
 */
package com.evnotro.sztjj.sjsz.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.activity.AboutActivity;
import com.evnotro.sztjj.sjsz.activity.BaseActivity;
import com.evnotro.sztjj.sjsz.activity.FavortiteActivity;
import com.evnotro.sztjj.sjsz.activity.FeedbackActivity;
import com.evnotro.sztjj.sjsz.activity.FileListActivity;
import com.evnotro.sztjj.sjsz.activity.HelpActivity;
import com.evnotro.sztjj.sjsz.bean.UpgradeInfo;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.manager.OfflineManager;
import com.evnotro.sztjj.sjsz.manager.VersionController;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.ToastManager;

@SuppressLint("DefaultLocale")
public class LeftFragment extends Fragment {

	// view
	private View view = null;
	private Context context = null;
	Handler offline_handler = null;

	private int cur = 0;

	public LeftFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		view = inflater.inflate(R.layout.menu_left, null);

		// The handler must exist before the offline row can pass it to the download thread.
		init_handler();

		pad();

		// 版本升级
		upgrade();

		// 文件浏览
		file();

		// 离线下载
		offline();

		// 使用帮助
		help();

		// 意见反馈
		feedback();

		// 关于我们
		about();

		// 我的收藏
		favortite();

		// 退出程序
		quit();

		return view;
	}

	/**
	 * 文件列表
	 */
	private void file() {
		RelativeLayout file = (RelativeLayout) view.findViewById(R.id.file);
		file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FileListActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 显示绑定的 pad 信息
	 */
	@SuppressLint("DefaultLocale")
	private void pad() {
		TextView pad = (TextView) view.findViewById(R.id.pad);
		// Shows whatever BindingManager returns for this context.
		pad.setText(BindingManager.getPad(context));
	}

	/**
	 * 版本升级
	 */
	private void upgrade() {
		// 版本升级TextView控件
		TextView text_upgrade = (TextView) view.findViewById(R.id.text_upgrade);

		// 获取当前应用版本名称
		String versionName = VersionController.getInstance().getVersionName(
				context);

		// 获取最新的版本信息
		final UpgradeInfo info = VersionController.getInstance()
				.loadLastVersionName(context, versionName);

		// The check is plain string inequality, so any differing version string (for example, a
		// server "1.1" against an installed "1.2") counts as new; if info is null, it falls to the
		// "latest" branch.
		if (info != null
				&& !StringUtil.equals(info.getVersion(), versionName)) {
			// 有新的版本提醒
			text_upgrade.setText("已有新的版本");
			
			// 版本升级
			RelativeLayout upgrade = (RelativeLayout) view
					.findViewById(R.id.upgrade);
			// A click listener is attached only in this branch, so the row does nothing when no
			// new version was found.
			upgrade.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VersionController.getInstance()
							.upgrade(context, info);

				}
			});
		} else {
			// 已经是最新的版本
			text_upgrade.setText("已是最新版本");
		}
	}

	/**
	 * 离线下载
	 */
	private void offline() {
		// 离线下载
		RelativeLayout offline = (RelativeLayout) view
				.findViewById(R.id.offline);
		// 隐藏控件
		offline.setVisibility(View.GONE);
		// The listener is still attached while the row is hidden, so showing the row again is
		// enough to re-enable offline download.
		offline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastManager.getInstance().showToast(context, "离线下载中...请稍后",
						Toast.LENGTH_LONG);
				// 开启线程，下载离线数据
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 离线下载所有资源文件
						OfflineManager.getInstance().offline(context,
								offline_handler);
					}
				}).start();
			}
		});

	}

	/**
	 * 使用帮助
	 */
	private void help() {
		// 使用帮助
		RelativeLayout help = (RelativeLayout) view.findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HelpActivity.class);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * 意见反馈
	 */
	private void feedback() {
		// 意见反馈
		RelativeLayout feedback = (RelativeLayout) view
				.findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FeedbackActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 关于我们
	 */
	private void about() {
		// 关于我们
		RelativeLayout about = (RelativeLayout) view.findViewById(R.id.about);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 退出程序
	 */
	private void quit() {
		// 退出程序
		RelativeLayout quit = (RelativeLayout) view.findViewById(R.id.quit);
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出整个应用
				BaseActivity.getInstance().exit();
			}
		});
	}

	/**
	 * 我的收藏
	 */
	private void favortite() {
		// 我的收藏
		RelativeLayout favortite = (RelativeLayout) view
				.findViewById(R.id.favortite);
		favortite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FavortiteActivity.class);
				context.startActivity(intent);

			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void init_handler() {
		offline_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					// Only message 1 is handled; any other message code is passed on to the base
					// class without a toast.
					case 1: {
						ToastManager.getInstance().showToast(context, "离线下载已完成！",
								Toast.LENGTH_LONG);
						break;
					}

					}
				}
				super.handleMessage(msg);
			}
		};
	}
}
