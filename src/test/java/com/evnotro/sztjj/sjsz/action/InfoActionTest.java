package com.evnotro.sztjj.sjsz.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.dao.DBUtil;

import standin.server.Request;

/** J89 (UNREACHED): loadInfoJson called off the UI thread. */
public class InfoActionTest extends ServerTestBase {

	@Test
	public void infoDetailIsFetchedThenServedFromCache() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ExecutorService pool = Executors.newSingleThreadExecutor();
		for (String no : new String[] { "za11", "xb10" }) {
			JSONObject first = pool.submit(() -> new InfoAction(ctx).loadInfoJson(no)).get();
			List<Request> r = requestsTo("infoJson.action");
			assertEquals(no, r.get(r.size() - 1).field("no"));
			assertEquals("0", r.get(r.size() - 1).field("updateTime"));
			assertTrue(first.getBoolean("newinfo"));
			assertTrue(first.getString("content").length() > 0);
			assertEquals(first.getString("content"), new JSONObject(DBUtil.getDataStr(ctx, no, "INFO")).getString("content"));

			JSONObject again = pool.submit(() -> new InfoAction(ctx).loadInfoJson(no)).get();
			r = requestsTo("infoJson.action");
			assertEquals(first.getString("updateTime"), r.get(r.size() - 1).field("updateTime"));
			assertFalse(again.getBoolean("newinfo"));
			assertEquals(first.getString("content"), again.getString("content"));
		}
	}
}
