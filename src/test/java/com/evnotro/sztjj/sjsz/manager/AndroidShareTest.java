package com.evnotro.sztjj.sjsz.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.activity.FileActivityTest;
import com.evnotro.sztjj.sjsz.activity.FileListActivity;
import com.evnotro.sztjj.sjsz.activity.FileListActivityTest;
import com.sun.net.httpserver.HttpServer;

public class AndroidShareTest extends ServerTestBase {

	/** Presses share on the screen and picks target n of the share dialog. */
	private static Intent share(Activity a, int n) {
		a.findViewById(R.id.file_share).performClick();
		return pick((AndroidShare) ShadowDialog.getLatestDialog(), n);
	}

	/** Picks target n of a shown share dialog. */
	private static Intent pick(AndroidShare dialog, int n) {
		idle();
		GridView g = find(dialog.getWindow().getDecorView(), GridView.class);
		g.performItemClick(g.getChildAt(n), n, n);
		idle();
		return nextStartedActivity();
	}

	private static void installWechat(Activity a) {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(a.getPackageManager()).installPackage(wechat);
	}

	private static byte[] read(Activity a, Uri uri) throws Exception {
		try (InputStream in = a.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void sharesFilesToAnInstalledTarget() throws Exception {
		FileListActivityTest.writeFiles();
		new File(FileListActivityTest.dir("Picture"), "note.txt").delete();
		Activity a = FileActivityTest.open(new Intent().putExtra("type", "picture").putExtra("sum", 1).putExtra("position", 1));
		assertNull(share(a, 0));
		assertEquals("请先安装微信", latestToast());

		installWechat(a);
		Intent sent = share(a, 0);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm/.ui.tools.ShareImgUI", sent.getComponent().flattenToShortString());
		assertEquals("image/*", sent.getType());
		assertEquals("分享到...", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("哈哈---超方便的分享！！！来自demo", sent.getStringExtra(Intent.EXTRA_TEXT));
		Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.evnotro.sztjj.sjsz.fileprovider", uri.getAuthority());
		assertArrayEquals(FileListActivityTest.PNG, read(a, uri));

		a = FileActivityTest.open(new Intent().putExtra("type", "document").putExtra("fileName", FileListActivityTest.DOCS[1]));
		sent = share(a, 0);
		assertEquals("*/*", sent.getType());
		assertArrayEquals(new byte[] { 1 }, read(a, (Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)));

		FileListActivity list = Robolectric.buildActivity(FileListActivity.class).setup().get();
		list.findViewById(R.id.picture).performClick();
		idle();
		list.findViewById(R.id.file_edit).performClick();
		AdapterView<?> pics = list.findViewById(R.id.picture_grid);
		for (int i = 0; i < 2; i++) {
			idle();
			pics.performItemClick(pics.getChildAt(i), i, i);
		}
		sent = share(list, 0);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		assertEquals("哈哈---超方便的分享！！！来自kim", sent.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertArrayEquals(FileListActivityTest.PNG, read(list, uris.get(1)));
	}

	@Test
	public void sharesTheTextAloneOrAPictureByUrlOnceDownloaded() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		installWechat(a);
		AndroidShare dialog = new AndroidShare(a);
		dialog.show();
		Intent sent = pick(dialog, 0);
		assertEquals("分享成功", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

		// a site that takes a moment to answer
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/a.png", ex -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, FileListActivityTest.PNG.length);
			ex.getResponseBody().write(FileListActivityTest.PNG);
			ex.close();
		});
		site.start();
		try {
			String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/a.png";
			dialog = new AndroidShare(a, "图", Arrays.asList(url), "picture");
			dialog.show();
			sent = pick(dialog, 0);
			assertArrayEquals(FileListActivityTest.PNG, read(a, (Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)));
		} finally {
			site.stop(0);
		}
	}
}
