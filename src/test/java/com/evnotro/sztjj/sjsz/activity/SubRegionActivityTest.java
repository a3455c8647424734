/*
 * Drives the sub-region path end to end. A GuidActivity started with a sub-region id is clicked
 * through to SubRegionActivity, whose WebView loads guid.html and pulls its JSON through the GUID
 * script bridge. The test then changes the year and month spinners and checks the JavaScript call
 * that each selection sends back into the page. The request count is read before the bridge call,
 * so the new guidHtml.action request can be picked out by index whatever earlier tests sent.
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

public class SubRegionActivityTest extends ServerTestBase {

	@Test
	public void subRegionTableByPeriod() throws Exception {
		// industryId is empty, and subRegionId carries a name and an id after the last underscore;
		// only the S0102 part is expected to reach the started activity as no.
		Intent in = new Intent().putExtra("no", "A0102").putExtra("title", "规模以上工业增加值").putExtra("areaId", "jd")
				.putExtra("subRegionId", "规模以上工业增加值分区_S0102").putExtra("industryId", "");
		GuidActivity g = Robolectric.buildActivity(GuidActivity.class, in).setup().get();
		assertEquals(View.GONE, g.findViewById(R.id.tool_fcy).getVisibility());
		g.findViewById(R.id.tool_fxq).performClick();
		Intent i = nextStartedActivity();
		assertEquals(SubRegionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("S0102", i.getStringExtra("no"));

		SubRegionActivity a = Robolectric.buildActivity(SubRegionActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.subRegion_guid);
		assertEquals("file:///android_asset/guid.html", shadowOf(web).getLastLoadedUrl());
		int before = requestsTo("guidHtml.action").size();
		String json = (String) js(web, "GUID", "loadGuidJson");
		assertTrue(json.contains("罗湖区"));
		assertEquals("GUID_S0102", requestsTo("guidHtml.action").get(before).field("no"));
		assertEquals("分县区", ((TextView) a.findViewById(R.id.subRegion_title)).getText().toString());
		assertEquals("规模以上工业增加值分区", ((TextView) a.findViewById(R.id.title_textView)).getText().toString());
		assertEquals("2", js(web, "GUID", "showCurrentType"));

		Spinner nf = (Spinner) a.findViewById(R.id.subRegion_nf);
		Spinner yf = (Spinner) a.findViewById(R.id.subRegion_yf);
		// idle() runs the queued selection callbacks; without it the spinner listeners would not
		// have fired yet and the last loaded URL would still be the page itself.
		nf.setSelection(1);
		idle();
		assertEquals("2015年", nf.getSelectedItem());
		assertEquals("12月", yf.getSelectedItem());
		// The argument passed to Guid.tableHtml is not the spinner position: year index 1 with
		// month 12 gives '3', and month index 2 then gives '5'.
		assertEquals("javascript:Guid.tableHtml('3')", shadowOf(web).getLastLoadedUrl());
		yf.setSelection(2);
		idle();
		assertEquals("javascript:Guid.tableHtml('5')", shadowOf(web).getLastLoadedUrl());
	}
}
