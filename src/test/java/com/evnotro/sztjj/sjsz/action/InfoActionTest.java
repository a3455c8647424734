package com.evnotro.sztjj.sjsz.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.dao.DBUtil;

import standin.server.Request;

/** UNREACHED: loadInfoJson called off the UI thread. */
public class InfoActionTest extends ServerTestBase {

	@Test
	public void infoDetailIsFetchedThenServedFromCache() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ExecutorService pool = Executors.newSingleThreadExecutor();
		for (String no : new String[] { "za11", "xb10" }) {
			JSONObject first = pool.submit(() -> new InfoAction(ctx).loadInfoJson(no)).get();
			Request r = lastRequestTo("infoJson.action");
			assertEquals(no, r.field("no"));
			assertEquals("0", r.field("updateTime"));
			assertTrue(first.getBoolean("newinfo"));
			assertTrue(first.getString("content").length() > 0);
			assertEquals(first.getString("content"), new JSONObject(DBUtil.getDataStr(ctx, no, "INFO")).getString("content"));

			JSONObject again = pool.submit(() -> new InfoAction(ctx).loadInfoJson(no)).get();
			assertEquals(first.getString("updateTime"), lastRequestTo("infoJson.action").field("updateTime"));
			assertFalse(again.getBoolean("newinfo"));
			assertEquals(first.getString("content"), again.getString("content"));
		}
	}
}
