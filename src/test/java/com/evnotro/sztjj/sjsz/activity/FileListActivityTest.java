/*
 * Lays out exported files on external storage and drives the my-files screen. It shows a document
 * list of the Excel folder and a picture grid of the Picture folder, switched by tabs, and
 * writeFiles and dir are shared with FileActivityTest. Edit mode shows a bottom bar whose delete,
 * preview and share buttons act on the tapped items, and the title counts the selection. A delete
 * removes the file and, for a document, also its stored HTML, then leaves edit mode.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.manager.BindingManager;

public class FileListActivityTest extends ServerTestBase {

	/**
	 * These are the names FileActivityTest opens; its title check cuts each name at .xls.
	 */
	public static final String[] DOCS = { "【年度】地区生产总值.xls", "【进度】工业增加值.xls" };
	public static final String[] PICS = { "a.jpg", "b.jpg" };
	/**
	 * The picture content written for every picture file.
	 */
	public static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	public static File dir(String name) {
		// mkdirs creates the folder when it is missing, so callers can write into it at once; its
		// result is ignored when the folder already exists.
		File d = new File(Environment.getExternalStorageDirectory(), "sjszdownload/" + name);
		d.mkdirs();
		return d;
	}

	/** Exports as GuidAction leaves them (file + SP excel key), and pictures. */
	public static void writeFiles() throws Exception {
		for (String d : DOCS) {
			// A one-byte body is enough, because the list shows file names and the viewer reads
			// the HTML kept under that name in BindingManager.
			Files.write(new File(dir("Excel"), d).toPath(), new byte[] { 1 });
			BindingManager.setExcelHtml(RuntimeEnvironment.getApplication(), d, "<table><tr><td>" + d + "</td></tr></table>");
		}
		for (String p : PICS)
			Files.write(new File(dir("Picture"), p).toPath(), PNG);
		// note.txt is not a picture: the grid must still show only a and b, and picture deletes
		// must leave it on disk.
		Files.write(new File(dir("Picture"), "note.txt").toPath(), new byte[] { 1 });
	}

	static List<String> texts(AdapterView<?> list, int id) {
		// idle first so that pending adapter work has laid out the rows before they are read.
		idle();
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			t.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return t;
	}

	static void tap(AdapterView<?> list, int i) {
		idle();
		// Position and id are both i, after idle has laid out the rows.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	private FileListActivity a;

	private String title() {
		return ((TextView) a.findViewById(R.id.top_title)).getText().toString();
	}

	@Test
	public void browsesAndOpensFiles() throws Exception {
		writeFiles();
		a = Robolectric.buildActivity(FileListActivity.class).setup().get();
		AdapterView<?> docs = a.findViewById(R.id.listView);
		List<String> names = texts(docs, R.id.text_title);
		// Sorted because the folder listing gives no fixed order.
		Collections.sort(names);
		assertEquals(Arrays.asList(DOCS), names);
		tap(docs, 1);
		Intent i = nextStartedActivity();
		assertEquals(FileActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("document", i.getStringExtra("type"));
		// The started fileName is the tapped row's own text, read again because row order is not
		// known in advance.
		assertEquals(texts(docs, R.id.text_title).get(1), i.getStringExtra("fileName"));

		a.findViewById(R.id.picture).performClick();
		AdapterView<?> grid = a.findViewById(R.id.picture_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		List<String> pics = texts(grid, R.id.title);
		Collections.sort(pics);
		// Grid titles drop the .jpg extension, and note.txt is not shown.
		assertEquals(Arrays.asList("a", "b"), pics);
		tap(grid, 1);
		i = nextStartedActivity();
		assertEquals("picture", i.getStringExtra("type"));
		assertEquals(2, i.getIntExtra("sum", 0));
		// position is one-based: tapping grid row 1 sends 2, and sum is the picture count.
		assertEquals(2, i.getIntExtra("position", 0));
		a.findViewById(R.id.document).performClick();
		assertEquals(View.VISIBLE, docs.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void selectsDeletesAndPreviews() throws Exception {
		writeFiles();
		a = Robolectric.buildActivity(FileListActivity.class).setup().get();
		AdapterView<?> docs = a.findViewById(R.id.listView);
		View edit = a.findViewById(R.id.file_edit);
		edit.performClick();
		assertEquals(a.getString(R.string.file_cancel), ((TextView) a.findViewById(R.id.edit)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_layout).getVisibility());
		// The share button is hidden on the document tab.
		assertEquals(View.GONE, a.findViewById(R.id.file_share).getVisibility());
		a.findViewById(R.id.file_delete).performClick();
		assertEquals("请选择要删除的文档", latestToast());
		// Row 0's name is kept because only that row is deleted later.
		String gone = texts(docs, R.id.text_title).get(0);
		tap(docs, 1);
		edit.performClick();
		// Leaving and re-entering edit mode clears the row 1 selection, so the next delete
		// complains again.
		edit.performClick();
		a.findViewById(R.id.file_delete).performClick();
		assertEquals("请选择要删除的文档", latestToast());
		// Both Excel files remain after the two refused deletes.
		assertEquals(2, dir("Excel").list().length);
		tap(docs, 0);
		assertEquals("已选1个", title());
		a.findViewById(R.id.file_delete).performClick();
		// After a delete the screen leaves edit mode and the title returns to 我的文件.
		assertEquals("我的文件", title());
		assertFalse(new File(dir("Excel"), gone).exists());
		// The HTML stored for the deleted file is gone and reads back as an empty string.
		assertEquals("", BindingManager.getExcelHtml(a, gone));
		assertEquals(1, texts(docs, R.id.text_title).size());

		a.findViewById(R.id.picture).performClick();
		AdapterView<?> grid = a.findViewById(R.id.picture_grid);
		idle();
		edit.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.file_preview).getVisibility());
		a.findViewById(R.id.file_preview).performClick();
		assertEquals("请选择要预览的图片", latestToast());
		a.findViewById(R.id.file_share).performClick();
		assertEquals("请选择要分享的图片", latestToast());
		tap(grid, 0);
		tap(grid, 1);
		assertEquals("已选2个", title());
		a.findViewById(R.id.file_preview).performClick();
		Intent i = nextStartedActivity();
		assertEquals(2, i.getIntExtra("sum", 0));
		// With two pictures picked, preview starts at position 1 and passes both picked files as
		// paths inside the Picture folder.
		assertEquals(1, i.getIntExtra("position", 0));
		assertEquals(2, i.getStringArrayListExtra("fileNameList").size());
		assertTrue(i.getStringArrayListExtra("fileNameList").get(0).startsWith(dir("Picture").getPath() + "/"));

		edit.performClick();
		// Leaving and re-entering edit mode resets row 1's tick to the unchecked drawable.
		edit.performClick();
		View tick = grid.getChildAt(1).findViewById(R.id.photo_wall_item_img);
		assertEquals(R.drawable.checkbox_normal, shadowOf(tick.getBackground()).getCreatedFromResId());
		tap(grid, 0);
		assertEquals("已选1个", title());
		String kept = texts(grid, R.id.title).get(1);
		a.findViewById(R.id.file_delete).performClick();
		assertEquals("我的文件", title());
		// Deleting grid row 0 leaves the other picture and note.txt on disk, and the grid shows
		// only the kept one.
		assertEquals(Arrays.asList(kept + ".jpg", "note.txt"), sorted(dir("Picture").list()));
		assertEquals(Arrays.asList(kept), texts(grid, R.id.title));
		assertEquals(View.GONE, a.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void editsMorePicturesThanTheGridShows() throws Exception {
		// Thirty pictures are more than the grid lays out, so selection has to work for items that
		// have no view.
		for (int n = 0; n < 30; n++)
			Files.write(new File(dir("Picture"), n + ".jpg").toPath(), PNG);
		a = Robolectric.buildActivity(FileListActivity.class).setup().get();
		View edit = a.findViewById(R.id.file_edit);
		AdapterView<?> grid = a.findViewById(R.id.picture_grid);
		a.findViewById(R.id.picture).performClick();
		idle();
		assertTrue(grid.getChildCount() < 30);
		edit.performClick();
		// After the edit toggles and the tab switch back, one tap and one delete must still remove
		// exactly one file, leaving 29.
		edit.performClick();
		a.findViewById(R.id.document).performClick();
		edit.performClick();
		a.findViewById(R.id.picture).performClick();
		tap(grid, 0);
		a.findViewById(R.id.file_delete).performClick();
		idle();
		assertEquals("我的文件", title());
		assertEquals(29, dir("Picture").list().length);
	}

	private static List<String> sorted(String[] a) {
		// Sorts the given array in place and returns a list view of it.
		Arrays.sort(a);
		return Arrays.asList(a);
	}
}
