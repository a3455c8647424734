/*
 * Hosts a DzqkFragment of type 5 in a bare FragmentActivity and exercises its pull-to-refresh
 * issue list against the test server. shown() adds the fragment with commitNow before reading its
 * view, then sets the visible hint as a pager would when the page comes into view. The first test
 * pages forward, refreshes and checks what each row opens. The second starts on an unreachable
 * port and checks that the loading dialog closes and that a later pull still loads.
 */
package com.evnotro.sztjj.sjsz.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.activity.NewsActivity;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

/** The fragment DzqkViewPageActivity builds but never attaches, attached to a host as a pager would. */
public class DzqkFragmentTest extends ServerTestBase {

	private FragmentActivity host;

	private PullToRefreshListView shown() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DzqkFragment f = new DzqkFragment();
		Bundle args = new Bundle();
		args.putString("type", "5");
		f.setArguments(args);
		// commitNow runs the transaction synchronously, so f.getView() is already set for the
		// lines that follow.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		f.setUserVisibleHint(true);
		return (PullToRefreshListView) f.getView().findViewById(R.id.news_list);
	}

	@Test
	public void issueListPullsAndOpensIssues() {
		PullToRefreshListView ptr = shown();
		ListView list = find(ptr, ListView.class);
		waitFor(() -> rows(ptr) != null);
		ListAdapter adapter = rows(ptr);
		// The first page brings ten rows for id 5 with pageNow 1; a pull from the bottom asks for
		// page 2 and appends three, giving 13.
		assertEquals(10, adapter.getCount());
		assertEquals("5", lastRequestTo("newsListJson.action").field("id"));
		assertEquals("1", lastRequestTo("newsListJson.action").field("pageNow"));
		assertEquals("2016年第3期", ((TextView) adapter.getView(0, null, list).findViewById(R.id.dzqk_text_qx)).getText().toString());

		pull(ptr, false);
		waitFor(() -> adapter.getCount() == 13);
		assertEquals("2", lastRequestTo("newsListJson.action").field("pageNow"));
		// A pull from the top asks for page 1 again; the wait also needs the header hidden, so the
		// refresh has finished before pageTime is read.
		pull(ptr, true);
		waitFor(() -> "1".equals(lastRequestTo("newsListJson.action").field("pageNow")) && !ptr.isHeaderShown());
		assertEquals("1457316000000", lastRequestTo("newsListJson.action").field("pageTime"));

		// The index extra is one less than the clicked list position: position 1 gives 0 and
		// position 3 gives 2.
		shadowOf(list).performItemClick(1);
		Intent news = shadowOf(host).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("yx13", news.getStringExtra("no"));
		assertEquals(0, news.getIntExtra("index", -1));
		assertEquals("统计月讯", news.getStringExtra("cName"));
		assertEquals("5", news.getStringExtra("typeId"));
		shadowOf(list).performItemClick(3);
		Intent pdf = shadowOf(host).getNextStartedActivity();
		// A row whose ext is pdf goes to the PDF viewer with ACTION_VIEW instead of NewsActivity.
		assertEquals("com.artifex.mupdfdemo.MuPDFActivity", pdf.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("yx11", pdf.getStringExtra("no"));
		assertEquals("pdf", pdf.getStringExtra("ext"));
		assertEquals(2, pdf.getIntExtra("index", -1));
	}

	@Test
	public void failedFirstLoadClosesAndTheNextPageShows() throws Exception {
		// Nothing listens on port 1, so the first load fails.
		usePort(1);
		PullToRefreshListView ptr = shown();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Once the app points at the working server again, the bottom pull asks for page 2 even
		// though page 1 never loaded, and that page holds three rows.
		pointAppAtServer();
		pull(ptr, false);
		waitFor(() -> count(ptr) == 3);
		assertEquals("2", lastRequestTo("newsListJson.action").field("pageNow"));
	}
}
