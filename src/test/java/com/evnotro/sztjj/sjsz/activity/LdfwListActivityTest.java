/*
 * Checks the leader-service list for two type ids. The list loads a first page of 10 rows from
 * newsListJson.action, and a pull loads page 2 with one more row. Tapping a row's button starts
 * NewsActivity or MuPDFActivity with the whole list as JSON. The second test starts offline, waits
 * for the loading dialog to close, then comes back online and pulls.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.bean.ListItem2;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

public class LdfwListActivityTest extends ServerTestBase {

	@Test
	public void itemListPagesAndOpensItems() throws Exception {
		for (String id : new String[] { "ld1", "ld2" }) {
			int before = requestsTo("newsListJson.action").size();
			Intent i = new Intent(RuntimeEnvironment.getApplication(), LdfwListActivity.class)
					.putExtra("typeId", id).putExtra("title", "T" + id).putExtra("cName", "领导服务 : T" + id);
			LdfwListActivity a = Robolectric.buildActivity(LdfwListActivity.class, i).setup().get();
			assertEquals("T" + id, ((TextView) a.findViewById(R.id.main_text)).getText().toString());
			PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.news_list);
			// The first reply fills ten rows, and its request carries the type id as the id field.
			waitFor(() -> count(p) == 10);
			assertEquals(id, requestsTo("newsListJson.action").get(before).field("id"));
			// This pull asks for the next page, so the second request has pageNow 2 and adds one
			// row.
			pull(p, false);
			waitFor(() -> count(p) == 11);
			assertEquals("2", requestsTo("newsListJson.action").get(before + 1).field("pageNow"));

			// Rows 9 and 10 come from different pages; index and array must still use the row's
			// position in the whole list.
			for (int row = 9; row < 11; row++) {
				ListItem2 it = (ListItem2) rows(p).getItem(row);
				tap(p, row, R.id.news_btn);
				Intent go = nextStartedActivity();
				// An empty ext opens NewsActivity; any other value opens the PDF viewer.
				assertEquals("".equals(it.getExt()) ? NewsActivity.class.getName() : MuPDFActivity.class.getName(),
						go.getComponent().getClassName());
				assertEquals(row, go.getIntExtra("index", -1));
				assertEquals(it.id, go.getStringExtra("no"));
				// The array extra holds every loaded row, so the entry at the passed index is this
				// same item.
				assertEquals(it.id, new JSONArray(go.getStringExtra("array")).getJSONObject(row).getString("id"));
				assertEquals("T" + id, go.getStringExtra("cTitle"));
				assertEquals(id, go.getStringExtra("typeId"));
				assertEquals("领导服务 : T" + id, go.getStringExtra("cName"));
			}
			a.findViewById(R.id.guidlist_back).performClick();
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void failedFirstLoadClosesTheSpinnerAndALaterPullLoads() {
		// Keeps the network state that offline() returns so online(net) can restore it later.
		NetworkInfo net = offline();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LdfwListActivity.class)
				.putExtra("typeId", "ld1").putExtra("title", "T").putExtra("cName", "领导服务 : T");
		LdfwListActivity a = Robolectric.buildActivity(LdfwListActivity.class, i).setup().get();
		Dialog pd = ShadowDialog.getLatestDialog();
		// Even though the first load fails, the loading dialog is closed.
		waitFor(() -> !pd.isShowing());
		online(net);
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.news_list);
		pull(p, false);
		waitFor(() -> count(p) == 1);
		// After the failed first load, the pull still asks for pageNow 2.
		assertEquals("2", lastRequestTo("newsListJson.action").field("pageNow"));
	}
}
