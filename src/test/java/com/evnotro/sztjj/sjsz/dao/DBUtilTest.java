package com.evnotro.sztjj.sjsz.dao;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.util.RSAServerUtil;

import de.greenrobot.dao.query.QueryBuilder;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** NewsActivity's lookup and delete of an article favourite. */
	private QueryBuilder<Favortite> newsQuery(String title, String typeId, String no) {
		QueryBuilder<Favortite> qb = DBUtil.getFavortiteDao(ctx).queryBuilder();
		qb.where(FavortiteDao.Properties.Title.eq(title), FavortiteDao.Properties.Type.eq(typeId),
				FavortiteDao.Properties.DataId.eq(no));
		return qb;
	}

	@Test
	public void savedFavouriteIsFoundAndGoneAfterDelete() {
		Favortite f = new Favortite();
		f.setType("3");
		f.setIndex("0");
		f.setTitle("统计公报");
		f.setDataId("N1");
		f.setFileType("");
		f.setFavorType("article");
		f.setcName("信息");
		assertEquals(true, DBUtil.insertFavortite(ctx, f));
		assertEquals(1, newsQuery("统计公报", "3", "N1").list().size());
		assertEquals(0, newsQuery("统计公报", "3", "N2").list().size());
		assertEquals(1, DBUtil.getFavortiteDao(ctx).queryBuilder()
				.where(FavortiteDao.Properties.FavorType.eq("article")).list().size());
		newsQuery("统计公报", "3", "N1").buildDelete().executeDeleteWithoutDetachingEntities();
		assertEquals(0, DBUtil.getFavortiteDao(ctx).queryBuilder().list().size());
	}

	/** Binds a user as LoginAction does: fields sealed with the private key, the public key kept. */
	private void bind(String userId) throws Exception {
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
		bind("u2");
		assertEquals("", DBUtil.getDataStr(ctx, "A01", "guid"));
		DBUtil.initData(ctx, "A01", "guid", "二号的数据", "200");
		assertEquals("二号的数据", DBUtil.getDataStr(ctx, "A01", "guid"));
		bind("u1");
		assertEquals("一号的数据", DBUtil.getDataStr(ctx, "A01", "guid"));
		DBUtil.initData(ctx, "A01", "guid", "一号的新数据", "300");
		assertEquals("一号的新数据", DBUtil.getDataStr(ctx, "A01", "guid"));
		assertEquals("300", DBUtil.getDataUpdateTime(ctx, "A01", "guid"));
		assertEquals(1, DBUtil.getDataList(ctx, "guid").size());
	}
}
