package com.evnotro.sztjj.sjsz.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.util.Resources;

/** UNREACHED: the controllers set up and submitted to an executor, as a caller would. */
public class CacheControllerTest extends ServerTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ExecutorService pool = Executors.newSingleThreadExecutor();

	private String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(ctx.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void pageCacheWritesChangedPagesOnly() throws Exception {
		for (String no : new String[] { "CATE", "HELP" }) {
			DataCacheController c = new DataCacheController();
			c.setNo(no);
			c.setUrl(Resources.htmlURL());
			c.setContext(ctx);
			assertFalse(pool.submit(c).get());
			assertEquals(no, lastRequestTo("getHtml.action").field("no"));
			assertEquals("0", lastRequestTo("getHtml.action").field("updateTime"));
			assertTrue(file(no + ".html").contains(no));
			assertTrue(pool.submit(c).get());
			assertEquals("1458201600000", lastRequestTo("getHtml.action").field("updateTime"));
		}
		assertEquals("1458201600000", lastRequestTo("getHtml.action").field("roleUpdateTime"));
		assertTrue(file("ROLE.html").contains("ROLE"));
		assertTrue(new File(ctx.getFilesDir(), "jd01.png").length() > 0);
		assertEquals("1458201600000", DBUtil.getDataUpdateTime(ctx, "jd01", "IMGE"));
	}

	@Test
	public void fileCacheComparesLastModified() throws Exception {
		for (String name : new String[] { "jd01.png", "nd02.png" }) {
			FileCacheController c = new FileCacheController();
			c.setFile_url(Resources.imageURL() + name);
			c.setContext(ctx);
			assertFalse(pool.submit(c).get());
			assertTrue(pool.submit(c).get());
			assertTrue(ctx.getSharedPreferences("cache", 0).getLong(Resources.imageURL() + name, 0) > 0);
		}
	}
}
