/*
 * Home screen built on a SlidingMenu whose left, right and centre views are inflated layouts,
 * filled by three fragments in one transaction. Page changes in the centre pager decide which side
 * the menu may slide to. With the network open at startup it checks for an upgrade and fetches
 * notices. showRight asks for a login code in a binding dialog when no user is bound, then calls
 * the refresh listener. Back goes first to keyBackListener1 and otherwise to the two-press exit in
 * BaseActivity, so the refresh and back listeners must be set through their setters before
 * showRight or Back are used.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.LoginAction;
import com.evnotro.sztjj.sjsz.action.NoticeAction;
import com.evnotro.sztjj.sjsz.fragment.LeftFragment;
import com.evnotro.sztjj.sjsz.fragment.RightFragment;
import com.evnotro.sztjj.sjsz.fragment.ViewPageFragment;
import com.evnotro.sztjj.sjsz.listener.KeyBackListener1;
import com.evnotro.sztjj.sjsz.listener.RefreshListener;
import com.evnotro.sztjj.sjsz.listener.VersionListener;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.manager.VersionController;
import com.evnotro.sztjj.sjsz.util.NetWorkUtil;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.ToastManager;
import com.evnotro.sztjj.sjsz.view.CustomLogin;
import com.evnotro.sztjj.sjsz.view.SlidingMenu;

/**
 * 
 * 程序的首页
 */
public class MainActivity extends FragmentActivity {
	LeftFragment leftFragment;
	ViewPageFragment viewPageFragment;
	RightFragment rightFragment;
	SlidingMenu mSlidingMenu;
	/**
	 * 返回重写接口
	 */
	private KeyBackListener1 keyBackListener1;

	public void setKeyBackListener1(KeyBackListener1 keyBackListener1) {
		this.keyBackListener1 = keyBackListener1;
	}

	/**
	 * 刷新对象
	 */
	private RefreshListener refreshListener;

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// init must come before initListener, which uses the viewPageFragment that init creates.
		init();
		initListener();

		/** 检测网络是否打开 */
		if (NetWorkUtil.netIsOpen(this)) {
			/** 检查有无升级版本 */
			versionControl();
			notice();
		}
	}

	/** 初始化SlidingMenu */
	private void init() {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(
				R.layout.frame_left, null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(
				R.layout.frame_right, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.frame_center, null));

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		leftFragment = new LeftFragment();
		transaction.replace(R.id.left_frame, leftFragment);
		rightFragment = new RightFragment();
		transaction.replace(R.id.right_frame, rightFragment);
		viewPageFragment = new ViewPageFragment();
		// The menu is handed to the pager fragment, and all three replaces are committed together
		// at the end.
		viewPageFragment.setSlidingMenu(mSlidingMenu);
		transaction.replace(R.id.center_frame, viewPageFragment);
		transaction.commit();
	}

	private void initListener() {
		viewPageFragment
				.setMyPageChangeListener(new ViewPageFragment.MyPageChangeListener() {
					@Override
					public void onPageSelected(int currentPage) {
						// Only the first page enables the first flag of setCanSliding and only the
						// last page enables the second; pages in between disable both.
						if (viewPageFragment.isFirst()) {
							mSlidingMenu.setCanSliding(true, false);
						} else if (viewPageFragment.isEnd()) {
							mSlidingMenu.setCanSliding(false, true);
						} else {
							mSlidingMenu.setCanSliding(false, false);
						}
					}
				});
	}

	public void showRight() {

		String samUserId = BindingManager.getUserId(this, false);
		// The binding dialog appears only if the right side has not been clicked and no user id is
		// stored; otherwise the refresh listener runs at once.
		if (!mSlidingMenu.isHasClickRight() && StringUtil.isNull(samUserId)) {
			final CustomLogin.Builder builder = new CustomLogin.Builder(this);
			builder.setTitle("系统绑定")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 判断登陆码是否有值
									if (StringUtil.isNull(builder
											.getLoginCode())) {
										String toastStr = MainActivity.this
												.getResources()
												.getString(
														R.string.login_code_notnull);
										ToastManager
												.getInstance()
												.showToast(MainActivity.this,
														toastStr,
														Toast.LENGTH_SHORT);
									} else {
										// 判断登陆码是否正确
										LoginAction loginAction = new LoginAction(
												MainActivity.this);
										// bindingDevice is called directly inside the click
										// callback on the main thread, and its boolean decides
										// between the error toast and refreshing.
										if (!loginAction.bindingDevice(builder
												.getLoginCode())) {
											String toastStr = MainActivity.this
													.getResources()
													.getString(
															R.string.login_error_code);
											ToastManager
													.getInstance()
													.showToast(
															MainActivity.this,
															toastStr,
															Toast.LENGTH_SHORT);
										} else {
											refreshListener.refresh();
											dialog.dismiss();
										}
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			builder.create().show();
		} else {
			refreshListener.refresh();
		}
	}

	public void showLeft() {
		mSlidingMenu.showLeftView();
	}

	public void hideRightView() {
		mSlidingMenu.showRightView();
	}

	/**
	 * 判断是否需要升级
	 */
	private void versionControl() {
		/** 获得程序版本 */
		String versionName = VersionController.getInstance().getVersionName(
				this);
		// 注册取消监听
		VersionController.getInstance().setVersionListener(
				new VersionListener() {
					// Cancelling the upgrade prompt triggers no action here.
					@Override
					public void cancelListener() {
					}
				});
		VersionController.getInstance().loadUpgrade(this, versionName, 0);
	}

	/**
	 * 获取通知
	 */
	private void notice() {
		// Called from onCreate on the main thread, so runOnUiThread runs the notice request
		// immediately rather than queuing it.
		runOnUiThread(new Runnable() {
			public void run() {
				new NoticeAction(MainActivity.this).notice();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A listener returning true has handled Back; only false leads to exitBy2Click.
			if (!keyBackListener1.keyBackListener()) {
				BaseActivity.getInstance().exitBy2Click(this);
			}
		}
		return false;
	}
}
