package com.evnotro.sztjj.sjsz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.action.LoginAction;
import com.evnotro.sztjj.sjsz.activity.MainActivity;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.view.CustomLogin;
import com.evnotro.sztjj.sjsz.view.CustomLoginOut;

public class ViewPageFragmentTest extends ServerTestBase {

	final Application app = RuntimeEnvironment.getApplication();

	/** Presses 确定 with the code typed (null: the input is left as it is). */
	static void confirm(Dialog d, String code) {
		if (code != null)
			((EditText) d.findViewById(R.id.custom_dialog_code)).setText(code);
		d.findViewById(R.id.custom_dialog_positive).performClick();
		idle();
	}

	String string(int id) {
		return app.getString(id);
	}

	int loginButtonImage(MainActivity a) {
		return shadowOf(a.findViewById(R.id.login_btn).getBackground()).getCreatedFromResId();
	}

	String lastLoginBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getStringExtra("login");
	}

	@Test
	public void moreButtonOpensTheLeftMenu() {
		MainActivity a = launch();
		View left = a.findViewById(R.id.left_frame);
		assertEquals(View.INVISIBLE, left.getVisibility());
		a.findViewById(R.id.btn_more).performClick();
		assertEquals(View.VISIBLE, left.getVisibility());
		assertTrue(a.findViewById(R.id.center_frame).getTranslationX() > 0);
	}

	@Test
	public void bindingDialogChecksTheCodeAndBinds() {
		MainActivity a = launch();
		DBUtil.getFavortiteDao(app).insert(new Favortite(null, "1", "0", "t", "", "d", "", "", "", "", ""));
		a.findViewById(R.id.btn_menu).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomLogin);
		confirm(d, null);
		assertEquals(string(R.string.login_code_notnull), latestToast());
		int asked = requestsTo("binding_code.action").size();
		confirm(d, "000000");
		assertEquals(string(R.string.login_error_code), latestToast());
		assertTrue(d.isShowing());
		assertEquals("", BindingManager.getUserId(app, false));
		confirm(d, "123456");
		assertEquals(asked + 2, requestsTo("binding_code.action").size());
		assertEquals(string(R.string.login_success1), latestToast());
		assertFalse(d.isShowing());
		assertEquals("1001", BindingManager.getUserId(app, true));
		assertEquals("zhangming", BindingManager.getLoginName(app, true));
		assertEquals("张明", BindingManager.getUserName(app, true));
		assertEquals("局领导", BindingManager.getRoleName(app, true));
		assertEquals(1, DBUtil.getInfoDao(app).count());
		assertEquals(0, DBUtil.getFavortiteDao(app).count());
		assertEquals(R.drawable.menu_btn_true, loginButtonImage(a));
		assertEquals("true", lastLoginBroadcast());
	}

	@Test
	public void unbindDialogRemovesTheBinding() {
		assertTrue(new LoginAction(app).bindingDevice("654321"));
		MainActivity a = launch();
		assertEquals(R.drawable.menu_btn_true, loginButtonImage(a));
		a.findViewById(R.id.btn_menu).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomLoginOut);
		confirm(d, null);
		assertFalse(d.isShowing());
		assertEquals(string(R.string.loginout_success), latestToast());
		assertEquals("", BindingManager.getUserId(app, false));
		assertEquals(0, DBUtil.getInfoDao(app).count());
		assertEquals(R.drawable.menu_btn, loginButtonImage(a));
		assertEquals("false", lastLoginBroadcast());
		// bound here only: the server refuses, the dialog closes and nothing changes
		BindingManager.setUser(app, "u", "n", "l", "r", "rn", "");
		int sent = shadowOf(app).getBroadcastIntents().size();
		a.findViewById(R.id.btn_menu).performClick();
		d = ShadowDialog.getLatestDialog();
		confirm(d, null);
		assertFalse(d.isShowing());
		assertEquals(string(R.string.loginout_error), latestToast());
		assertEquals("u", BindingManager.getUserId(app, false));
		assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
	}
}
