/*
 * Opens NewsCateActivity with a type extra and drives its page through the NEWSCATE bridge.
 * loadCateJson asks the server for the categories of that type, loadNewsInfo opens an item and
 * loadMore opens the category list. open() replaces the shared activity and web view fields that
 * header() and the bridge calls use, so each test calls it before reading them. A NEWSCATE item
 * opens NewsActivity, while an INFOCATE item opens a document viewer.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class NewsCateActivityTest extends ServerTestBase {

	/**
	 * Reassigned by every open(); earlier activities are simply dropped.
	 */
	private NewsCateActivity activity;
	private WebView web;

	private void open(String type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsCateActivity.class).putExtra("type", type);
		activity = Robolectric.buildActivity(NewsCateActivity.class, i).setup().get();
		web = (WebView) activity.findViewById(R.id.webView);
	}

	private String header() {
		return ((TextView) activity.findViewById(R.id.text_newsinfo)).getText().toString();
	}

	@Test
	public void categoryHomeLoadsTheCategoriesOfItsType() throws Exception {
		// Each row holds the type extra, the expected header, and the first category's id and
		// name.
		String[][] cases = { { "NEWSCATE", "信息", "xw1", "统计新闻" }, { "DYNAMICCATE", "动态", "dt1", "工作动态" } };
		for (String[] c : cases) {
			open(c[0]);
			assertEquals(c[1], header());
			assertEquals("file:///android_asset/newsCate.html", shadowOf(web).getLastLoadedUrl());
			// Reading the request at index before picks the first category request made by this
			// load, not one from an earlier case.
			int before = requestsTo("newsCateJson.action").size();
			JSONArray cates = new JSONArray((String) js(web, "NEWSCATE", "loadCateJson"));
			assertEquals(c[0], requestsTo("newsCateJson.action").get(before).field("id"));
			// Both types return two categories, the first holding four items.
			assertEquals(2, cates.length());
			assertEquals(c[2], cates.getJSONObject(0).getString("id"));
			assertEquals(c[3], cates.getJSONObject(0).getString("name"));
			assertEquals(4, cates.getJSONObject(0).getJSONArray("news").length());
		}
	}

	@Test
	public void categoryItemOpensArticleOrDocument() throws Exception {
		open("NEWSCATE");
		JSONArray cates = new JSONArray((String) js(web, "NEWSCATE", "loadCateJson"));
		String no = cates.getJSONObject(1).getJSONArray("news").getJSONObject(2).getString("id");
		// The arguments are category index 1, item index 2, item id, title and cName; typeId and
		// typeName come from category 1.
		js(web, "NEWSCATE", "loadNewsInfo", 1, 2, no, "标题", "数据发布");
		Intent news = nextStartedActivity();
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(2, news.getIntExtra("index", -1));
		assertEquals(no, news.getStringExtra("no"));
		assertEquals("标题", news.getStringExtra("title"));
		assertEquals("数据发布", news.getStringExtra("cName"));
		assertEquals("xw2", news.getStringExtra("typeId"));
		assertEquals("数据发布", news.getStringExtra("typeName"));
		// The array extra is that category's news list as JSON text, so NewsActivity pages only
		// within this category.
		assertEquals(cates.getJSONObject(1).getJSONArray("news").toString(), news.getStringExtra("array"));

		open("INFOCATE");
		assertEquals("资料", header());
		cates = new JSONArray((String) js(web, "NEWSCATE", "loadCateJson"));
		no = cates.getJSONObject(0).getJSONArray("news").getJSONObject(1).getString("id");
		js(web, "NEWSCATE", "loadNewsInfo", 0, 1, no, "年鉴", "统计年鉴");
		Intent doc = nextStartedActivity();
		// Documents go to a viewer activity named by class string with ACTION_VIEW, carrying the
		// same no, index and category extras.
		assertEquals("com.artifex.mupdfdemo.MuPDFActivity", doc.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, doc.getAction());
		assertEquals(no, doc.getStringExtra("no"));
		assertEquals(1, doc.getIntExtra("index", -1));
		assertEquals("zl1", doc.getStringExtra("typeId"));
		assertEquals("统计年鉴", doc.getStringExtra("typeName"));
	}

	@Test
	public void moreOpensTheCategoryList() throws Exception {
		// Each row holds the opening type, the type handed to the list and category 1's id;
		// INFOCATE is passed on as is, while DYNAMICCATE hands NEWSCATE to the list.
		String[][] cases = { { "INFOCATE", "INFOCATE", "zl2" }, { "DYNAMICCATE", "NEWSCATE", "dt2" } };
		for (String[] c : cases) {
			open(c[0]);
			JSONArray cates = new JSONArray((String) js(web, "NEWSCATE", "loadCateJson"));
			// loadMore takes a category index, and the list gets that category's id and name.
			js(web, "NEWSCATE", "loadMore", 1);
			Intent list = nextStartedActivity();
			assertEquals(NewsListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(c[1], list.getStringExtra("type"));
			assertEquals(c[2], list.getStringExtra("typeId"));
			assertEquals(cates.getJSONObject(1).getString("name"), list.getStringExtra("typeName"));
		}
	}
}
