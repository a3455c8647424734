/*
 * Exercises the indicator catalogue screen, whose WebView page indexCate.html talks to the
 * activity through the CATE bridge. Tests call bridge methods by name through js() and check the
 * effects. These are the catalogue JSON fetched from cateJson.action and cached, the tab id that
 * setGuidType reports after a tab click, and the intents started when the page opens an indicator,
 * a periphery category or a comparison. Each test calls open() first, which sets the fields a and
 * web that tab() and the asserts use.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class GuidListActivityTest extends ServerTestBase {

	private GuidListActivity a;
	private WebView web;

	private void open() {
		a = Robolectric.buildActivity(GuidListActivity.class).setup().get();
		web = (WebView) a.findViewById(R.id.webView);
	}

	/**
	 * Clicks the tab view, then asks the bridge for the type it now holds, so the return value
	 * shows which catalogue id the tab selected.
	 */
	private String tab(int id) throws Exception {
		a.findViewById(id).performClick();
		return (String) js(web, "CATE", "setGuidType");
	}

	@Test
	public void catalogueLoadsCategoriesAndImages() throws Exception {
		open();
		assertEquals("file:///android_asset/indexCate.html", shadowOf(web).getLastLoadedUrl());
		// Taken before the bridge call, so get(before) is the request caused by loadCateJson.
		int before = requestsTo("cateJson.action").size();
		String json = (String) js(web, "CATE", "loadCateJson");
		assertTrue(json.contains("jd01") && json.contains("A0102"));
		// The default tab asks the server for catalogue id "jd".
		assertEquals("jd", requestsTo("cateJson.action").get(before).field("id"));
		// Category images are stored in the directory that loadFilePath reports; a non-zero length
		// shows each file has content.
		String dir = (String) js(web, "CATE", "loadFilePath");
		assertTrue(new File(dir, "jd01.png").length() > 0);
		assertTrue(new File(dir, "jd02.png").length() > 0);
		// offline: the cached catalogue is shown
		offline();
		assertEquals(json, js(web, "CATE", "loadCateJson"));
	}

	@Test
	public void tabsSwitchCatalogue() throws Exception {
		open();
		assertEquals("nd", tab(R.id.page_nd));
		assertTrue(((String) js(web, "CATE", "loadCateJson")).contains("nd01"));
		assertEquals("zb", tab(R.id.page_zb));
		// The search button is hidden on the zb tab and shown again after returning to jd.
		assertEquals(View.GONE, a.findViewById(R.id.guidlist_search).getVisibility());
		assertEquals(a.getResources().getColor(R.color.blue), ((android.widget.TextView) a.findViewById(R.id.text_zb)).getCurrentTextColor());
		assertEquals("jd", tab(R.id.page_jd));
		assertEquals(View.VISIBLE, a.findViewById(R.id.guidlist_search).getVisibility());
	}

	@Test
	public void opensIndicatorWithTabExtras() throws Exception {
		open();
		// The arguments are the indicator id, its title, a sub-region entry and an industry list;
		// from the jd tab the intent also gets the export name 【进度】 and the cName 统计数据 : 进度.
		js(web, "CATE", "loadGuideline", "A0102", "规模以上工业增加值", "规模以上工业增加值分区_S0102", "轻工业_C0101,重工业_C0102,");
		Intent i = nextStartedActivity();
		assertEquals(GuidActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("A0102", i.getStringExtra("no"));
		assertEquals("【进度】", i.getStringExtra("exportCName"));
		assertEquals("统计数据 : 进度", i.getStringExtra("cName"));
		assertEquals("规模以上工业增加值分区_S0102", i.getStringExtra("subRegionId"));
		tab(R.id.page_zb);
		// On the zb tab the intent carries areaId "zb" and no cName.
		js(web, "CATE", "loadGuideline", "Z0101", "地区生产总值", "", "");
		i = nextStartedActivity();
		assertEquals("zb", i.getStringExtra("areaId"));
		assertEquals(null, i.getStringExtra("cName"));
	}

	@Test
	public void opensPeripheryCategory() throws Exception {
		open();
		tab(R.id.page_zb);
		// Passes the category id and title through to PeripheryListActivity, together with the
		// current tab id as areaId.
		js(web, "CATE", "jumpPeripheryActivity", "zb01", "珠三角城市");
		Intent i = nextStartedActivity();
		assertEquals(PeripheryListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("zb01", i.getStringExtra("id"));
		assertEquals("珠三角城市", i.getStringExtra("title"));
		assertEquals("zb", i.getStringExtra("areaId"));
	}

	@Test
	public void comparesChosenIndicators() throws Exception {
		open();
		a.findViewById(R.id.guidlist_search).performClick();
		// With no indicators added, the button only shows the compare_dbzb toast.
		assertEquals(a.getString(R.string.compare_dbzb), latestToast());
		tab(R.id.page_nd);
		// The comma-separated ids and titles are passed unchanged as the mobids and titles extras.
		js(web, "CATE", "addMobIds", "B0101,B0102", "常住人口,城镇新增就业人数");
		a.findViewById(R.id.guidlist_search).performClick();
		Intent i = nextStartedActivity();
		assertEquals(GuidCompareResultActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("B0101,B0102", i.getStringExtra("mobids"));
		assertEquals("常住人口,城镇新增就业人数", i.getStringExtra("titles"));
		assertEquals("1", i.getStringExtra("type"));
		// The cName follows the current tab; on nd it reads 年度 where jd gives 进度.
		assertEquals("统计数据 : 年度", i.getStringExtra("cName"));
		// a tab switch drops the choice
		tab(R.id.page_jd);
		a.findViewById(R.id.guidlist_search).performClick();
		assertEquals(null, nextStartedActivity());
	}
}
