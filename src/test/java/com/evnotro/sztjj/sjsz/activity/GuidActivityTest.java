/*
 * Drives the indicator screen. open builds GuidActivity with the extras a list or favourite row
 * passes, then calls guid.html's GUID interface for the JSON fetched from guidHtml.action. It then
 * reports page progress 100, and the labels and spinners are read after that. Later tests check
 * the javascript URLs loaded after spinner picks and chart/table toggles, and the options drawer.
 * They also cover the show-values and show-chart flags kept in BindingManager, favourites in the
 * database, the remark dialogs and Excel export through the server.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.dao.DBUtil;
import com.evnotro.sztjj.sjsz.dao.Favortite;
import com.evnotro.sztjj.sjsz.dao.FavortiteDao;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.view.SlidingDown;

import standin.server.Request;

public class GuidActivityTest extends ServerTestBase {

	/**
	 * Replaced by each open, so the helpers always act on the latest instance.
	 */
	private GuidActivity a;
	private WebView web;

	/** Opens the indicator page and lets it ask for its data, as guid.html does. */
	private String open(String no, String title, String areaId, String exportCName) throws Exception {
		Intent i = new Intent().putExtra("no", no).putExtra("title", title).putExtra("areaId", areaId)
				.putExtra("subRegionId", "").putExtra("industryId", "").putExtra("exportCName", exportCName)
				.putExtra("cName", "统计数据 : 进度");
		a = Robolectric.buildActivity(GuidActivity.class, i).setup().get();
		web = (WebView) a.findViewById(R.id.web_guid);
		assertEquals("file:///android_asset/guid.html", shadowOf(web).getLastLoadedUrl());
		// Calls GUID.loadGuidJson as the page would. Its JSON is returned so a test can compare a
		// fresh response with the offline one.
		String json = (String) js(web, "GUID", "loadGuidJson");
		// Reporting full progress completes the page load, and the labels checked afterwards are
		// read after this call.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		return json;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String page() {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Opens a CustomSinnper and picks a row of its list. */
	private void pick(int id, int row) {
		a.findViewById(id).performClick();
		// The spinner shows its choices as an AlertDialog list. clickOnItem picks by index, and
		// idle lets the selection handler run.
		ShadowAlertDialog d = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		d.clickOnItem(row);
		idle();
	}

	@Test
	public void indicatorPageShowsDataAndSpinners() throws Exception {
		int before = requestsTo("guidHtml.action").size();
		// The trailing &nbsp of the title is dropped from the text_guid label.
		assertTrue(open("A0101", "地区生产总值&nbsp", "jd", "【进度】").contains("\"no\":\"A0101\""));
		assertEquals("A0101", requestsTo("guidHtml.action").get(before).field("no"));
		assertEquals("地区生产总值", text(R.id.text_guid));
		assertEquals("总量", text(R.id.guid));
		// Year and month show the first period of the returned data.
		assertEquals("2016年", text(R.id.year));
		assertEquals("03月", text(R.id.month));
		js(web, "GUID", "showTost", "增速");
		// showTost puts the given name in front of 没有数据 in the toast.
		assertEquals("增速没有数据", latestToast());
		// a 周边 indicator hides the indicator row
		assertTrue(open("Z0101", "地区生产总值", "zb", "【周边】").contains("Z0101"));
		// An areaId of zb leaves line_guid hidden.
		assertEquals(View.GONE, a.findViewById(R.id.line_guid).getVisibility());
	}

	@Test
	public void offlineUsesCachedIndicator() throws Exception {
		String json = open("A0201", "社会消费品零售总额", "jd", "【进度】");
		offline();
		// Offline, the second open must return the same JSON, so the first response was kept and
		// is reused.
		assertEquals(json, open("A0201", "社会消费品零售总额", "jd", "【进度】"));
		assertEquals("总量", text(R.id.guid));
	}

	@Test
	public void chooseIndicatorRedrawsChart() throws Exception {
		open("A0101", "地区生产总值", "jd", "【进度】");
		pick(R.id.guid, 1);
		assertEquals("增速", text(R.id.guid));
		// Chart is the default view, so picking indicator row 1 loads chartHtml('1').
		assertEquals("javascript:Guid.chartHtml('1')", page());
		pick(R.id.guid, 0);
		assertEquals("javascript:Guid.chartHtml('0')", page());
		a.findViewById(R.id.tool_sjb).performClick();
		pick(R.id.guid, 0);
		// After switching to the table, the same pick redraws with tableHtml instead.
		assertEquals("javascript:Guid.tableHtml('0')", page());
	}

	@Test
	public void choosePeriodShowsItsTable() throws Exception {
		open("A0101", "地区生产总值", "jd", "【进度】");
		a.findViewById(R.id.tool_sjb).performClick();
		// Year row 1 is 2015: month resets to 12月 and the table argument becomes '3'. Month row 2
		// of that year then gives '5', and year row 0 brings back 03月 and '0'.
		pick(R.id.year, 1);
		assertEquals("2015年", text(R.id.year));
		assertEquals("12月", text(R.id.month));
		assertEquals("javascript:Guid.tableHtml('3')", page());
		pick(R.id.month, 2);
		assertEquals("javascript:Guid.tableHtml('5')", page());
		pick(R.id.year, 0);
		assertEquals("03月", text(R.id.month));
		assertEquals("javascript:Guid.tableHtml('0')", page());
	}

	@Test
	public void chartTableToggle() throws Exception {
		open("A0101", "地区生产总值", "jd", "【进度】");
		a.findViewById(R.id.tool_sjb).performClick();
		assertEquals("javascript:Guid.tableHtml('0')", page());
		// In table view line_bgq shows, line_guid hides, and tool_tjt appears to switch back.
		assertEquals(View.VISIBLE, a.findViewById(R.id.line_bgq).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.line_guid).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tool_tjt).getVisibility());
		a.findViewById(R.id.tool_tjt).performClick();
		assertEquals("javascript:Guid.chartHtml('0')", page());
		assertEquals(View.GONE, a.findViewById(R.id.line_bgq).getVisibility());
		a.findViewById(R.id.showCHAR).performClick();
		// Each press flips the saved show-chart flag and redraws index 0, as a chart when the flag
		// is set and as a table when it is cleared.
		assertTrue(BindingManager.getIsShowChar(a));
		assertEquals("javascript:Guid.chartHtml('0')", page());
		a.findViewById(R.id.showCHAR).performClick();
		assertFalse(BindingManager.getIsShowChar(a));
		assertEquals("javascript:Guid.tableHtml('0')", page());
	}

	private void touch(View v, int action, float y) {
		// The down time is 0 and the event time is now. x stays at 10, so only y changes across
		// the drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void optionsDrawerOpensAndCloses() throws Exception {
		open("A0101", "地区生产总值", "jd", "【进度】");
		SlidingDown drawer = (SlidingDown) a.findViewById(R.id.slidingDown);
		a.findViewById(R.id.btn_down).performClick();
		assertTrue(drawer.isOpened());
		// While the drawer is open, the spinners are disabled and btn_up takes the place of
		// btn_down.
		assertFalse(a.findViewById(R.id.guid).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_up).getVisibility());
		a.findViewById(R.id.btn_up).performClick();
		assertFalse(drawer.isOpened());
		assertEquals(View.GONE, drawer.getVisibility());
		assertTrue(a.findViewById(R.id.month).isEnabled());
		// an upward drag of the open drawer closes it too
		a.findViewById(R.id.btn_down).performClick();
		// A drag on the open drawer from y 200 up to 20 closes it and enables the spinners again.
		touch(drawer, MotionEvent.ACTION_DOWN, 200);
		touch(drawer, MotionEvent.ACTION_MOVE, 20);
		touch(drawer, MotionEvent.ACTION_UP, 20);
		assertEquals(View.GONE, drawer.getVisibility());
		assertTrue(a.findViewById(R.id.guid).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_down).getVisibility());
	}

	@Test
	public void optionsDrawerBeforeThePageAsksForData() throws Exception {
		// No GUID call and no progress callback here, so the drawer is used before any data
		// arrives and must still open and close.
		Intent i = new Intent().putExtra("no", "A0101").putExtra("title", "地区生产总值").putExtra("areaId", "jd");
		a = Robolectric.buildActivity(GuidActivity.class, i).setup().get();
		a.findViewById(R.id.btn_down).performClick();
		assertTrue(((SlidingDown) a.findViewById(R.id.slidingDown)).isOpened());
		a.findViewById(R.id.btn_up).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_down).getVisibility());
	}

	@Test
	public void showValuesIsSavedAndRedraws() throws Exception {
		open("A0101", "地区生产总值", "jd", "【进度】");
		// Indicator 1 is picked first, so the redraw after showSZ keeps the argument '1'.
		pick(R.id.guid, 1);
		a.findViewById(R.id.btn_down).performClick();
		a.findViewById(R.id.showSZ).performClick();
		assertTrue(BindingManager.getIsShowSZ(a));
		// GUID.showSZ returns the saved flag to the page.
		assertEquals(true, js(web, "GUID", "showSZ"));
		assertEquals("javascript:Guid.chartHtml('1')", page());
		// Toggling a drawer option also closes the drawer.
		assertEquals(View.GONE, a.findViewById(R.id.slidingDown).getVisibility());
		a.findViewById(R.id.showSZ).performClick();
		assertFalse(BindingManager.getIsShowSZ(a));
		assertEquals(false, js(web, "GUID", "showSZ"));
	}

	private List<Favortite> saved(String no) {
		return DBUtil.getFavortiteDao(a).queryBuilder().where(FavortiteDao.Properties.DataId.eq(no)).list();
	}

	@Test
	public void indicatorFavourite() throws Exception {
		open("A0101", "地区生产总值", "jd", "【进度】");
		// Ticking saves a single favourite that takes the title, areaId as index and cName from
		// the intent.
		a.findViewById(R.id.showSC).performClick();
		assertEquals(a.getString(R.string.favortite_success), latestToast());
		Favortite f = saved("A0101").get(0);
		assertEquals("地区生产总值", f.getTitle());
		assertEquals("jd", f.getIndex());
		assertEquals("single", f.getFavorType());
		assertEquals("统计数据 : 进度", f.getcName());
		open("B0101", "常住人口", "nd", "【年度】");
		a.findViewById(R.id.showSC).performClick();
		assertEquals(1, saved("B0101").size());
		// reopened: the box is ticked; unticking deletes
		open("A0101", "地区生产总值", "jd", "【进度】");
		TextView sc = (TextView) a.findViewById(R.id.showSC);
		assertTrue(((android.widget.CheckBox) sc).isChecked());
		sc.performClick();
		assertEquals(a.getString(R.string.delete), latestToast());
		// Unticking deletes only A0101's row, and B0101's row stays.
		assertTrue(saved("A0101").isEmpty());
		assertEquals(1, saved("B0101").size());
	}

	@Test
	public void alreadySavedIsNotSavedTwice() throws Exception {
		open("B0102", "城镇新增就业人数", "nd", "【年度】");
		a.findViewById(R.id.showSC).performClick();
		open("B0102", "城镇新增就业人数", "nd", "【年度】");
		android.widget.CheckBox sc = (android.widget.CheckBox) a.findViewById(R.id.showSC);
		// only a box out of step with the DB (ticked state lost) reaches this check
		sc.setChecked(false);
		sc.performClick();
		// The stored row is found by its dataId, so the exists toast shows and no second row is
		// inserted.
		assertEquals(a.getString(R.string.favortite_exits), latestToast());
		assertEquals(1, saved("B0102").size());
	}

	private void remark(int id, String title, String html) {
		a.findViewById(id).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.custom_dialog_title)).getText().toString());
		WebView w = (WebView) d.findViewById(R.id.custom_dialog_webview);
		// The dialog's WebView is loaded with the remark HTML as data with a base URL.
		assertEquals(html, shadowOf(w).getLastLoadDataWithBaseURL().data);
		d.findViewById(R.id.custom_dialog_positive).performClick();
		// The positive button closes the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void remarkDialogs() throws Exception {
		open("A0101", "地区生产总值", "jd", "【进度】");
		remark(R.id.showSM, "指标说明", "<p>地区生产总值按当年价格计算，累计值。</p>");
		remark(R.id.showJS, "指标解释", "<p>地区生产总值指本地区所有常住单位在一定时期内生产活动的最终成果。</p>");
	}

	private File export(String expect) {
		// The toast count is taken before the click so the wait catches this export's own toast,
		// which appears after the click returns.
		int before = ShadowToast.shownToastCount();
		a.findViewById(R.id.document).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals(expect, latestToast());
		// Returns the Excel folder where exports are written.
		return new File(Environment.getExternalStorageDirectory(), "sjszdownload/Excel");
	}

	@Test
	public void exportToExcel() throws Exception {
		open("A0101", "地区生产总值", "jd", "【进度】");
		String ok = "成功将数据导出到Excel，请到我的文件查看";
		int n = server.requests().size();
		File dir = export(ok);
		// The file name joins exportCName, title, year and month: 【进度】 + 地区生产总值 + 2016年03月 + .xls.
		File f = new File(dir, "【进度】地区生产总值2016年03月.xls");
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("2016年03月"));
		// The export also stores the table HTML under the file name, which FileActivity later
		// shows.
		assertTrue(BindingManager.getAllExcelHtml(a).containsKey("【进度】地区生产总值2016年03月.xls"));
		// The export makes three requests in order: exportToExcel.action, then a GET whose last
		// path part is the server's file name, then deleteExportToExcel.action passing that same
		// name as anotherFileName.
		List<Request> r = server.requests().subList(n, server.requests().size());
		assertTrue(r.get(0).path().endsWith("exportToExcel.action"));
		String name = r.get(1).path().substring(r.get(1).path().lastIndexOf('/') + 1);
		assertEquals("GET", r.get(1).method());
		assertTrue(r.get(2).path().endsWith("deleteExportToExcel.action"));
		assertEquals(name, r.get(2).field("anotherFileName"));
		// second period
		pick(R.id.year, 1);
		export(ok);
		assertTrue(new File(dir, "【进度】地区生产总值2015年12月.xls").length() > 0);
		// a name resolving outside the Excel dir is refused
		open("A0102", "规模以上工业增加值", "jd", "../../");
		export("导出数据失败");
		assertFalse(new File(dir, "../../规模以上工业增加值2016年03月.xls").exists());
	}

	@Test
	public void offlineExportWritesNothing() throws Exception {
		open("A0202", "居民消费价格指数", "jd", "【进度】");
		offline();
		// Offline, the export shows the network-settings toast and writes no file.
		File dir = export("请打开网络设置");
		assertFalse(new File(dir, "【进度】居民消费价格指数2016年03月.xls").exists());
	}
}
