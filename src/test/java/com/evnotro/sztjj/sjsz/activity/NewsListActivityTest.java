package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter2;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;

import standin.server.Request;

public class NewsListActivityTest extends ServerTestBase {

	private static NewsListActivity open(String typeId, String typeName) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class).putExtra("type", "NEWSCATE")
				.putExtra("typeId", typeId).putExtra("typeName", typeName);
		return Robolectric.buildActivity(NewsListActivity.class, i).setup().get();
	}

	private static Request last() {
		List<Request> r = requestsTo("newsListJson.action");
		return r.get(r.size() - 1);
	}

	@Test
	public void categoryListPagesAndOpensArticles() throws Exception {
		NewsListActivity a = open("xw1", "统计新闻");
		assertEquals("统计新闻", ((TextView) a.findViewById(R.id.text_newsinfo)).getText().toString());
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.news_list);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		ListItemAdapter2 adapter = (ListItemAdapter2) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(10, adapter.getCount());
		assertEquals("xw1", last().field("id"));
		assertEquals("1", last().field("pageNow"));
		assertEquals("0", last().field("pageTime"));

		pull(ptr, false);
		waitFor(() -> adapter.getCount() == 11);
		assertEquals("2", last().field("pageNow"));
		pull(ptr, true);
		waitFor(() -> "1".equals(last().field("pageNow")) && !ptr.isHeaderShown());
		assertEquals(adapter.getItems().get(0).getRealTime(), last().field("pageTime"));

		adapter.getView(10, null, list).findViewById(R.id.news_btn).performClick();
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
		ListView list2 = ((PullToRefreshListView) b.findViewById(R.id.news_list)).getRefreshableView();
		waitFor(() -> list2.getAdapter() != null);
		ListItemAdapter2 adapter2 = (ListItemAdapter2) ((HeaderViewListAdapter) list2.getAdapter()).getWrappedAdapter();
		adapter2.getView(0, null, list2).findViewById(R.id.news_btn).performClick();
		assertEquals("xb11", nextStartedActivity().getStringExtra("no"));
	}

	@Test
	public void offlineListFallsBackToTheCachedPage() {
		NewsListActivity a = open("xw1", "统计新闻");
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.news_list)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		int before = requestsTo("newsListJson.action").size();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsListActivity b = open("xw2", "数据发布");
		ListView list2 = ((PullToRefreshListView) b.findViewById(R.id.news_list)).getRefreshableView();
		waitFor(() -> list2.getAdapter() != null);
		ListItemAdapter2 adapter = (ListItemAdapter2) ((HeaderViewListAdapter) list2.getAdapter()).getWrappedAdapter();
		assertEquals(10, adapter.getCount());
		assertEquals("xa11", adapter.getItems().get(0).id);
		assertEquals(before, requestsTo("newsListJson.action").size());
	}

	@Test
	public void emptyCategoryShowsNoData() {
		NewsListActivity a = open("none", "无");
		waitFor(() -> a.getString(R.string.no_data).equals(latestToast()));
		assertEquals("none", last().field("id"));
	}
}
