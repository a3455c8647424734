/*
 * Covers MainActivity's right-side menu: the login name shown after binding through the
 * CustomLogin dialog, and closing the menu after a swipe has opened it. bindThroughShowRight
 * drives the dialog with ViewPageFragmentTest.confirm and reads back the name that the refresh
 * writes. Unbinding with LoginOutAction between two codes checks that the name follows the newly
 * bound user rather than keeping the first one.
 */
package com.evnotro.sztjj.sjsz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.action.LoginOutAction;
import com.evnotro.sztjj.sjsz.activity.MainActivity;
import com.evnotro.sztjj.sjsz.view.CustomLogin;

public class RightFragmentTest extends ServerTestBase {

	/** UNREACHED showRight: its binding dialog, then the name refreshed through RefreshListener. */
	static String bindThroughShowRight(MainActivity a, String code) {
		a.showRight();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomLogin);
		ViewPageFragmentTest.confirm(d, code);
		assertFalse(d.isShowing());
		return ((TextView) a.findViewById(R.id.loginName)).getText().toString();
	}

	@Test
	public void boundUserNameShowsAfterARefresh() {
		MainActivity a = launch();
		// Nothing is bound at launch, so the name starts empty.
		assertEquals("", ((TextView) a.findViewById(R.id.loginName)).getText().toString());
		assertEquals("zhangming", bindThroughShowRight(a, "123456"));
		assertTrue(new LoginOutAction(a).removeBindingDevice());
		assertEquals("lihua", bindThroughShowRight(a, "654321"));
	}

	/**
	 * Builds one event at x, y with down time and event time 0, and recycles it after dispatch,
	 * since MotionEvent objects come from a shared pool.
	 */
	static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void dataRowClosesTheSwipedOpenRightMenu() {
		MainActivity a = launch();
		View menu = a.findViewById(R.id.slidingMenu);
		View right = a.findViewById(R.id.right_frame);
		// The swipe starts 5 px from the right edge at 80% of the height and moves left, first by
		// 55 px and then to x 5, which opens the right menu.
		float w = menu.getWidth(), y = menu.getHeight() * 0.8f;
		touch(menu, MotionEvent.ACTION_DOWN, w - 5, y);
		touch(menu, MotionEvent.ACTION_MOVE, w - 60, y);
		touch(menu, MotionEvent.ACTION_MOVE, 5, y);
		touch(menu, MotionEvent.ACTION_UP, 5, y);
		assertEquals(View.VISIBLE, right.getVisibility());
		// Tapping the data row hides the right frame with INVISIBLE and puts the center frame back
		// at translation 0.
		a.findViewById(R.id.shuju).performClick();
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertEquals(0f, a.findViewById(R.id.center_frame).getTranslationX(), 0f);
	}
}
