/*
 * Checks ShowWebImageActivity, which the openImage call on a page's NEWS bridge starts with a
 * picture's URL. open() makes that call, builds the started activity and checks that the URL
 * appears in its text view. Pictures the test server serves must load into the ImageView with a
 * nonzero width. A missing picture, and one whose name has brackets, must instead give the
 * load-failure toast. The portal article's picture must be fetched under the outside host the
 * article names.
 */
package com.evnotro.sztjj.sjsz.activity;

import static com.evnotro.sztjj.sjsz.activity.NewsActivityTest.news;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class ShowWebImageActivityTest extends ServerTestBase {

	@Test
	public void showsTheArticleImageOrSaysItFailed() throws Exception {
		// Two of the names are served and must load; missing.png and chart[1].png must end in the
		// failure toast.
		String[] images = { "article1.png", "banner2.png", "missing.png", "chart[1].png" };
		for (String name : images) {
			String src = "http://" + server.address() + "/sztjj/images/news/" + name;
			// A one-entry picture news page with empty content only hosts the openImage call.
			Intent in = new Intent().putExtra("index", 0).putExtra("array",
					"[{\"id\":\"b\",\"name\":\"n\",\"content\":\"\",\"updateTime\":\"0\"}]");
			NewsImgActivity page = Robolectric.buildActivity(NewsImgActivity.class, in).setup().get();
			// The toast count is taken before opening, so the wait needs a new toast and not one
			// left by an earlier image.
			int toasts = ShadowToast.shownToastCount();
			ImageView iv = open(page, src);
			if (name.startsWith("missing") || name.startsWith("chart"))
				waitFor(() -> ShadowToast.shownToastCount() > toasts && "图片加载失败".equals(latestToast()));
			else
				waitFor(() -> iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() > 0);
		}
	}

	/** The portal article's root-relative picture, from the outside site www.stats-bureau.example. */
	@Test
	public void showsThePortalArticleImage() throws Exception {
		// HtmlActivityTest.open supplies the portal article, whose content must hold an absolute
		// src under the UploadFiles path.
		HtmlActivity page = HtmlActivityTest.open("2", 0);
		Matcher src = Pattern.compile("src=\"(http://www.stats-bureau.example/UploadFiles/[^\"]+)\"")
				.matcher(new JSONObject((String) news(page, "loadNewsJson")).getString("content"));
		assertTrue(src.find());
		ImageView iv = open(page, src.group(1));
		waitFor(() -> iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() > 0);
		// The request recorded for the picture's path carries the outside host name, so the image
		// was asked for under that host and not the server's own address.
		assertEquals("www.stats-bureau.example", lastRequestTo(URI.create(src.group(1)).getPath()).host());
	}

	/** Taps the page's picture as its script does and opens the viewer that it starts. */
	private static ImageView open(Activity page, String src) throws Exception {
		// openImage must start the viewer with the src as passed; the assertions check its class
		// and the shown path.
		news(page, "openImage", src);
		Intent go = nextStartedActivity();
		assertEquals(ShowWebImageActivity.class.getName(), go.getComponent().getClassName());
		ShowWebImageActivity a = Robolectric.buildActivity(ShowWebImageActivity.class, go).setup().get();
		assertEquals(src, ((TextView) a.findViewById(R.id.show_webimage_imagepath_textview)).getText().toString());
		return (ImageView) a.findViewById(R.id.show_webimage_imageview);
	}
}
