/*
 * Opens article screens for portal categories "2" and "10". open() fetches page "1" of the list
 * through HtmlResolveManager.getHtmlBeanList, packs it into the JSON "array" extra that the
 * activity pages through, and starts HtmlActivity at one index. The static beans field keeps that
 * list so tests can compare the page against it. The loaded and news helpers from NewsActivityTest
 * read the last URL and call the page bridge. The tests cover content fetching, paging with the
 * previous and next buttons, and the favourite toggle.
 */
package com.evnotro.sztjj.sjsz.activity;

import static com.evnotro.sztjj.sjsz.activity.NewsActivityTest.loaded;
import static com.evnotro.sztjj.sjsz.activity.NewsActivityTest.news;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.bean.HtmlBean;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.manager.HtmlResolveManager;

public class HtmlActivityTest extends ServerTestBase {

	/**
	 * Replaced by every open() call, so the asserts after a second open compare against that
	 * call's list.
	 */
	private static List<HtmlBean> beans;

	static HtmlActivity open(String type, int index) throws Exception {
		beans = HtmlResolveManager.getHtmlBeanList(type, "1");
		JSONArray arr = new JSONArray();
		for (HtmlBean b : beans)
			arr.put(new JSONObject().put("no", b.getId()).put("publishTime", b.getDate()).put("title", b.getTitle()));
		HtmlBean b = beans.get(index);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class).putExtra("index", index)
				.putExtra("no", b.getId()).putExtra("title", b.getTitle()).putExtra("publishTime", b.getDate())
				.putExtra("cName", "2".equals(type) ? "统计分析" : "统计信息").putExtra("array", arr.toString())
				.putExtra("typeId", type);
		return Robolectric.buildActivity(HtmlActivity.class, i).setup().get();
	}

	@Test
	public void readsPortalArticles() throws Exception {
		for (String type : new String[] { "2", "10" }) {
			HtmlActivity a = open(type, 1);
			assertEquals("file:///android_asset/news.html", loaded(a));
			JSONObject o = new JSONObject((String) news(a, "loadNewsJson"));
			// The article is fetched by its id, and its first request goes to the portal host
			// rather than the app server.
			assertEquals("stats-portal.example", requestsTo(beans.get(1).getId()).get(0).host());
			assertTrue(o.getString("content").contains("<style>"));
			assertTrue(o.getString("content").contains("src=\"http://www.stats-bureau.example/"));
			assertEquals(beans.get(1).getDate(), o.getString("updateTime"));
			assertEquals(beans.get(1).getTitle(), news(a, "loadNewsTitle"));
			assertEquals(beans.get(1).getDate(), news(a, "loadNewsSubTitle"));
			assertEquals("2".equals(type) ? "统计分析" : "统计信息",
					((TextView) a.findViewById(R.id.text_title)).getText().toString());
		}
	}

	@Test
	public void pagesToNeighbouringPortalArticles() throws Exception {
		HtmlActivity a = open("2", 0);
		// On index 0 the previous button has no earlier article to go to, so only the next click
		// produces a page call.
		a.findViewById(R.id.page_pre).performClick();
		a.findViewById(R.id.page_next).performClick();
		waitFor(() -> loaded(a).startsWith("javascript:News.html("));
		// Cuts out the JSON argument: "javascript:News.html(" is 21 characters, and the final
		// character is the closing parenthesis.
		JSONObject o = new JSONObject(loaded(a).substring(21, loaded(a).length() - 1));
		assertEquals(beans.get(1).getId(), o.getString("no"));
		assertEquals(beans.get(1).getTitle(), o.getString("title"));
		assertEquals(beans.get(1).getDate(), o.getString("updateTime"));
		assertTrue(o.getString("content").contains("www.stats-bureau.example"));
		a.findViewById(R.id.page_pre).performClick();
		// Going back from article 1 reloads article 0, whose quoted id then appears in the call.
		waitFor(() -> loaded(a).contains(JSONObject.quote(beans.get(0).getId())));

		HtmlActivity last = open("2", beans.size() - 1);
		last.findViewById(R.id.page_next).performClick();
		// On the last article there is nothing to wait for, so a short sleep and idle give any
		// load a chance to happen before the URL is checked to be unchanged.
		Thread.sleep(300);
		idle();
		assertEquals("file:///android_asset/news.html", loaded(last));
	}

	@Test
	public void favouriteTogglesStoredPortalArticle() throws Exception {
		HtmlActivity a = open("10", 3);
		a.findViewById(R.id.btn_favortite).performClick();
		assertEquals("收藏成功", latestToast());
		Favortite f = DBUtil.getFavortiteDao(a).queryBuilder().list().get(0);
		assertEquals(beans.get(3).getId(), f.getDataId());
		assertEquals("html", f.getFileType());
		assertEquals("10", f.getType());
		// A second click removes the stored row, leaving the favourites table empty.
		a.findViewById(R.id.btn_favortite).performClick();
		assertEquals("已取消收藏", latestToast());
		assertEquals(0, DBUtil.getFavortiteDao(a).queryBuilder().list().size());
	}
}
