/*
 * Checks NewsImgActivity, which shows picture news from an array passed in the intent rather than
 * fetched from the server. open() builds three entries, b0 to b2, whose img tags carry width and
 * height. The tests check that the shown content drops those attributes and that the title and
 * subtitle come from the chosen entry. They also check that paging moves between entries and stops
 * at both ends.
 */
package com.evnotro.sztjj.sjsz.activity;

import static com.evnotro.sztjj.sjsz.activity.NewsActivityTest.loaded;
import static com.evnotro.sztjj.sjsz.activity.NewsActivityTest.news;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class NewsImgActivityTest extends ServerTestBase {

	private static NewsImgActivity open(int index) throws Exception {
		// Each entry's updateTime is a digit string built from n and read later as epoch
		// milliseconds; its content wraps an img with width and height in a styled paragraph.
		JSONArray arr = new JSONArray();
		for (int n = 0; n < 3; n++)
			arr.put(new JSONObject().put("id", "b" + n).put("name", "图" + n).put("updateTime", "14580000" + n + "00000")
					.put("content", "<p style=\"x\"><img src=\"http://a/b" + n + ".png\" width=\"600\" height=\"400\"></p>"));
		// Only index and array are passed; no category or title extras are needed here.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsImgActivity.class).putExtra("index", index)
				.putExtra("array", arr.toString());
		return Robolectric.buildActivity(NewsImgActivity.class, i).setup().get();
	}

	@Test
	public void readsPictureNews() throws Exception {
		for (int n = 0; n < 2; n++) {
			NewsImgActivity a = open(n);
			assertEquals("file:///android_asset/news.html", loaded(a));
			JSONObject o = new JSONObject((String) news(a, "loadNewsJson"));
			assertEquals("b" + n, o.getString("id"));
			// The img keeps only its src, so width and height were removed.
			assertTrue(o.getString("content").contains("<img src=\"http://a/b" + n + ".png\">"));
			assertEquals("图" + n, news(a, "loadNewsTitle"));
			assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.getLong("updateTime"))),
					news(a, "loadNewsSubTitle"));
			// The header is the fixed picture news title for every entry.
			assertEquals("图片新闻", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
			// The favourite button is hidden for picture news.
			assertEquals(View.GONE, a.findViewById(R.id.btn_favortite).getVisibility());
		}
	}

	@Test
	public void pagesToNeighbouringPictureNews() throws Exception {
		NewsImgActivity a = open(0);
		// At index 0 previous is ignored, and the asset page stays the last load.
		a.findViewById(R.id.page_pre).performClick();
		assertEquals("file:///android_asset/news.html", loaded(a));
		a.findViewById(R.id.page_next).performClick();
		// Two next presses move from b0 to b2, each injected as a javascript: call that carries
		// the entry's JSON.
		a.findViewById(R.id.page_next).performClick();
		String url = loaded(a);
		assertTrue(url.startsWith("javascript:News.html({\"id\":\"b2\""));
		// The injected JSON is also stripped of width, not just the content served to the page.
		assertFalse(url.contains("width="));
		assertEquals("图2", news(a, "loadNewsTitle"));
		// For entry 2 the time string is 14580000200000, formatted the same way as the article
		// subtitle.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(14580000200000L)), news(a, "loadNewsSubTitle"));
		a.findViewById(R.id.page_next).performClick();
		// Next at the last entry changes nothing, so b2's call is still the last load.
		assertEquals(url, loaded(a));
		a.findViewById(R.id.page_pre).performClick();
		// Previous from b2 loads b1.
		assertTrue(loaded(a).startsWith("javascript:News.html({\"id\":\"b1\""));
	}
}
