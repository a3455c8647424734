/*
 * Launches MainActivity against the test server and checks its start-up behaviour. The test covers
 * the three fragment frames and a version check that shows a CustomWebView dialog only when the
 * server offers a newer version. It also covers notices posted as notifications with the stored
 * last notice id, the double back press exit, and the upgrade row when the server port refuses
 * connections. launch(), requestsTo, usePort and the other helpers are inherited from
 * ServerTestBase.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.fragment.LeftFragment;
import com.evnotro.sztjj.sjsz.fragment.RightFragment;
import com.evnotro.sztjj.sjsz.fragment.ViewPageFragment;
import com.evnotro.sztjj.sjsz.manager.NoticeManager;
import com.evnotro.sztjj.sjsz.view.CustomWebView;

public class MainActivityTest extends ServerTestBase {

	@Test
	public void homeShellHoldsTheThreeFragments() {
		FragmentManager fm = launch().getSupportFragmentManager();
		assertTrue(fm.findFragmentById(R.id.left_frame) instanceof LeftFragment);
		assertTrue(fm.findFragmentById(R.id.right_frame) instanceof RightFragment);
		assertTrue(fm.findFragmentById(R.id.center_frame) instanceof ViewPageFragment);
	}

	@Test
	public void startUpCheckOffersOnlyANewerVersion() {
		// Counting before the launch lets the check below see that launching fetched the version
		// file, whatever was already recorded.
		int asked = requestsTo("sjsz_sztjj.xml").size();
		launch();
		assertTrue(requestsTo("sjsz_sztjj.xml").size() > asked);
		// The version dialog is a CustomWebView, and exactly one has been shown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomWebView);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Application app = RuntimeEnvironment.getApplication();
		// Raising the installed versionName through the shadow package manager makes the offered
		// version no longer newer, so the second launch adds no dialog and the count stays 1.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void startUpNoticePostsEachNewNoticeOnce() {
		Application app = RuntimeEnvironment.getApplication();
		launch();
		// After the first launch the stored notice id is 1; the second launch moves it to 2, and
		// the third asks for notices after 2.
		assertEquals(1, NoticeManager.getInstance().getNoticeId(app));
		launch();
		launch(); // no notice after id 2: the empty reply posts nothing
		Set<String> titles = new HashSet<String>();
		// Titles are gathered into a set so the comparison does not depend on the order of the
		// posted notifications.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications())
			titles.add(n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(new HashSet<String>(Arrays.asList("数据发布预告", "系统维护通知")), titles);
		assertEquals(2, NoticeManager.getInstance().getNoticeId(app));
		// The last notice request sent id 2, the stored id, and its empty reply left that id
		// unchanged.
		assertEquals("2", lastRequestTo("notice.action").field("id"));
	}

	@Test
	public void secondBackPressEndsTheApp() {
		final MainActivity a = launch();
		final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		assertEquals("再按一次 退出程序", latestToast());
		// The first press only shows the toast; exitStatusOf runs the second press and returns the
		// exit status, which must be 0, and the process is also killed.
		assertEquals(0, exitStatusOf(() -> a.dispatchKeyEvent(back)));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void startUpWithTheServerDownOffersNoUpgrade() throws Exception {
		// Binding port 0 and closing the socket yields a local port with nothing listening, so
		// every start-up request fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		usePort(closed.getLocalPort());
		MainActivity a = launch();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		// With no version reply the upgrade text reads as already up to date, and the row gets no
		// click listener, so no upgrade can be started.
		assertEquals("已是最新版本", ((TextView) a.findViewById(R.id.text_upgrade)).getText().toString());
		assertFalse(a.findViewById(R.id.upgrade).hasOnClickListeners());
	}
}
