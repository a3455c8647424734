/*
 * Drives the indicator-comparison screen against the test server from ServerTestBase. It waits for
 * the indicator tree to be filled from the getGuidMenu.action reply, then clicks tree children,
 * spinners and buttons as a user would. open() must run before tick or select, since both read the
 * fields a and tree that it sets. The tests check the tab pager, the chosen-indicator list with
 * its limit of three, and the extras handed to GuidCompareResultActivity. That intent is then
 * shown through GuidCompareResultActivityTest.shown so the rendered chart JSON can be checked too.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class GuidCompareActivityTest extends ServerTestBase {

	/**
	 * Both fields are set by open() and are read by tick and select; they are replaced each time
	 * open() runs.
	 */
	private GuidCompareActivity a;
	private ExpandableListView tree;

	/** UNREACHED: started by its intent. */
	private void open() {
		a = Robolectric.buildActivity(GuidCompareActivity.class).setup().get();
		tree = (ExpandableListView) a.findViewById(R.id.explistview);
		// The tree's adapter is set only after the menu reply arrives, so tick would hit a null
		// adapter without this wait.
		waitFor(() -> tree.getExpandableListAdapter() != null);
	}

	/** Clicks child c of group g of the tree. */
	private void tick(int g, int c) {
		// A child has a flat list position only while its group is expanded, so the group is
		// expanded before its position is looked up.
		tree.expandGroup(g);
		// Builds a fresh child view from the adapter so the click handler receives a view for the
		// right child.
		View v = tree.getExpandableListAdapter().getChildView(g, c, false, null, tree);
		// Packs (g, c) into a packed position, then turns it into the flat index that
		// performItemClick expects.
		tree.performItemClick(v, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
		// Lets work posted by the click run before the caller asserts on the label, the right-hand
		// list or a toast.
		idle();
	}

	private void select(int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		idle();
	}

	@Test
	public void tabsAndIndicatorTree() {
		// The count is taken before opening, so get(before) below picks the first
		// getGuidMenu.action request made after this activity started.
		int before = requestsTo("getGuidMenu.action").size();
		open();
		assertEquals("GET", requestsTo("getGuidMenu.action").get(before).method());
		assertEquals(4, tree.getExpandableListAdapter().getGroupCount());
		// The indicator-selection tab label starts white, which marks it as the current tab.
		assertEquals(a.getResources().getColor(R.color.white), ((TextView) a.findViewById(R.id.compare_zbxz_textView)).getCurrentTextColor());
		a.findViewById(R.id.compare_yxzb_textView).performClick();
		idle();
		// Clicking the chosen-indicator label moves the pager to page index 1.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.compare_vPager)).getCurrentItem());
		ExpandableListView chosen = (ExpandableListView) a.findViewById(R.id.compare_yxzb_listview);
		// The chosen-indicator tree is also filled asynchronously, so it is waited for separately.
		waitFor(() -> chosen.getExpandableListAdapter() != null);
		assertEquals(4, chosen.getExpandableListAdapter().getGroupCount());
		assertEquals(a.getResources().getColor(R.color.white), ((TextView) a.findViewById(R.id.compare_yxzb_textView)).getCurrentTextColor());
	}

	@Test
	public void offlineShowsNoData() {
		offline();
		a = Robolectric.buildActivity(GuidCompareActivity.class).setup().get();
		waitFor(() -> a.getString(R.string.no_data).equals(latestToast()));
	}

	@Test
	public void chooseUpToThreeIndicators() {
		open();
		// Two children of group 0 and one of group 1 are ticked, which gives the label count of 3
		// and three rows in the right-hand list.
		tick(0, 0);
		tick(0, 1);
		tick(1, 0);
		TextView label = (TextView) a.findViewById(R.id.zbxz_text);
		assertEquals("您已选择3条指标", label.getText().toString());
		ListView right = (ListView) a.findViewById(R.id.zbxz_list_right);
		assertEquals(3, right.getAdapter().getCount());
		View row = right.getAdapter().getView(0, null, right);
		row.findViewById(R.id.zbxz_check_left).performClick();
		// Row 0's view is reused for position 1, and its check box shows unchecked there, so the
		// adapter rebinds check state per position instead of keeping the recycled view's state.
		row = right.getAdapter().getView(1, row, right);
		assertFalse(((CheckBox) row.findViewById(R.id.zbxz_check_left)).isChecked());
		row = right.getAdapter().getView(0, row, right);
		assertTrue(((CheckBox) row.findViewById(R.id.zbxz_check_left)).isChecked());
		Spinner from = (Spinner) a.findViewById(R.id.zbxz_sjfw_c);
		// The range spinner's first entry is 2016年03月; startComparison shows index 3 of the same
		// spinner giving 201512, so entries run back month by month from index 0.
		assertEquals("2016年03月", from.getAdapter().getItem(0));
		// A fourth tick is refused: the more_zbxz_txt toast appears and the count stays at 3.
		tick(1, 1);
		assertEquals(a.getString(R.string.more_zbxz_txt), latestToast());
		assertEquals("您已选择3条指标", label.getText().toString());
		// Ticking an already chosen child removes it, taking the count from 3 to 2 and the
		// right-hand list from 3 rows to 2.
		tick(0, 1);
		assertEquals("您已选择2条指标", label.getText().toString());
		assertEquals(2, ((ListView) a.findViewById(R.id.zbxz_list_right)).getAdapter().getCount());
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		// Clicking the count label opens the right-hand drawer; settle waits for the drawer
		// animation to finish before isDrawerOpen is checked.
		label.performClick();
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
	}

	/**
	 * Clicks the start-comparison button and returns the intent it started. The caller must have a
	 * valid selection first, or nextStartedActivity yields null and getComponent throws.
	 */
	private Intent compare() {
		a.findViewById(R.id.ksdb_btn).performClick();
		idle();
		Intent i = nextStartedActivity();
		assertEquals(GuidCompareResultActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("type"));
		return i;
	}

	@Test
	public void startComparison() throws Exception {
		open();
		// With nothing chosen, the button only shows the compare_dbzb toast.
		a.findViewById(R.id.ksdb_btn).performClick();
		idle();
		assertEquals(a.getString(R.string.compare_dbzb), latestToast());
		// One indicator from group 0 combined with one from group 2 is refused with the not_bgq
		// toast, and no activity is started.
		tick(0, 0);
		tick(2, 0);
		a.findViewById(R.id.ksdb_btn).performClick();
		idle();
		assertEquals(a.getString(R.string.not_bgq), latestToast());
		assertEquals(null, nextStartedActivity());
		// Un-ticks (2, 0) and adds (0, 1), which leaves A0101 and A0102, both from group 0.
		tick(2, 0);
		tick(0, 1);
		ListView right = (ListView) a.findViewById(R.id.zbxz_list_right);
		// Checks row 0's box; in the g_data record below, A0101 then carries 1 in its third field
		// and the unchecked A0102 carries 0.
		right.getAdapter().getView(0, null, right).findViewById(R.id.zbxz_check_left).performClick();
		// Chart-type position 2 shows up as "column" in each g_data record; position 0 later gives
		// "line".
		select(R.id.zbxz_tblx, 2);
		// Start index 3 and end index 0 become g_s_bgq 201512 and g_e_bgq 201603, the earlier
		// period first.
		select(R.id.zbxz_sjfw_c, 3);
		select(R.id.zbxz_sjfw_d, 0);
		Intent i = compare();
		@SuppressWarnings("unchecked")
		HashMap<String, String> p = (HashMap<String, String>) i.getSerializableExtra("params");
		// Each chosen indicator becomes one semicolon-terminated record, in right-hand list order.
		assertEquals("440300_A0101_A0101,column,1,320500 苏州市,地区生产总值,亿元;"
				+ "440300_A0102_A0102,column,0,320500 苏州市,规模以上工业增加值,亿元;", p.get("g_data"));
		assertEquals("10", p.get("g_char_type"));
		assertEquals("201512", p.get("g_s_bgq"));
		assertEquals("201603", p.get("g_e_bgq"));
		assertTrue(p.get("g_tb_uni").contains("亿元_1"));
		// The same intent is carried into the result screen, so the two series in the chart come
		// from this selection.
		GuidCompareResultActivity r = GuidCompareResultActivityTest.shown(i);
		WebView web = (WebView) r.findViewById(R.id.result_webView);
		JSONArray series = new JSONObject((String) js(web, "GUIDRESULT", "loadGuidJson")).getJSONObject("chart").getJSONArray("series");
		assertEquals(2, series.length());
		assertTrue(series.getJSONObject(1).getString("name").startsWith("规模以上工业增加值"));
		assertTrue(((Spinner) r.findViewById(R.id.nf_spinner)).getAdapter().getCount() > 0);
		select(R.id.zbxz_tblx, 0);
		// Changing only the chart-type spinner changes the second field of the next g_data; no
		// re-tick is needed.
		assertTrue(((HashMap<?, ?>) compare().getSerializableExtra("params")).get("g_data").toString().startsWith("440300_A0101_A0101,line,1,"));
		tick(0, 1);
		// With A0102 removed, only the checked A0101 remains, so g_tb_uni is exactly "亿元_1".
		assertEquals("亿元_1", ((HashMap<?, ?>) compare().getSerializableExtra("params")).get("g_tb_uni"));
		// Starting the result screen leaves this activity running.
		assertFalse(a.isFinishing());
	}
}
