/*
 * Tests the news lists inside ViewPageActivity and provides listOf, which HtmlFragmentTest reuses
 * to reach a list by pager model and fragment type. The knowledge list of type 1 is paged,
 * refreshed and tapped. A first load against an unreachable port is followed by a pull that works.
 * After a device is bound, the leader-service list of type 8 opens LdfwListActivity for each
 * category. Requests are counted before each step, so the request that step made can be read by
 * index.
 */
package com.evnotro.sztjj.sjsz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.action.LoginAction;
import com.evnotro.sztjj.sjsz.activity.LdfwListActivity;
import com.evnotro.sztjj.sjsz.activity.NewsActivity;
import com.evnotro.sztjj.sjsz.activity.ViewPageActivity;
import com.evnotro.sztjj.sjsz.bean.ListItem2;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

import standin.server.Request;

public class NewsFragmentTest extends ServerTestBase {

	/** The list of the n-th fragment of the class on the pager opened at page model. */
	static PullToRefreshListView listOf(int model, String type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewPageActivity.class).putExtra("model", model);
		ViewPageActivity a = Robolectric.buildActivity(ViewPageActivity.class, i).setup().get();
		idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.equals(f.getArguments().getString("type")))
				return (PullToRefreshListView) f.getView().findViewById(R.id.news_list);
		throw new AssertionError("no page");
	}

	@Test
	public void knowledgeListPagesAndOpensArticles() throws Exception {
		int before = requestsTo("newsListJson.action").size();
		PullToRefreshListView p = listOf(0, "1");
		waitFor(() -> count(p) == 10);
		ListItem2 first = (ListItem2) rows(p).getItem(0);
		List<Request> reqs = requestsTo("newsListJson.action");
		// The first request asks for type 1 with pageTime 0; after a refresh, the pageTime sent is
		// the first row's real time.
		assertEquals("1", reqs.get(before).field("id"));
		assertEquals("0", reqs.get(before).field("pageTime"));

		pull(p, false);
		// Page 2 adds one row, making 11, and the refresh from the top then sends a third request
		// while the eleven rows stay.
		waitFor(() -> count(p) == 11);
		assertEquals("2", requestsTo("newsListJson.action").get(before + 1).field("pageNow"));
		pull(p, true);
		waitFor(() -> requestsTo("newsListJson.action").size() == before + 3 && !p.isHeaderShown());
		assertEquals(first.getRealTime(), requestsTo("newsListJson.action").get(before + 2).field("pageTime"));
		// Row 10 is the appended row, and its bound title view matches the item.
		TextView title = (TextView) rows(p).getView(10, null, find(p, ListView.class)).findViewById(R.id.text_title);
		assertEquals(((ListItem2) rows(p).getItem(10)).title, title.getText().toString());

		for (int row = 0; row < 2; row++) {
			ListItem2 it = (ListItem2) rows(p).getItem(row);
			tap(p, row, R.id.news_btn);
			Intent go = nextStartedActivity();
			// A row with an empty ext opens NewsActivity and any other ext opens the PDF viewer;
			// here the index equals the row, and the array carries all eleven rows.
			assertEquals("".equals(it.getExt()) ? NewsActivity.class.getName() : MuPDFActivity.class.getName(),
					go.getComponent().getClassName());
			assertEquals(row, go.getIntExtra("index", -1));
			assertEquals(it.id, go.getStringExtra("no"));
			assertEquals("统计知识", go.getStringExtra("cName"));
			assertEquals("1", go.getStringExtra("typeId"));
			assertEquals(11, new JSONArray(go.getStringExtra("array")).length());
		}
	}

	@Test
	public void failedFirstLoadClosesAndTheNextPageShows() throws Exception {
		usePort(1);
		PullToRefreshListView p = listOf(0, "1");
		// With port 1 the first load fails, and the wait checks that the loading dialog was closed
		// after the failure.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		pointAppAtServer();
		pull(p, false);
		// Back on the server, the bottom pull asks for page 2, which holds one row, so the list
		// shows exactly that row.
		waitFor(() -> count(p) == 1);
		assertEquals("2", lastRequestTo("newsListJson.action").field("pageNow"));
	}

	@Test
	public void leaderServiceListOpensItsCategories() {
		// Binding with this code must succeed before the pager opens at model 3, since that page
		// exists only for a bound device.
		assertTrue(new LoginAction(RuntimeEnvironment.getApplication()).bindingDevice("123456"));
		PullToRefreshListView p = listOf(3, "8");
		waitFor(() -> count(p) == 2);
		for (int row = 0; row < 2; row++) {
			com.evnotro.sztjj.sjsz.bean.ListItem it = (com.evnotro.sztjj.sjsz.bean.ListItem) rows(p).getItem(row);
			tap(p, row, R.id.guid_btn);
			Intent go = nextStartedActivity();
			assertEquals(LdfwListActivity.class.getName(), go.getComponent().getClassName());
			assertEquals(it.id, go.getStringExtra("typeId"));
			// cName joins the fixed leader-service label and the row title with " : ".
			assertEquals("领导服务 : " + it.title, go.getStringExtra("cName"));
		}
	}
}
