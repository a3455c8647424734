/*
 * Hosts the main content screen: a ViewPager holding one MainFragment, plus header buttons for the
 * left menu and for device binding. On creation it reads the stored user id to choose the login
 * button's icon. In onActivityCreated the right button opens a bind dialog when no id is stored,
 * or an unbind dialog otherwise. A successful bind or unbind clears the favourites table, swaps
 * the icon and broadcasts the action string with a login extra of "true" or "false" so other
 * components can react. Page selections are forwarded to an optional MyPageChangeListener.
 */
package com.evnotro.sztjj.sjsz.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.LoginAction;
import com.evnotro.sztjj.sjsz.action.LoginOutAction;
import com.evnotro.sztjj.sjsz.activity.MainActivity;
import com.evnotro.sztjj.sjsz.adatper.ViewPagerAdapter;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.util.StringUtil;
import com.evnotro.sztjj.sjsz.util.ToastManager;
import com.evnotro.sztjj.sjsz.view.CustomLogin;
import com.evnotro.sztjj.sjsz.view.CustomLoginOut;
import com.evnotro.sztjj.sjsz.view.SlidingMenu;

import java.util.ArrayList;

public class ViewPageFragment extends Fragment {
	/**
	 * Broadcast action for login state changes; receivers must register this exact string to hear
	 * binds and unbinds.
	 */
	public String action = "com.evnotro.sztjj.sjsz.fragment"
            +".ViewPageFragment.action";
	private View view = null;
	private Context context = null;
	private ViewPager mPager;
	private MyAdapter mAdapter;
	/**
	 * Pages shown by the pager; onCreateView adds the MainFragment to it.
	 */
	private ArrayList<Fragment> mainFragmentList = new ArrayList<Fragment>();
	private MainFragment mainFragment;
	/**
	 * Set through setSlidingMenu, which must be called before onCreateView or MainFragment is
	 * handed null.
	 */
	private SlidingMenu sm;
	private MyPageChangeListener myPageChangeListener;
	private ImageView login_btn;
	private RelativeLayout showLeft;
	private RelativeLayout showRight;
	private String userId;
	private String userName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		view = inflater.inflate(R.layout.view_pager, null);
		showLeft = (RelativeLayout) view.findViewById(R.id.btn_more);
		showRight = (RelativeLayout) view.findViewById(R.id.btn_menu);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		userId = BindingManager.getUserId(getActivity(), false);
		login_btn = (ImageView) view.findViewById(R.id.login_btn);
		userName = BindingManager.getLoginName(getActivity(), true);
		// When StringUtil.isNull rejects the stored id, a user is treated as bound and the button
		// starts with the bound icon.
		if (!StringUtil.isNull(userId)) {
			login_btn.setBackgroundResource(R.drawable.menu_btn_true);
		}
		mainFragment = new MainFragment();
		mainFragment.setSlidingMenu(sm);
		mainFragmentList.add(mainFragment);
		
		mPager.setAdapter(new ViewPagerAdapter(getFragmentManager(), mainFragmentList));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				// The listener is optional; selections made before setMyPageChangeListener is
				// called are dropped.
				if (myPageChangeListener != null) {
					myPageChangeListener.onPageSelected(pos);
				}
			}
		});
		return view;
	}
	@Override
    public void onResume() {
	    super.onResume();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Handlers are wired here, after the activity exists, because each casts getActivity() to
		// MainActivity.
		showLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).showLeft();
			}
		});
		showRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-read on every click so the choice of dialog reflects binds or unbinds made
				// since the view was created.
				userId = BindingManager.getUserId(getActivity(), false);
				if (StringUtil.isNull(userId)) { //未绑定，弹出绑定对话框
					final CustomLogin.Builder builder = new CustomLogin.Builder(
							getActivity());
					builder.setTitle("\u7cfb\u7edf\u7ed1\u5b9a")
							.setPositiveButton(
									"\u786e\u5b9a",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// An empty login code shows a toast and returns,
											// leaving the dialog open for input.
											if (StringUtil.isNull(builder.getLoginCode())) {
												String errCode = getResources().getString(R.string.login_code_notnull);
												ToastManager.getInstance().showToast(getActivity(), errCode, Toast.LENGTH_SHORT);
												return;
											}
										    LoginAction login = new LoginAction(getActivity());
										    // A failed bind also returns without dismissing, so
										    // the user can retype the code.
										    if( !login.bindingDevice(builder.getLoginCode()) ) {
                                                String errCode = getResources().getString(R.string.login_error_code);
                                                ToastManager.getInstance().showToast(getActivity(), errCode, Toast.LENGTH_SHORT);
                                                return;
										    }
											// Clears every favourite on a successful bind, the
											// same as the unbind path does.
											DBUtil.getFavortiteDao(context).deleteAll();
											dialog.dismiss();
											String successMsg = getResources().getString(R.string.login_success1);
											ToastManager.getInstance().showToast(getActivity(), successMsg, Toast.LENGTH_SHORT);
											login_btn.setBackgroundResource(R.drawable.menu_btn_true);
											// Receivers registered for action get login "true"
											// here; the unbind path sends "false".
											Intent intent = new Intent(action);
											intent.putExtra("login", "true");
											context.sendBroadcast(intent);
										}
									})
							.setNegativeButton(
									"\u53d6\u6d88",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					builder.create().show();
				} else { //取消登录
					CustomLoginOut.Builder builder = new CustomLoginOut.Builder(getActivity());
					builder.setTitle("\u53d6\u6d88\u767b\u5f55")
					.setPositiveButton(
							"\u786e\u5b9a",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									LoginOutAction logout = new LoginOutAction(getActivity());
									// Unlike a failed bind, a failed unbind closes the dialog
									// before showing the error toast.
									if( !logout.removeBindingDevice() ) {
										dialog.dismiss();
										String errCode = getResources().getString(R.string.loginout_error);
										ToastManager.getInstance().showToast(getActivity(), errCode, Toast.LENGTH_SHORT);
										return;
									}
									dialog.dismiss();
									DBUtil.getFavortiteDao(context).deleteAll();
									String successMsg = getResources().getString(R.string.loginout_success);
									ToastManager.getInstance().showToast(getActivity(), successMsg, Toast.LENGTH_SHORT);
									login_btn.setBackgroundResource(R.drawable.menu_btn);
									Intent intent = new Intent(action);
									intent.putExtra("login", "false");
									context.sendBroadcast(intent);
								}
							})
					.setNegativeButton(
							"\u53d6\u6d88",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
	}

	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mainFragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Out-of-range positions fall back to the first page instead of throwing; with one
			// page, position 3 returns index 0. An empty list would still throw.
			return position < mainFragmentList.size() ? mainFragmentList.get(position)
					: mainFragmentList.get(0);
		}
	}

	/** 判断是否为第一页 */
	public boolean isFirst() {
		// With a single page, current item 0 makes both isFirst and isEnd true.
		return mPager.getCurrentItem() == 0;
	}

	/** 判断是否为最后一页 */
	public boolean isEnd() {
		return mPager.getCurrentItem() == mainFragmentList.size() - 1;
	}

	public void setMyPageChangeListener(MyPageChangeListener myPageChangeListener) {
		this.myPageChangeListener = myPageChangeListener;
	}

	public interface MyPageChangeListener {
		public void onPageSelected(int pos);
	}
	/**
	 * Must run before onCreateView, which passes this menu on to MainFragment.
	 */
	public void setSlidingMenu(SlidingMenu sm) {
		this.sm = sm;
	}
}
