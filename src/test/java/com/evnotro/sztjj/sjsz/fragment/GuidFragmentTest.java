/*
 * Checks GuidFragment's catalogue page: its WebView loads indexCate.html, and the page reads the
 * catalogue JSON and a file path through the CATE bridge. Tapping the nd and zb tabs changes which
 * catalogue the next loadCateJson call returns. A loadGuideline call from the page starts
 * GuidActivity with the number and title it was given and no areaId.
 */
package com.evnotro.sztjj.sjsz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.activity.GuidActivity;

public class GuidFragmentTest extends ServerTestBase {

	@Test
	public void catalogueFragment() throws Exception {
		// UNREACHED: hosted here in a plain activity, made visible as a pager would
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuidFragment f = new GuidFragment();
		// Here the hint is set before the transaction, unlike in DzqkFragmentTest; the WebView has
		// still loaded its page by the time the view is read.
		f.setUserVisibleHint(true);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		WebView web = (WebView) f.getView().findViewById(R.id.webView);
		assertEquals("file:///android_asset/indexCate.html", shadowOf(web).getLastLoadedUrl());
		// Counting first lets the second request after this point be checked: the first is the
		// default catalogue load, and the second follows the nd tab.
		int before = requestsTo("cateJson.action").size();
		assertTrue(((String) js(web, "CATE", "loadCateJson")).contains("jd01"));
		assertTrue(((String) js(web, "CATE", "loadFilePath")).length() > 0);
		f.getView().findViewById(R.id.page_nd).performClick();
		assertTrue(((String) js(web, "CATE", "loadCateJson")).contains("nd01"));
		assertEquals("nd", requestsTo("cateJson.action").get(before + 1).field("id"));
		assertEquals(host.getResources().getColor(R.color.blue), ((TextView) f.getView().findViewById(R.id.text_nd)).getCurrentTextColor());
		f.getView().findViewById(R.id.page_zb).performClick();
		assertTrue(((String) js(web, "CATE", "loadCateJson")).contains("zb01"));

		// An A-prefixed and a B-prefixed number take the same route to GuidActivity, each without
		// an areaId.
		for (String no : new String[] { "A0101", "B0101" }) {
			js(web, "CATE", "loadGuideline", no, "t" + no);
			Intent i = shadowOf(host).getNextStartedActivity();
			assertEquals(GuidActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(no, i.getStringExtra("no"));
			assertEquals("t" + no, i.getStringExtra("title"));
			assertNull(i.getStringExtra("areaId"));
		}
	}
}
