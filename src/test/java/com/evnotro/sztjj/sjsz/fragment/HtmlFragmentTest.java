/*
 * Exercises the two portal-backed list pages of ViewPageActivity, model 1 with type 2 and model 2
 * with type 10, using NewsFragmentTest.listOf to find each list. Each page is fetched as a
 * numbered Default_ htm file, so paging asks for 1.htm and then 2.htm, and a refresh brings the
 * list back to ten rows. Tapping a row's button opens HtmlActivity with the row's id, time and
 * category name, plus the shown rows as a JSON array.
 */
package com.evnotro.sztjj.sjsz.fragment;

import static com.evnotro.sztjj.sjsz.fragment.NewsFragmentTest.listOf;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.activity.HtmlActivity;
import com.evnotro.sztjj.sjsz.bean.ListItem2;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

public class HtmlFragmentTest extends ServerTestBase {

	@Test
	public void portalListsPageAndOpenArticles() throws Exception {
		// Each entry holds the type, the path prefix of the page files and the category name that
		// the opened article carries.
		String[][] pages = { { "2", "/009/Default_", "统计分析" }, { "10", "/010/Default_", "统计信息" } };
		for (int n = 0; n < 2; n++) {
			String[] pg = pages[n];
			PullToRefreshListView p = listOf(n + 1, pg[0]);
			waitFor(() -> count(p) == 10);
			assertEquals("stats-portal.example", requestsTo(pg[1] + "1.htm").get(0).host());
			pull(p, false);
			waitFor(() -> count(p) > 10);
			assertEquals(1, requestsTo(pg[1] + "2.htm").size());
			pull(p, true);
			waitFor(() -> count(p) == 10 && !p.isHeaderShown());

			ListItem2 it = (ListItem2) rows(p).getItem(1);
			tap(p, 1, R.id.news_btn);
			Intent go = nextStartedActivity();
			assertEquals(HtmlActivity.class.getName(), go.getComponent().getClassName());
			assertEquals(pg[2], go.getStringExtra("cName"));
			// Here the index extra equals the tapped row position, and the array holds just the
			// ten rows shown after the refresh.
			assertEquals(1, go.getIntExtra("index", -1));
			assertEquals(it.id, go.getStringExtra("no"));
			assertEquals(it.publishTime, go.getStringExtra("publishTime"));
			assertEquals(pg[0], go.getStringExtra("typeId"));
			JSONArray arr = new JSONArray(go.getStringExtra("array"));
			assertEquals(10, arr.length());
			assertEquals(it.title, arr.getJSONObject(1).getString("title"));
		}
	}

	@Test
	public void failedFirstLoadThenTheNextPageShows() {
		// the portal is reached by name: a proxy where nothing listens stands for no network
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		PullToRefreshListView p;
		try {
			p = listOf(1, "2");
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		pull(p, false);
		waitFor(() -> count(p) > 0);
		// After the failed start, the first row that loads carries index 0, so the failed attempt
		// did not shift the numbering.
		assertEquals(0, ((ListItem2) rows(p).getItem(0)).index);
	}
}
