/*
 * Opens the file viewer in its two modes. For documents it loads file.html and returns, through a
 * JavaScript call, the table HTML stored under the file name. For pictures a PicGallery shows the
 * Picture folder with the title kept as position/sum. A single tap toggles the top bar, and a
 * double tap zooms to the maximum. Pictures can also come in the fileNameList extra, and a Picture
 * path that is a plain file gives an empty gallery.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.view.MyImageView;
import com.evnotro.sztjj.sjsz.view.PicGallery;

public class FileActivityTest extends ServerTestBase {

	public static FileActivity open(Intent i) {
		// setClassName replaces any component on the given intent, so callers pass only extras.
		return Robolectric.buildActivity(FileActivity.class, i.setClassName("com.evnotro.sztjj.sjsz", FileActivity.class.getName()))
				.setup().get();
	}

	private static String title(FileActivity a) {
		return ((TextView) a.findViewById(R.id.fileTitle)).getText().toString();
	}

	@Test
	public void showsAnExportedTable() throws Exception {
		FileListActivityTest.writeFiles();
		for (String doc : FileListActivityTest.DOCS) {
			FileActivity a = open(new Intent().putExtra("type", "document").putExtra("fileName", doc));
			// The title is the file name cut before .xls, with the bracketed prefix kept.
			assertEquals(doc.substring(0, doc.indexOf(".xls")), title(a));
			WebView web = a.findViewById(R.id.content);
			assertEquals("file:///android_asset/file.html", shadowOf(web).getLastLoadedUrl());
			// js calls the interface named by Resources.getTagFile(), as file.html would.
			// loadFileContent must return what writeFiles stored with BindingManager.setExcelHtml.
			assertEquals("<table><tr><td>" + doc + "</td></tr></table>", js(web, Resources.getTagFile(), "loadFileContent"));
		}
	}

	private static void touch(PicGallery g, int action, long down, long at) {
		// Both events land at (100,100) with no meta state, so the gallery sees no movement
		// between down and up.
		g.onTouchEvent(MotionEvent.obtain(down, at, action, 100, 100, 0));
	}

	private static void tap(PicGallery g) {
		long t = SystemClock.uptimeMillis();
		touch(g, MotionEvent.ACTION_DOWN, t, t);
		// The up event comes 20 ms after the down, keeping the press short.
		touch(g, MotionEvent.ACTION_UP, t, t + 20);
	}

	@Test
	public void showsPicturesSwipesTapsAndZooms() throws Exception {
		FileListActivityTest.writeFiles();
		// Removing note.txt leaves only the two PICS files in the folder.
		new File(FileListActivityTest.dir("Picture"), "note.txt").delete();
		// position is one-based, so position 2 of sum 2 selects gallery item 1 and the title reads
		// 2/2.
		FileActivity a = open(new Intent().putExtra("type", "picture").putExtra("sum", 2).putExtra("position", 2));
		PicGallery g = a.findViewById(R.id.pic_gallery);
		idle();
		assertEquals(2, g.getCount());
		assertEquals(1, g.getSelectedItemPosition());
		assertEquals("2/2", title(a));
		g.setSelection(0);
		idle();
		assertEquals("1/2", title(a));

		int shown = a.findViewById(R.id.top_layout).getVisibility();
		tap(g);
		// Advancing the clock 500 ms lets any delayed single-tap handling run before the top bar
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotEquals(shown, a.findViewById(R.id.top_layout).getVisibility());

		MyImageView image = (MyImageView) g.getSelectedView();
		float before = image.getScale();
		tap(g);
		// A second tap 100 ms after the first forms a double tap, which must bring the scale to
		// getMaxZoom.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap(g);
		idle();
		assertEquals(image.getMaxZoom(), image.getScale(), 0.01f);
		assertTrue(image.getScale() > before);

		ArrayList<String> one = new ArrayList<String>();
		one.add(new File(FileListActivityTest.dir("Picture"), "b.jpg").getPath());
		// With fileNameList given, the gallery shows just that one path instead of the folder.
		a = open(new Intent().putExtra("type", "picture").putExtra("sum", 1).putExtra("position", 1)
				.putStringArrayListExtra("fileNameList", one));
		g = a.findViewById(R.id.pic_gallery);
		assertEquals(1, g.getCount());
		assertEquals("1/1", title(a));
	}

	@Test
	public void pictureFolderThatCannotBeListedShowsNoPictures() throws Exception {
		// The Picture path is written as a one-byte file, so listing it as a folder fails.
		File folder = new File(Environment.getExternalStorageDirectory(), "sjszdownload/Picture");
		folder.getParentFile().mkdirs();
		Files.write(folder.toPath(), new byte[] { 1 });
		FileActivity a = open(new Intent().putExtra("type", "picture"));
		assertEquals(0, ((PicGallery) a.findViewById(R.id.pic_gallery)).getCount());
	}
}
