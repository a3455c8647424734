/*
 * Opens the help screen and checks that it loads help.html with a progress dialog showing, and
 * that the dialog closes once the WebChromeClient reports progress 100.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.webkit.WebView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class HelpActivityTest extends ServerTestBase {

	@Test
	public void showsTheHelpPage() {
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView web = a.findViewById(R.id.web_help);
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		// The most recent dialog is the one the activity showed during setup.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// No real page load happens under Robolectric, so completion is reported by calling the
		// chrome client directly.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		idle();
		assertFalse(spinner.isShowing());
	}
}
