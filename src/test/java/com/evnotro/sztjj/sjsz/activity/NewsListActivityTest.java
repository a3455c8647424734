/*
 * Opens NewsListActivity for a NEWSCATE category and checks its pull-to-refresh list. The tests
 * cover the first page request, loading a further page by pulling up, refreshing by pulling down
 * with the newest row's time, and opening an article with the whole loaded list. They also cover
 * the page shown offline and the no_data toast when nothing is cached or the category is empty.
 * Each check waits with waitFor until the adapter or the last request shows the reply, rather than
 * asserting straight after the action.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter2;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

public class NewsListActivityTest extends ServerTestBase {

	/**
	 * The type is always NEWSCATE; only the category id and its display name vary.
	 */
	private static NewsListActivity open(String typeId, String typeName) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class).putExtra("type", "NEWSCATE")
				.putExtra("typeId", typeId).putExtra("typeName", typeName);
		return Robolectric.buildActivity(NewsListActivity.class, i).setup().get();
	}

	@Test
	public void categoryListPagesAndOpensArticles() throws Exception {
		NewsListActivity a = open("xw1", "统计新闻");
		assertEquals("统计新闻", ((TextView) a.findViewById(R.id.text_newsinfo)).getText().toString());
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.news_list);
		waitFor(() -> rows(ptr) != null);
		ListItemAdapter2 adapter = (ListItemAdapter2) rows(ptr);
		// The first page holds 10 rows, fetched with pageNow 1 and pageTime 0.
		assertEquals(10, adapter.getCount());
		assertEquals("xw1", lastRequestTo("newsListJson.action").field("id"));
		assertEquals("1", lastRequestTo("newsListJson.action").field("pageNow"));
		assertEquals("0", lastRequestTo("newsListJson.action").field("pageTime"));

		// pull(ptr, false) asks for the next page; this category has one more item, so the count
		// reaches 11 and pageNow is 2.
		pull(ptr, false);
		waitFor(() -> adapter.getCount() == 11);
		assertEquals("2", lastRequestTo("newsListJson.action").field("pageNow"));
		// pull(ptr, true) refreshes from the top: pageNow goes back to 1, and the header must be
		// hidden again before the check.
		pull(ptr, true);
		waitFor(() -> "1".equals(lastRequestTo("newsListJson.action").field("pageNow")) && !ptr.isHeaderShown());
		// The refresh sends the first row's real time as pageTime.
		assertEquals(adapter.getItems().get(0).getRealTime(), lastRequestTo("newsListJson.action").field("pageTime"));

		// Tapping row 10's button opens NewsActivity at index 10 with an empty cName and all 11
		// loaded rows as its array, and the list activity finishes itself.
		tap(ptr, 10, R.id.news_btn);
		Intent news = nextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(10, news.getIntExtra("index", -1));
		assertEquals("xa01", news.getStringExtra("no"));
		assertEquals("", news.getStringExtra("cName"));
		assertEquals("xw1", news.getStringExtra("typeId"));
		assertEquals("统计新闻", news.getStringExtra("typeName"));
		assertEquals(11, new JSONArray(news.getStringExtra("array")).length());
		assertTrue(a.isFinishing());

		NewsListActivity b = open("xw2", "数据发布");
		PullToRefreshListView ptr2 = (PullToRefreshListView) b.findViewById(R.id.news_list);
		waitFor(() -> rows(ptr2) != null);
		tap(ptr2, 0, R.id.news_btn);
		// The first row of xw2 online is xb11.
		assertEquals("xb11", nextStartedActivity().getStringExtra("no"));
	}

	@Test
	public void offlineListFallsBackToTheCachedPage() {
		NewsListActivity a = open("xw1", "统计新闻");
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.news_list);
		waitFor(() -> rows(ptr) != null);
		// Recorded before going offline, so the final check shows that the offline open sent no
		// list request.
		int before = requestsTo("newsListJson.action").size();
		offline();
		NewsListActivity b = open("xw2", "数据发布");
		PullToRefreshListView ptr2 = (PullToRefreshListView) b.findViewById(R.id.news_list);
		waitFor(() -> rows(ptr2) != null);
		ListItemAdapter2 adapter = (ListItemAdapter2) rows(ptr2);
		assertEquals(10, adapter.getCount());
		// Offline, xw2 shows 10 rows starting with xa11 rather than the xb11 it gives online, so
		// the rows come from the page cached when xw1 loaded.
		assertEquals("xa11", adapter.getItems().get(0).id);
		assertEquals(before, requestsTo("newsListJson.action").size());
	}

	@Test
	public void offlineWithNothingCachedSaysNoData() {
		// The server is off before any list has loaded, so there is nothing to fall back to and
		// the toast is no_data.
		offline();
		NewsListActivity a = open("xw1", "统计新闻");
		waitFor(() -> a.getString(R.string.no_data).equals(latestToast()));
	}

	@Test
	public void emptyCategoryShowsNoData() {
		// A category with no rows still sends its id and ends with the no_data toast.
		NewsListActivity a = open("none", "无");
		waitFor(() -> a.getString(R.string.no_data).equals(latestToast()));
		assertEquals("none", lastRequestTo("newsListJson.action").field("id"));
	}
}
