/*
 * Checks the update screen, which is opened through an explicit intent naming the app package.
 * While an update applies, it shows the download panel, and the download button starts an
 * installer intent whose APK goes through the app's file provider. After the installed versionName
 * is set to 1.1, a fresh start shows the up-to-date tip instead.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class DownloadActivityTest extends ServerTestBase {

	/**
	 * Builds and starts the activity, then runs idle() so that work posted during setup finishes
	 * before the caller inspects the views.
	 */
	private static DownloadActivity open() {
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class,
				new Intent().setClassName("com.evnotro.sztjj.sjsz", DownloadActivity.class.getName())).setup().get();
		idle();
		return a;
	}

	/** UNREACHED (only AppException.restartApp starts it): started by its intent. */
	@Test
	public void newerVersionShowsDownloadAndInstalls() {
		DownloadActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.downloadRelativeLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tsRelativeLayout).getVisibility());
		a.findViewById(R.id.downloadBtn).performClick();
		// awaitStartedActivity waits for the install intent, so an intent started after posted
		// work is still caught.
		Intent started = awaitStartedActivity();
		assertEquals("application/vnd.android.package-archive", started.getType());
		assertEquals("com.evnotro.sztjj.sjsz.fileprovider", started.getData().getAuthority());
		// up to date: the tip instead of the download
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.1";
		// The layout is chosen while the activity starts, so a new instance is built to see the
		// new versionName.
		a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tsRelativeLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.downloadRelativeLayout).getVisibility());
	}
}
