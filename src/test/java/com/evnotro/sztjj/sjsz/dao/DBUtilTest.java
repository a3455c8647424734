/*
 * Runs DBUtil against a real SQLite file under Robolectric. One test switches the bound user
 * between calls and checks that cached rows are kept per user, so each user reads back only what
 * was stored while it was bound. The other test walks most DBUtil entry points and then counts
 * file descriptors still open on the database. bind must run before the DBUtil calls, since the
 * rows read back change with the user bound in BindingManager.
 */
package com.evnotro.sztjj.sjsz.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.evnotro.sztjj.sjsz.constant.Status;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.util.RSAServerUtil;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Binds a user as LoginAction does: fields sealed with the private key, the public key kept. */
	private void bind(String userId) throws Exception {
		// The user id is encrypted with the private key, and the matching public key is stored
		// alongside it.
		JSONObject keys = RSAServerUtil.getKeyObject();
		String priv = keys.getString("privateKey");
		BindingManager.setUser(ctx, RSAServerUtil.encryptByPrivateKey(userId, priv), "", "", "", "",
				keys.getString("publicKey"));
	}

	@Test
	public void cachedDataBelongsToItsUser() throws Exception {
		bind("u1");
		DBUtil.initData(ctx, "A01", "guid", "一号的数据", "100");
		assertEquals("一号的数据", DBUtil.getDataStr(ctx, "A01", "guid"));
		// Switching to u2 hides u1's row for the same no and type, and the read gives an empty
		// string rather than null.
		bind("u2");
		assertEquals("", DBUtil.getDataStr(ctx, "A01", "guid"));
		DBUtil.initData(ctx, "A01", "guid", "二号的数据", "200");
		assertEquals("二号的数据", DBUtil.getDataStr(ctx, "A01", "guid"));
		bind("u1");
		assertEquals("一号的数据", DBUtil.getDataStr(ctx, "A01", "guid"));
		DBUtil.initData(ctx, "A01", "guid", "一号的新数据", "300");
		assertEquals("一号的新数据", DBUtil.getDataStr(ctx, "A01", "guid"));
		assertEquals("300", DBUtil.getDataUpdateTime(ctx, "A01", "guid"));
		// Two users wrote under A01/guid, yet the list for guid has one entry: getDataList returns
		// only the current user's rows, and u1's rewrite replaced its row instead of adding a
		// second.
		assertEquals(1, DBUtil.getDataList(ctx, "guid").size());
	}

	/** Descriptors this process holds open on the app's database file. */
	private int openHandles() throws Exception {
		// The canonical path is compared with the targets of the /proc/self/fd links, which
		// resolve to the open files; this relies on a host that exposes /proc.
		String db = ctx.getDatabasePath(DBUtil.getDB_NAME()).getCanonicalPath();
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (db.equals(fd.getCanonicalPath())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void everyCallClosesItsDatabase() throws Exception {
		bind("u1");
		DBUtil.initData(ctx, "A01", "guid", "数据", "100");
		DBUtil.getDataUpdateTime(ctx, "A01", "guid");
		DBUtil.getDataList(ctx, "guid");
		DBUtil.changeDataStatus(ctx, "u1", Status.Abnormal.getStatus());
		Info info = new Info(1L);
		DBUtil.insertInfo(ctx, info);
		// The same id inserted twice must raise, and the handle count at the end also covers the
		// insert that failed.
		try {
			DBUtil.insertInfo(ctx, info);
			fail("the second insert of one id");
		} catch (RuntimeException expected) {
		}
		DBUtil.deleteInfo(ctx, info);
		DBUtil.insertLog(ctx, new Log());
		assertEquals(0, openHandles());
	}
}
