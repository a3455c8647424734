package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.view.CustomWebView;

public class AboutActivityTest extends ServerTestBase {

	@Test
	public void showsCurrentAndServerVersion() {
		int before = requestsTo("mobileSetup/sjsz_sztjj.xml").size();
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) a.findViewById(R.id.current_version)).getText().toString());
		assertEquals("1.1", ((TextView) a.findViewById(R.id.latest_version)).getText().toString());
		assertEquals(before + 1, requestsTo("mobileSetup/sjsz_sztjj.xml").size());
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomWebView);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// up to date: the current version is shown as the latest, no dialog
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.1";
		a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.1", ((TextView) a.findViewById(R.id.latest_version)).getText().toString());
		assertEquals(before + 2, requestsTo("mobileSetup/sjsz_sztjj.xml").size());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
