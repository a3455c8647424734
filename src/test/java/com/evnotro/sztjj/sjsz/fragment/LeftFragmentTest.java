/*
 * Checks the rows of MainActivity's left menu, each through a fresh launch: the pad row, the
 * version row, a hidden offline-download row and the quit row. The pad row is empty until
 * BindingManager.setPad stores a code, and then it shows that code as six hex digits. The version
 * row offers an update dialog under the default versionName, but not once the versionName is set
 * to 1.1. The offline row calls offline.action and on later calls sends the images it already
 * holds; quit exits with status 0 and kills the process.
 */
package com.evnotro.sztjj.sjsz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.activity.MainActivity;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.view.CustomWebView;

import standin.server.Request;

public class LeftFragmentTest extends ServerTestBase {

	final Application app = RuntimeEnvironment.getApplication();

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void padRowShowsTheStoredPadCode() {
		assertEquals("", text(launch(), R.id.pad));
		BindingManager.setPad(app);
		String pad = text(launch(), R.id.pad);
		assertTrue(pad.matches("[0-9A-F]{6}"));
		assertEquals(BindingManager.getPad(app), pad);
	}

	@Test
	public void versionRowOffersOnlyANewerVersion() {
		MainActivity a = launch();
		assertEquals("已有新的版本", text(a, R.id.text_upgrade));
		int shown = ShadowDialog.getShownDialogs().size();
		a.findViewById(R.id.upgrade).performClick();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomWebView);
		// The package's versionName is changed in place, so the next launch sees 1.1; the row then
		// has no click listener at all, not just different text.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		a = launch();
		assertEquals("已是最新版本", text(a, R.id.text_upgrade));
		assertFalse(a.findViewById(R.id.upgrade).hasOnClickListeners());
	}

	@Test
	public void hiddenOfflineRowDownloadsWhatChanged() {
		MainActivity a = launch();
		View offline = a.findViewById(R.id.offline);
		// The row is GONE, but performClick still runs its listener, so the download can be driven
		// without the row being shown.
		assertEquals(View.GONE, offline.getVisibility());
		int asked = requestsTo("offline.action").size();
		offline.performClick();
		assertEquals("离线下载中...请稍后", latestToast());
		waitFor(() -> "离线下载已完成！".equals(latestToast()));
		File[] pngs = app.getFilesDir().listFiles((d, n) -> n.endsWith(".png"));
		assertTrue(pngs.length >= 2);
		offline.performClick();
		waitFor(() -> "离线下载已完成！".equals(latestToast()));
		List<Request> sent = requestsTo("offline.action");
		assertEquals(asked + 2, sent.size());
		// The first request lists no images as "[]"; the second names every png the first download
		// saved, without the extension.
		assertEquals("[]", sent.get(asked).field("offline_image"));
		String inventory = sent.get(asked + 1).field("offline_image");
		for (File png : pngs)
			assertTrue(inventory.contains(png.getName().replace(".png", "")));
	}

	@Test
	public void quitRowEndsTheApp() {
		final MainActivity a = launch();
		assertEquals(0, exitStatusOf(() -> a.findViewById(R.id.quit).performClick()));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
