/*
 * Checks PeripheryListActivity, which pairs an indicator catalogue page in a WebView, driven
 * through the CATE bridge, with a drawer listing areas to compare. open() starts it for one area
 * group, loads the catalogue and reports the page as fully loaded, after which the area list has
 * four rows. The drawer opens only once indicators have been picked with addMobIds. A query needs
 * ticked areas as well and then opens the comparison result screen.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class PeripheryListActivityTest extends ServerTestBase {

	private PeripheryListActivity a;
	private WebView web;
	private ListView areas;
	/**
	 * Holds the last row view returned by getView, reused by tick() as the convertView.
	 */
	private View row;

	private void open() throws Exception {
		// The intent carries the catalogue id, the header title and the area id; the catalogue
		// request joins them as areaId_id.
		Intent i = new Intent().putExtra("id", "zb01").putExtra("title", "珠三角城市").putExtra("areaId", "zb");
		a = Robolectric.buildActivity(PeripheryListActivity.class, i).setup().get();
		web = (WebView) a.findViewById(R.id.peripheryWebView);
		areas = (ListView) a.findViewById(R.id.area_list);
		// The page's own loadCateJson call is made by hand, then progress 100 and idle() let the
		// activity fill the area list.
		js(web, "CATE", "loadCateJson");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		idle();
	}

	/** Ticks row i through the last row view, as a scrolled list reuses it. */
	private void tick(int i) {
		// Passing the previous row back as convertView mimics a scrolled list reusing one view, so
		// each tick goes through the adapter's reuse path.
		row = areas.getAdapter().getView(i, row, areas);
		row.findViewById(R.id.periphery_check).performClick();
	}

	@Test
	public void catalogueAndAreaList() throws Exception {
		int before = requestsTo("cateJson.action").size();
		open();
		assertEquals("file:///android_asset/peripheryCate.html", shadowOf(web).getLastLoadedUrl());
		// zb and zb01 are sent joined by an underscore.
		assertEquals("zb_zb01", requestsTo("cateJson.action").get(before).field("id"));
		assertEquals("珠三角城市", ((TextView) a.findViewById(R.id.periphery_text)).getText().toString());
		assertEquals(4, areas.getAdapter().getCount());
		// A second progress 100 must not add the areas again, so the count stays 4.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		idle();
		assertEquals(4, areas.getAdapter().getCount());
		// A fresh getView with no convertView gives row 1's title.
		TextView name = (TextView) areas.getAdapter().getView(1, null, areas).findViewById(R.id.periphery_item_title);
		assertEquals("广州", name.getText().toString());
	}

	@Test
	public void opensIndicator() throws Exception {
		open();
		for (String no : new String[] { "Z0101", "Z0102" }) {
			// loadGuideline takes the indicator number, a title and two empty strings; each call
			// opens GuidActivity with cName and export name built from the header title, and
			// passes the area id on.
			js(web, "CATE", "loadGuideline", no, "t" + no, "", "");
			Intent i = nextStartedActivity();
			assertEquals(GuidActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(no, i.getStringExtra("no"));
			assertEquals("【周边】【珠三角城市】", i.getStringExtra("exportCName"));
			assertEquals("统计数据 : 周边/珠三角城市", i.getStringExtra("cName"));
			assertEquals("zb", i.getStringExtra("areaId"));
		}
	}

	@Test
	public void chooseIndicatorsOpensAreaDrawer() throws Exception {
		open();
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.periphery_drawer);
		a.findViewById(R.id.periphery_search).performClick();
		// With no indicators chosen, the search button only shows the compare_dbzb toast and the
		// drawer stays closed.
		assertEquals(a.getString(R.string.compare_dbzb), latestToast());
		assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));
		js(web, "CATE", "addMobIds", "Z0101,Z0102", "地区生产总值,工业增加值");
		a.findViewById(R.id.periphery_search).performClick();
		// settle lets the drawer finish moving before its state is read; a second press closes it
		// again.
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		a.findViewById(R.id.periphery_search).performClick();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
	}

	@Test
	public void comparesTickedAreas() throws Exception {
		open();
		js(web, "CATE", "addMobIds", "Z0101,Z0102", "地区生产总值,工业增加值");
		// Indicators are set but no area is ticked yet, so the query shows the compare_dbcs toast.
		a.findViewById(R.id.periphery_queryBtn).performClick();
		waitFor(() -> a.getString(R.string.compare_dbcs).equals(latestToast()));
		// Ticking rows 0 and 1 through the reused view selects both areas.
		tick(0);
		tick(1);
		a.findViewById(R.id.periphery_queryBtn).performClick();
		Intent i = awaitStartedActivity();
		assertEquals(GuidCompareResultActivity.class.getName(), i.getComponent().getClassName());
		// Each ticked area is written as code,name_ with a trailing underscore; mobids and titles
		// pass through as given, and type is 2.
		assertEquals("440300,深圳_440100,广州_", i.getStringExtra("areas"));
		assertEquals("Z0101,Z0102", i.getStringExtra("mobids"));
		assertEquals("2", i.getStringExtra("type"));
		assertEquals("地区生产总值,工业增加值", i.getStringExtra("titles"));
		assertEquals("统计数据 : 周边/珠三角城市", i.getStringExtra("cName"));
	}

	@Test
	public void queryBeforeTheAreaListSaysNoAreaChosen() {
		// No catalogue load or progress event happens, so the area list is empty and the query
		// gives the same compare_dbcs toast.
		a = Robolectric.buildActivity(PeripheryListActivity.class, new Intent().putExtra("id", "zb01")).setup().get();
		a.findViewById(R.id.periphery_queryBtn).performClick();
		waitFor(() -> a.getString(R.string.compare_dbcs).equals(latestToast()));
	}

	@Test
	public void offlineShowsNoData() throws Exception {
		open();
		js(web, "CATE", "addMobIds", "Z0101", "地区生产总值");
		// One indicator and the area in row 2 are chosen before the server goes offline.
		tick(2);
		offline();
		a.findViewById(R.id.periphery_queryBtn).performClick();
		waitFor(() -> a.getString(R.string.no_data).equals(latestToast()));
		// The failed query shows no_data and starts no activity.
		assertEquals(null, nextStartedActivity());
	}
}
