/*
 * Starts the comparison result screen with hand-built intents and waits until its WebView loads
 * guidResult.html. It then reads what the GUIDRESULT bridge hands to the page. open() also returns
 * the getCompareChartData.action request the screen sent, so tests can check that intent extras
 * become request fields. Further tests cover the offline toast, the year and month spinners that
 * send Guid.tableHtml with an index, and the favourite button. That button saves or deletes a
 * Favortite row keyed by the intent, and its icon shows the stored state.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.dao.FavortiteDao;

import standin.server.Request;

public class GuidCompareResultActivityTest extends ServerTestBase {

	/**
	 * Both fields are replaced by each open() call, so later asserts refer to the screen opened
	 * most recently.
	 */
	private GuidCompareResultActivity a;
	private WebView web;

	private Request open(String type, String mobids, String titles, String areas) {
		Intent i = new Intent().putExtra("type", type).putExtra("mobids", mobids).putExtra("titles", titles)
				.putExtra("cName", "统计数据 : 进度");
		// The areas extra is added only when given, so comparisonChart can assert that the request
		// has no areas field at all.
		if (areas != null)
			i.putExtra("areas", areas);
		// The count is taken before the screen starts, so get(before) is the request this screen
		// made and not an earlier one.
		int before = requestsTo("getCompareChartData.action").size();
		a = shown(i);
		web = (WebView) a.findViewById(R.id.result_webView);
		return requestsTo("getCompareChartData.action").get(before);
	}

	/** Starts the result screen with the intent and waits until its page is loaded with the reply. */
	static GuidCompareResultActivity shown(Intent i) {
		GuidCompareResultActivity r = Robolectric.buildActivity(GuidCompareResultActivity.class, i).setup().get();
		WebView page = (WebView) r.findViewById(R.id.result_webView);
		// The asset page is loaded only after the reply has arrived, so waiting for its URL also
		// waits for the data.
		waitFor(() -> "file:///android_asset/guidResult.html".equals(shadowOf(page).getLastLoadedUrl()));
		return r;
	}

	/**
	 * Returns the last URL handed to the WebView, including javascript: calls, so tests see the
	 * latest command sent to the page.
	 */
	private String page() {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void comparisonChart() throws Exception {
		Request r = open("1", "A0101,A0102", "地区生产总值,规模以上工业增加值", null);
		assertEquals("A0101,A0102", r.field("mobids"));
		assertEquals("1", r.field("type"));
		assertNull(r.field("areas"));
		String json = (String) js(web, "GUIDRESULT", "loadGuidJson");
		assertTrue(json.contains("\"chart\"") && json.contains("规模以上工业增加值"));
		// With no units in the intent, the bridge's loadTbuni returns null.
		assertNull(js(web, "GUIDRESULT", "loadTbuni"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nf_spinner).getVisibility());
		// A second open replaces the screen; type 2 with two areas sends them through unchanged as
		// the areas field.
		r = open("2", "Z0101", "地区生产总值", "440300,深圳_440100,广州_");
		assertEquals("440300,深圳_440100,广州_", r.field("areas"));
		assertTrue(((String) js(web, "GUIDRESULT", "loadGuidJson")).contains("广州"));
	}

	@Test
	public void offlineShowsNoData() {
		offline();
		a = Robolectric.buildActivity(GuidCompareResultActivity.class, new Intent().putExtra("type", "1")
				.putExtra("mobids", "A0101")).setup().get();
		waitFor(() -> a.getString(R.string.no_data).equals(latestToast()));
	}

	@Test
	public void comparisonPeriod() throws Exception {
		open("1", "A0101,A0102", "地区生产总值,规模以上工业增加值", null);
		Spinner nf = (Spinner) a.findViewById(R.id.nf_spinner);
		Spinner yf = (Spinner) a.findViewById(R.id.yf_spinner);
		// Year position 1 moves the month spinner to 12月 and sends table index 3.
		nf.setSelection(1);
		idle();
		assertEquals("12月", yf.getSelectedItem());
		assertEquals("javascript:Guid.tableHtml('3')", page());
		// Month position 2 then sends table index 5.
		yf.setSelection(2);
		idle();
		assertEquals("javascript:Guid.tableHtml('5')", page());
		// Setting both spinners to the positions they already hold leaves the page at index 5.
		yf.setSelection(2);
		nf.setSelection(1);
		idle();
		assertEquals("javascript:Guid.tableHtml('5')", page());
	}

	/**
	 * Returns the drawable resource the favourite image was created from, which tells
	 * btn_favortite (not saved) from btn_favortite2 (saved).
	 */
	private int icon() {
		return shadowOf(a.findViewById(R.id.btn_favortite_img).getBackground()).getCreatedFromResId();
	}

	/**
	 * Finds rows by title; the same title "甲,乙" is reused across opens, so the row count shows
	 * whether a second row was added.
	 */
	private List<Favortite> saved(String title) {
		return DBUtil.getFavortiteDao(a).queryBuilder().where(FavortiteDao.Properties.Title.eq(title)).list();
	}

	@Test
	public void comparisonFavourite() throws Exception {
		open("1", "A0101,A0102", "甲,乙", null);
		assertEquals(R.drawable.btn_favortite, icon());
		a.findViewById(R.id.btn_favortite).performClick();
		assertEquals(a.getString(R.string.favortite_success), latestToast());
		Favortite f = saved("甲,乙").get(0);
		assertEquals("1", f.getIndex());
		assertEquals("A0101,A0102", f.getDataId());
		assertEquals("multi", f.getFavorType());
		assertEquals(R.drawable.btn_favortite2, icon());
		// The same title with type 2 and an area does not count as saved: the icon is plain again,
		// and a click adds a second row.
		open("2", "Z0101", "甲,乙", "440300,深圳_");
		assertEquals(R.drawable.btn_favortite, icon());
		a.findViewById(R.id.btn_favortite).performClick();
		assertEquals(2, saved("甲,乙").size());
		// reopened: saved; a click deletes only the matching row
		open("2", "Z0101", "甲,乙", "440300,深圳_");
		assertEquals(R.drawable.btn_favortite2, icon());
		// Deleting from the type 2 screen removes only its row, and the type 1 row (index "1")
		// remains.
		a.findViewById(R.id.btn_favortite).performClick();
		assertEquals(a.getString(R.string.delete), latestToast());
		assertEquals("1", saved("甲,乙").get(0).getIndex());
		assertEquals(1, saved("甲,乙").size());
	}
}
