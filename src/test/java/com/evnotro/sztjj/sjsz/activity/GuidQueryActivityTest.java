/*
 * Checks the period query flow across three steps. GuidActivity starts GuidQueryActivity with the
 * years its data covers. The query screen turns spinner choices into a searchStr sent to
 * searchGuid.action and finishes with the reply in the "obj" extra, and GuidActivity reloads its
 * page with that reply. query() builds a fresh query activity from the same start intent on each
 * call, so every run begins from the default selections.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class GuidQueryActivityTest extends ServerTestBase {

	/**
	 * Sets the position and lets the selection listeners run, which may refill the spinners that
	 * depend on this one.
	 */
	private static void select(Activity a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		idle();
	}

	/** Runs one query and returns the searchStr the server received. */
	private String query(Intent start, int startMonth, int endYear) {
		GuidQueryActivity q = Robolectric.buildActivity(GuidQueryActivity.class, start).setup().get();
		select(q, R.id.startYear, 0);
		select(q, R.id.startMonth, startMonth);
		select(q, R.id.endYear, endYear);
		// An end month is chosen only when an end year beyond position 0 is picked; with position
		// 0 the end part stays empty, as in "M,2015年10月,".
		if (endYear > 0)
			select(q, R.id.endMonth, 0);
		int before = requestsTo("searchGuid.action").size();
		q.findViewById(R.id.query_btn).performClick();
		// The click sends the query, and the activity finishes once the reply is handled; waitFor
		// polls until then.
		waitFor(q::isFinishing);
		ShadowActivity s = shadowOf(q);
		// The result code is RESULT_CANCELED even when the query succeeds; the reply is carried in
		// the "obj" extra.
		assertEquals(Activity.RESULT_CANCELED, s.getResultCode());
		assertTrue(s.getResultIntent().getStringExtra("obj").contains("A0101"));
		return requestsTo("searchGuid.action").get(before).field("searchStr");
	}

	@Test
	public void queryByPeriodRange() throws Exception {
		Intent in = new Intent().putExtra("no", "A0101").putExtra("title", "地区生产总值").putExtra("areaId", "jd")
				.putExtra("subRegionId", "").putExtra("industryId", "");
		GuidActivity g = Robolectric.buildActivity(GuidActivity.class, in).setup().get();
		WebView web = (WebView) g.findViewById(R.id.web_guid);
		// Loading the indicator data first supplies the year list that is passed on as
		// "2015,2016".
		js(web, "GUID", "loadGuidJson");
		// UNREACHED: the query control is hidden; shown here to reach its handler
		g.findViewById(R.id.tool_query).setVisibility(View.VISIBLE);
		g.findViewById(R.id.tool_query).performClick();
		Intent start = nextStartedActivity();
		assertEquals(GuidQueryActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("2015,2016", start.getStringExtra("yearList"));

		// Start year position 0 with start month position 8 gives 2015年10月; end year position 2
		// with end month position 0 gives 2016年02月.
		assertEquals("M,2015年10月,", query(start, 8, 0));
		assertEquals("M,2015年10月,2016年02月", query(start, 8, 2));
		GuidQueryActivity q = Robolectric.buildActivity(GuidQueryActivity.class, start).setup().get();
		// Choosing the later start year cuts the end-year spinner down to 2 entries.
		select(q, R.id.startYear, 1);
		assertEquals(2, ((Spinner) q.findViewById(R.id.endYear)).getCount());

		// the answer replaces the indicator data and the page is loaded again
		int n = requestsTo("searchGuid.action").size();
		Intent data = new Intent().putExtra("obj", "{\"no\":\"A0101\",\"button\":\"总量,0\",\"q\":1}");
		// Hands the reply back to GuidActivity as an activity result, with the same
		// RESULT_CANCELED code the query screen used.
		shadowOf(g).receiveResult(start, Activity.RESULT_CANCELED, data);
		assertEquals("file:///android_asset/guid.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(((String) js(web, "GUID", "loadGuidJson")).contains("\"q\":1"));
		// After this reply, the type the bridge reports to the page is "1".
		assertEquals("1", js(web, "GUID", "showCurrentType"));
	}
}
