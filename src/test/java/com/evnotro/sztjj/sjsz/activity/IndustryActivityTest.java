/*
 * Walks from GuidActivity to the per-industry screen and checks its chart. The industryId extra
 * lists industries as name_id pairs separated by commas. The industry screen requests
 * guidHtml.action with "GUID_" plus the selected industry id: C0101 first, then C0102 after its
 * spinner moves to position 1. The table and chart buttons switch the same page through
 * Guid.tableHtml and Guid.chartHtml calls.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class IndustryActivityTest extends ServerTestBase {

	@Test
	public void industryChartPerIndustry() throws Exception {
		Intent in = new Intent().putExtra("no", "A0102").putExtra("title", "规模以上工业增加值").putExtra("areaId", "nd")
				.putExtra("subRegionId", "x_S0102").putExtra("industryId", "轻工业_C0101,重工业_C0102,");
		GuidActivity g = Robolectric.buildActivity(GuidActivity.class, in).setup().get();
		// With this intent the tool_fxq control is hidden, and tool_fcy leads on to the industry
		// screen.
		assertEquals(View.GONE, g.findViewById(R.id.tool_fxq).getVisibility());
		g.findViewById(R.id.tool_fcy).performClick();
		Intent i = nextStartedActivity();
		assertEquals(IndustryActivity.class.getName(), i.getComponent().getClassName());

		IndustryActivity a = Robolectric.buildActivity(IndustryActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.industry_guid);
		assertEquals("file:///android_asset/industryGuid.html", shadowOf(web).getLastLoadedUrl());
		// The title is the indicator title followed by 分产业.
		assertEquals("规模以上工业增加值分产业", ((TextView) a.findViewById(R.id.title_textView)).getText().toString());
		// Taken before loadGuidJson, so get(before) is the first industry request and before + 1
		// is the one sent after the spinner change.
		int before = requestsTo("guidHtml.action").size();
		assertTrue(((String) js(web, "GUID", "loadGuidJson")).contains("C0101"));
		assertEquals("GUID_C0101", requestsTo("guidHtml.action").get(before).field("no"));

		a.findViewById(R.id.industry_tableBtn).performClick();
		// The table button sends index 0 to the page and makes the chart button visible, so the
		// two views can be switched back.
		assertEquals("javascript:Guid.tableHtml('0')", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.industry_chartBtn).getVisibility());
		a.findViewById(R.id.industry_chartBtn).performClick();
		assertEquals("javascript:Guid.chartHtml('0')", shadowOf(web).getLastLoadedUrl());

		Spinner cylx = (Spinner) a.findViewById(R.id.industry_cylx);
		cylx.setSelection(1);
		idle();
		// Changing the industry reloads the whole page rather than calling a page function, and
		// the next loadGuidJson fetches C0102.
		assertEquals("file:///android_asset/industryGuid.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(((String) js(web, "GUID", "loadGuidJson")).contains("C0102"));
		assertEquals("GUID_C0102", requestsTo("guidHtml.action").get(before + 1).field("no"));
	}
}
