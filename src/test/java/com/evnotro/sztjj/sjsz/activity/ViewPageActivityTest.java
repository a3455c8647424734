/*
 * Checks ViewPageActivity's page model: the extra "model" picks the starting page, and the
 * leader-service page appears only once a device is bound. While unbound, the pager holds three
 * pages and the leader tab is hidden; tapping a tab or setting the pager item changes the header
 * text and the tab colour. After binding through LoginAction, reopening with model 3 yields four
 * pages and starts on the last one.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.action.LoginAction;

public class ViewPageActivityTest extends ServerTestBase {

	/**
	 * Builds a new activity on each call, so the page count reflects the binding state at the
	 * moment of creation.
	 */
	private static ViewPageActivity open(int model) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewPageActivity.class).putExtra("model", model);
		return Robolectric.buildActivity(ViewPageActivity.class, i).setup().get();
	}

	private static String header(ViewPageActivity a) {
		return ((TextView) a.findViewById(R.id.main_text)).getText().toString();
	}

	@Test
	public void tabsSwitchPagesAndLeaderTabNeedsBinding() {
		ViewPageActivity a = open(0);
		ViewPager pager = (ViewPager) a.findViewById(R.id.main_vPager);
		assertEquals(View.GONE, a.findViewById(R.id.ldfw_layout).getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("统计知识", header(a));
		TextView tab = (TextView) a.findViewById(R.id.tjxx_textView);
		tab.performClick();
		idle();
		// The tjxx tab maps to pager index 2, and the header follows the current page whether it
		// was reached by tab or by setCurrentItem.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("统计信息", header(a));
		assertEquals(a.getResources().getColor(R.color.white), tab.getCurrentTextColor());
		pager.setCurrentItem(1);
		assertEquals("统计分析", header(a));

		// The binding is done only after the page has sent its first list request.
		waitFor(() -> !requestsTo("newsListJson.action").isEmpty());
		assertTrue(new LoginAction(a).bindingDevice("123456"));
		a = open(3);
		pager = (ViewPager) a.findViewById(R.id.main_vPager);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ldfw_layout).getVisibility());
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		assertEquals("领导服务", header(a));
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}
}
