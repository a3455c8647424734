/*
 * Drives the journal list screen against the test server. The first load sends newsCateJson.action
 * with id DZQK and fills four rows. A pull down and a pull up each add one request without
 * changing the count. Each of the first two rows' buttons starts LdfwListActivity with title,
 * cName and typeId extras. A second test starts offline, where the search button starts nothing,
 * then goes online and pulls up to get the four rows.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

public class DzqkViewPageActivityTest extends ServerTestBase {

	@Test
	public void journalListPullsAndOpensIssues() {
		// Counted first so the indices stay valid whatever earlier tests sent: the first load is
		// request before, the pull down is before+1 and the pull up is before+2.
		int before = requestsTo("newsCateJson.action").size();
		DzqkViewPageActivity a = Robolectric.buildActivity(DzqkViewPageActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.news_list);
		waitFor(() -> count(ptr) > 0);
		ListItemAdapter adapter = (ListItemAdapter) rows(ptr);
		assertEquals(4, adapter.getCount());
		assertEquals("DZQK", requestsTo("newsCateJson.action").get(before).field("id"));

		pull(ptr, true);
		// Size before+2 means the first load plus the pull-down refresh. Waiting for the header to
		// hide as well makes sure the refresh has finished before the next pull starts.
		waitFor(() -> requestsTo("newsCateJson.action").size() == before + 2 && !ptr.isHeaderShown());
		pull(ptr, false);
		waitFor(() -> requestsTo("newsCateJson.action").size() == before + 3 && !ptr.isFooterShown());
		// Both pulls leave the adapter at four rows with this server data.
		assertEquals(4, adapter.getCount());

		String[] names = { "统计月讯", "统计公报" };
		for (int i = 0; i < 2; i++) {
			android.view.View row = adapter.getView(i, null, find(ptr, ListView.class));
			assertEquals(names[i], ((TextView) row.findViewById(R.id.text_title)).getText().toString());
			row.findViewById(R.id.guid_btn).performClick();
			Intent next = nextStartedActivity();
			assertEquals(LdfwListActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(names[i], next.getStringExtra("title"));
			assertEquals("电子期刊 : " + names[i], next.getStringExtra("cName"));
			// The server gives typeId 5 for the first row and 6 for the second, and cName is the
			// 电子期刊 : prefix plus the row title.
			assertEquals(i == 0 ? "5" : "6", next.getStringExtra("typeId"));
		}
	}

	@Test
	public void firstLoadOfflineThenPullUpOnline() {
		NetworkInfo network = offline();
		DzqkViewPageActivity a = Robolectric.buildActivity(DzqkViewPageActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.news_list);
		// The progress dialog closing marks the end of the failed offline load.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.dzqk_search).performClick();
		// While offline, the search button starts no activity.
		assertNull(nextStartedActivity());

		online(network);
		pull(ptr, false);
		// A pull up after the failed first load fetches all four rows.
		waitFor(() -> count(ptr) == 4);
		assertFalse(ptr.isFooterShown());
	}
}
