/*
 * Seeds favourites straight into the database and checks the favourites screen. Three tabs filter
 * rows by favorType (single, multi, article). Edit mode makes a tap mark a row instead of opening
 * it, and leaving edit mode deletes the marked row from both the list and the database. Outside
 * edit mode, a tap starts the screen matching the row with extras taken from the saved fields. The
 * helpers call populateItems before reading or clicking, since the list has no child views until
 * its rows are laid out.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.dao.FavortiteDao;

public class FavortiteActivityTest extends ServerTestBase {

	/** Saved as the screens save them (GuidActivity, GuidCompareResultActivity, NewsActivity, HtmlActivity). */
	private static void fav(String type, String index, String title, String no, String fileType, String favorType, String cName) {
		// dataId carries the indicator number, comma separated for a comparison, and subregion and
		// industry are saved as empty strings.
		Favortite f = new Favortite();
		f.setType(type);
		f.setIndex(index);
		f.setTitle(title);
		f.setCreatTime("2026-01-01 10:00:00");
		f.setDataId(no);
		f.setFileType(fileType);
		f.setFavorType(favorType);
		f.setSubRegionId("");
		f.setIndustryId("");
		f.setcName(cName);
		DBUtil.insertFavortite(RuntimeEnvironment.getApplication(), f);
	}

	private static String[] titles(ListView list) {
		// populateItems lays out the adapter's rows so that getChildCount and getChildAt can see
		// them.
		shadowOf(list).populateItems();
		String[] t = new String[list.getChildCount()];
		for (int i = 0; i < t.length; i++)
			t[i] = ((TextView) list.getChildAt(i).findViewById(R.id.favortite_text)).getText().toString();
		return t;
	}

	private static void tap(ListView list, int i) {
		shadowOf(list).populateItems();
		// Position and id are both i, so the click handler gets the row index whichever one it
		// reads.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	private static void saveAll() {
		// cName shapes the exportCName sent on open: 深圳/年度 is expected to give 【年度】, and x周边东莞/惠州
		// is expected to give 【周边东莞】【惠州】.
		fav("zb", "440300", "地区生产总值", "A01", "html", "single", "深圳/年度");
		fav("zb", "440301", "工业增加值", "A02", "html", "single", "x周边东莞/惠州");
		fav("db", "1", "总值对比", "A01,A02", "html", "multi", "");
		// The three article rows differ only in fileType (html, pdf, empty), which opens
		// HtmlActivity, MuPDFActivity and NewsActivity in that order.
		fav("3", "0", "统计公报", "N1", "html", "article", "信息");
		fav("3", "1", "统计年鉴", "N2", "pdf", "article", "资料");
		fav("3", "2", "工作动态", "N3", "", "article", "动态");
	}

	@Test
	public void tabsListEachKindAndEditDeletes() {
		saveAll();
		FavortiteActivity a = Robolectric.buildActivity(FavortiteActivity.class).setup().get();
		ListView list = a.findViewById(R.id.favortite_list);
		// The screen starts on the single tab, listing the two zb rows.
		assertEquals("[地区生产总值, 工业增加值]", Arrays.toString(titles(list)));
		TextView multi = a.findViewById(R.id.favorite_multi);
		multi.performClick();
		assertEquals("[总值对比]", Arrays.toString(titles(list)));
		// The selected tab's text turns white.
		assertEquals(Color.WHITE, multi.getCurrentTextColor());
		a.findViewById(R.id.favorite_article).performClick();
		assertEquals(3, titles(list).length);

		a.findViewById(R.id.favorite_single).performClick();
		TextView label = a.findViewById(R.id.favortite_btn_text);
		a.findViewById(R.id.favortite_edit).performClick();
		// In edit mode the button label switches to the delete string.
		assertEquals(a.getString(R.string.favortite_del), label.getText().toString());
		tap(list, 0);
		// In edit mode a tap only marks row 0, so no activity is started.
		assertNull(nextStartedActivity());
		a.findViewById(R.id.favortite_edit).performClick();
		// Leaving edit mode deletes the marked row and restores the edit label.
		assertEquals(a.getString(R.string.favortite_edit), label.getText().toString());
		assertEquals("[工业增加值]", Arrays.toString(titles(list)));
		// The database row is removed as well, leaving one single favourite.
		assertEquals(1, DBUtil.getFavortiteDao(a).queryBuilder()
				.where(FavortiteDao.Properties.FavorType.eq("single")).list().size());
	}

	@Test
	public void rowOpensTheSavedItem() {
		saveAll();
		FavortiteActivity a = Robolectric.buildActivity(FavortiteActivity.class).setup().get();
		ListView list = a.findViewById(R.id.favortite_list);
		tap(list, 0);
		Intent i = nextStartedActivity();
		assertEquals(GuidActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("440300", i.getStringExtra("areaId"));
		assertEquals("【年度】", i.getStringExtra("exportCName"));
		assertEquals("favortite", i.getStringExtra("intent_type"));
		tap(list, 1);
		assertEquals("【周边东莞】【惠州】", nextStartedActivity().getStringExtra("exportCName"));

		a.findViewById(R.id.favorite_multi).performClick();
		tap(list, 0);
		i = nextStartedActivity();
		assertEquals(GuidCompareResultActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("A01,A02", i.getStringExtra("mobids"));
		assertEquals("总值对比", i.getStringExtra("titles"));
		// areas carries the saved index field and type carries the saved type field of the db row.
		assertEquals("1", i.getStringExtra("areas"));
		assertEquals("db", i.getStringExtra("type"));

		a.findViewById(R.id.favorite_article).performClick();
		Class<?>[] opens = { HtmlActivity.class, MuPDFActivity.class, NewsActivity.class };
		for (int n = 0; n < 3; n++) {
			tap(list, n);
			i = nextStartedActivity();
			assertEquals(opens[n].getName(), i.getComponent().getClassName());
			// The saved index strings "0", "1" and "2" arrive as int extras 0, 1 and 2.
			assertEquals(n, i.getIntExtra("index", -1));
			assertEquals("N" + (n + 1), i.getStringExtra("no"));
			assertEquals("3", i.getStringExtra("typeId"));
		}
	}
}
