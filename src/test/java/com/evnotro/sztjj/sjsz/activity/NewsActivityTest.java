/*
 * Opens NewsActivity with intents built from a real list reply and checks article loading, paging
 * and favourites. open() fetches the first list page once through NewsListAction, caches it in the
 * static list and passes it as the array extra along with the chosen index. The activity loads the
 * news.html asset and serves the article through the NEWS bridge that news() calls. Paging pushes
 * the next article in through a javascript: URL, failed paging keeps the shown article's id and
 * index, and the favourite button toggles a single stored row. news() and loaded() are also used
 * by the picture news and image viewer tests.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.action.NewsListAction;
import com.evnotro.sztjj.sjsz.dao.DBUtil;

import standin.server.Request;

public class NewsActivityTest extends ServerTestBase {

	/** Calls a method of the page bridge NEWS as the page script does. */
	public static Object news(Activity a, String method, Object... args) throws Exception {
		// Looks the WebView up by id, so it works for any activity whose layout has web_news.
		return js((WebView) a.findViewById(R.id.web_news), "NEWS", method, args);
	}

	/**
	 * Returns the last URL the view loaded: either the asset page or a javascript: call that
	 * pushes a new article into it.
	 */
	public static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_news)).getLastLoadedUrl();
	}

	/**
	 * Shared by all tests and filled on first use, so every test sees the same list and the same
	 * ids.
	 */
	private static JSONArray list;

	private static NewsActivity open(int index, String typeId, String cName) throws Exception {
		// The list arguments are passed as strings, and the reply is reused, so the server sees
		// only one list request however many activities are opened.
		if (list == null)
			list = new NewsListAction(RuntimeEnvironment.getApplication()).loadNewsListJson("1", "1", "1", "0");
		JSONObject o = list.getJSONObject(index);
		// Every extra except index is a string; ext and typeName are empty, and the whole list
		// goes in as JSON text, which the activity uses for paging.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("index", index)
				.putExtra("no", o.getString("id")).putExtra("title", o.getString("name")).putExtra("cName", cName)
				.putExtra("array", list.toString()).putExtra("ext", "").putExtra("typeId", typeId).putExtra("typeName", "");
		return Robolectric.buildActivity(NewsActivity.class, i).setup().get();
	}

	private static String header(Activity a) {
		return ((TextView) a.findViewById(R.id.text_title)).getText().toString();
	}

	@Test
	public void readsArticles() throws Exception {
		for (int n = 0; n < 2; n++) {
			// Two cases: index 1 under type 1 with a plain category name, and index 2 under type 8
			// with a name containing a colon.
			NewsActivity a = open(n + 1, n == 0 ? "1" : "8", n == 0 ? "统计知识" : "领导服务 : 经济运行分析");
			assertEquals("file:///android_asset/news.html", loaded(a));
			JSONObject o = new JSONObject((String) news(a, "loadNewsJson"));
			Request r = lastRequestTo("newsJson.action");
			// The article request sends the chosen list entry's id as no.
			assertEquals(list.getJSONObject(n + 1).getString("id"), r.field("no"));
			assertTrue(o.getString("content").contains("<style>"));
			assertTrue(o.getString("content").contains("<img"));
			// The img tags must have lost their width, height and style attributes while the
			// article's style block stays; (?s) lets . cross line breaks.
			assertFalse(o.getString("content").matches("(?s).*<img[^>]*(width|height|style)=.*"));
			assertEquals(list.getJSONObject(n + 1).getString("name"), news(a, "loadNewsTitle"));
			// The subtitle is updateTime read as epoch milliseconds and formatted in the default
			// time zone.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.getLong("updateTime"))),
					news(a, "loadNewsSubTitle"));
			// The header is cName cut before " : ", so the second case shows only the part before
			// the colon.
			assertEquals(n == 0 ? "统计知识" : "领导服务", header(a));
			// The paging bar is visible for type 1 and gone for type 8.
			assertEquals(n == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.page).getVisibility());
		}
	}

	@Test
	public void pagesToNeighbouringArticles() throws Exception {
		NewsActivity a = open(0, "1", "统计知识");
		// At index 0 there is no previous article, so pressing previous leaves the asset page as
		// the last load.
		a.findViewById(R.id.page_pre).performClick();
		assertEquals("file:///android_asset/news.html", loaded(a));
		a.findViewById(R.id.page_next).performClick();
		String url = loaded(a);
		// Next fetches article 1 and injects it with a javascript: call instead of reloading the
		// asset page.
		assertTrue(url.startsWith("javascript:News.html({"));
		assertEquals(list.getJSONObject(1).getString("id"), lastRequestTo("newsJson.action").field("no"));
		a.findViewById(R.id.page_pre).performClick();
		// Going back fetches article 0 again and produces a different javascript: URL.
		assertFalse(url.equals(loaded(a)));
		assertEquals(list.getJSONObject(0).getString("id"), lastRequestTo("newsJson.action").field("no"));

		a = open(list.length() - 1, "1", "统计知识");
		// At the last index next does nothing, so the asset page is still the last load.
		a.findViewById(R.id.page_next).performClick();
		assertEquals("file:///android_asset/news.html", loaded(a));
	}

	@Test
	public void failedPagingKeepsTheShownArticle() throws Exception {
		NewsActivity a = open(0, "1", "统计知识");
		// After offline() the next-page fetch cannot succeed.
		offline();
		a.findViewById(R.id.page_next).performClick();
		// Favouriting after the failed page stores article 0 with index 0, which shows that the
		// current id and index were not advanced.
		a.findViewById(R.id.btn_favortite).performClick();
		com.evnotro.sztjj.sjsz.dao.Favortite f = DBUtil.getFavortiteDao(a).queryBuilder().list().get(0);
		assertEquals(list.getJSONObject(0).getString("id"), f.getDataId());
		assertEquals("0", f.getIndex());
	}

	@Test
	public void favouriteTogglesStoredArticle() throws Exception {
		NewsActivity a = open(2, "1", "统计知识");
		// The first press stores one row of type article, keeping the list index as the string
		// "2".
		a.findViewById(R.id.btn_favortite).performClick();
		assertEquals("收藏成功", latestToast());
		assertEquals(1, DBUtil.getFavortiteDao(a).queryBuilder().list().size());
		com.evnotro.sztjj.sjsz.dao.Favortite f = DBUtil.getFavortiteDao(a).queryBuilder().list().get(0);
		assertEquals(list.getJSONObject(2).getString("id"), f.getDataId());
		assertEquals("article", f.getFavorType());
		assertEquals("2", f.getIndex());
		// A fresh activity for the same article finds the stored row, so the press deletes it
		// instead of adding a second one.
		a = open(2, "1", "统计知识");
		a.findViewById(R.id.btn_favortite).performClick();
		assertEquals("已取消收藏", latestToast());
		assertEquals(0, DBUtil.getFavortiteDao(a).queryBuilder().list().size());
	}
}
