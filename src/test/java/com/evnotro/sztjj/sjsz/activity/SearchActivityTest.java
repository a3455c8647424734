/*
 * Walks from the journal home screen into SearchActivity and searches journals by type, year and
 * issue. select() sets a spinner, then forces a measure, layout and idle so the selection callback
 * runs and the dependent spinners refresh. search() clicks search, waits until the list gets a new
 * adapter and returns the request the server saw, or null when none arrived. Depending on the
 * type, a result opens either the PDF viewer or NewsActivity. An unreachable server gives an empty
 * list and the no_data toast.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

import standin.server.Request;

public class SearchActivityTest extends ServerTestBase {

	private static void select(SearchActivity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		View root = a.getWindow().getDecorView();
		// A Spinner reports a new selection only after layout, so a fixed 480 by 800 pass plus
		// idle() makes the listener fire before the next check.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		idle();
	}

	/** Clicks search and waits for the reply to be shown; returns the request the server received. */
	private static Request search(SearchActivity a, ListView results) {
		int before = requestsTo("searchDzqk.action").size();
		// The current adapter is kept so the wait ends only when the reply replaces it, which also
		// happens when the request fails.
		Object old = results.getAdapter();
		a.findViewById(R.id.search_btn).performClick();
		waitFor(() -> results.getAdapter() != old);
		// Taking the request at the count recorded before the click picks this search's request,
		// even if later ones arrive.
		return requestsTo("searchDzqk.action").size() > before ? requestsTo("searchDzqk.action").get(before) : null;
	}

	@Test
	public void searchesJournalsAndOpensResults() throws Exception {
		DzqkViewPageActivity home = Robolectric.buildActivity(DzqkViewPageActivity.class).setup().get();
		PullToRefreshListView homeList = (PullToRefreshListView) home.findViewById(R.id.news_list);
		// The home list must load first because the search intent carries its data; the array
		// extra includes a search entry.
		waitFor(() -> count(homeList) > 0);
		home.findViewById(R.id.dzqk_search).performClick();
		Intent started = nextStartedActivity();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getStringExtra("array").contains("\"search\""));

		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
		ListView results = (ListView) a.findViewById(R.id.search_listview);
		select(a, R.id.search_type, 0);
		Spinner nd = (Spinner) a.findViewById(R.id.search_nd);
		// Type 0 offers two years with 2015 and its second issue preselected; picking 2016 resets
		// the issue to the first.
		assertEquals(2, nd.getCount());
		assertEquals("2015", nd.getSelectedItem());
		assertEquals("2期", ((Spinner) a.findViewById(R.id.search_sq)).getSelectedItem());
		select(a, R.id.search_nd, 1);
		assertEquals("2016", nd.getSelectedItem());
		assertEquals("1期", ((Spinner) a.findViewById(R.id.search_sq)).getSelectedItem());
		Request r = search(a, results);
		// Type position 0 is sent as searchType 5, and the selected issue as searchSq 1.
		assertEquals("5", r.field("searchType"));
		assertEquals("2016", r.field("searchNd"));
		assertEquals("1", r.field("searchSq"));
		assertEquals(1, results.getAdapter().getCount());
		// The single result opens the document viewer with ext pdf, typeId 5 and index 0.
		shadowOf(results).performItemClick(0);
		Intent pdf = nextStartedActivity();
		assertEquals("com.artifex.mupdfdemo.MuPDFActivity", pdf.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("pdf", pdf.getStringExtra("ext"));
		assertEquals("电子期刊 : 统计月讯", pdf.getStringExtra("cName"));
		assertEquals("5", pdf.getStringExtra("typeId"));
		assertEquals(0, pdf.getIntExtra("index", -1));

		select(a, R.id.search_type, 1);
		// Type position 1 hides the issue spinner, so searchSq is sent empty and searchType is 6.
		assertEquals(View.GONE, a.findViewById(R.id.search_sq).getVisibility());
		r = search(a, results);
		assertEquals("6", r.field("searchType"));
		assertEquals("2016", r.field("searchNd"));
		assertEquals("", r.field("searchSq"));
		shadowOf(results).performItemClick(0);
		Intent news = nextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		// This result opens NewsActivity with an empty ext, and its array holds the returned item.
		assertEquals("gb11", news.getStringExtra("no"));
		assertEquals("", news.getStringExtra("ext"));
		assertEquals("电子期刊 : 统计公报", news.getStringExtra("cName"));
		assertEquals("6", news.getStringExtra("typeId"));
		assertTrue(news.getStringExtra("array").contains("gb11"));

		// a failed reply: the server can't be reached
		ServerSocket s = new ServerSocket(0);
		// The port is closed right after binding, so nothing listens and the search fails.
		int dead = s.getLocalPort();
		s.close();
		usePort(dead);
		assertEquals(null, search(a, results));
		assertEquals(a.getString(R.string.no_data), latestToast());
		// After the failure the list gets an empty adapter and the no_data toast shows.
		assertEquals(0, results.getAdapter().getCount());
	}
}
