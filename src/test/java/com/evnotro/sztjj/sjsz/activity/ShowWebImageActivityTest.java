package com.evnotro.sztjj.sjsz.activity;

import static com.evnotro.sztjj.sjsz.activity.NewsActivityTest.news;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class ShowWebImageActivityTest extends ServerTestBase {

	@Test
	public void showsTheArticleImageOrSaysItFailed() throws Exception {
		String[] images = { "article1.png", "banner2.png", "missing.png" };
		for (String name : images) {
			String src = "http://" + server.address() + "/sztjj/images/news/" + name;
			Intent in = new Intent().putExtra("index", 0).putExtra("array",
					"[{\"id\":\"b\",\"name\":\"n\",\"content\":\"\",\"updateTime\":\"0\"}]");
			NewsImgActivity page = Robolectric.buildActivity(NewsImgActivity.class, in).setup().get();
			news(page, "openImage", src);
			Intent go = nextStartedActivity();
			assertEquals(ShowWebImageActivity.class.getName(), go.getComponent().getClassName());
			ShowWebImageActivity a = Robolectric.buildActivity(ShowWebImageActivity.class, go).setup().get();
			assertEquals(src, ((TextView) a.findViewById(R.id.show_webimage_imagepath_textview)).getText().toString());
			ImageView iv = (ImageView) a.findViewById(R.id.show_webimage_imageview);
			if (name.startsWith("missing"))
				waitFor(() -> "图片加载失败".equals(latestToast()));
			else
				waitFor(() -> iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() > 0);
		}
	}
}
