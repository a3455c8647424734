package com.evnotro.sztjj.sjsz.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.activity.AboutActivity;
import com.evnotro.sztjj.sjsz.bean.UpgradeInfo;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.view.CustomWebView;

public class VersionControllerTest extends ServerTestBase {

	@Test
	public void upgradeDownloadsAndInstallsTheApk() throws Exception {
		Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomWebView);
		assertEquals("版本升级", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
		WebView page = dialog.findViewById(R.id.custom_dialog_webview);
		assertEquals(Resources.upgradeHTML("/update.html"), shadowOf(page).getLastLoadedUrl());

		dialog.findViewById(R.id.custom_dialog_positive).performClick();
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		Intent started = awaitStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("application/vnd.android.package-archive", started.getType());
		assertEquals("com.evnotro.sztjj.sjsz.fileprovider", started.getData().getAuthority());
		waitFor(() -> !pd.isShowing());
		byte[] apk;
		try (InputStream in = a.getContentResolver().openInputStream(started.getData())) {
			apk = in.readAllBytes();
		}
		assertArrayEquals(Files.readAllBytes(server.dataDir().resolve("mobileSetup/sjsz.apk")), apk);
	}

	@Test
	public void failedDownloadOffersTheLink() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		UpgradeInfo info = new UpgradeInfo();
		info.setVersion("1.1");
		info.setDescription("新版本");
		info.setUrl("http://" + server.address() + "/sztjj/mobileSetup/missing.apk");
		VersionController.getInstance().upgrade(a, info);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新版本", ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString());
		dialog.findViewById(R.id.custom_dialog_positive).performClick();
		Dialog pd = ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowDialog.getLatestDialog() != pd);
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否通过链接方式下载？", shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent browse = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Resources.upgradeURL(), browse.getDataString());
		assertFalse(a.isFinishing());

		// DownloadActivity hands on no info while no check has answered: the progress still closes
		VersionController.getInstance().downLoadApk(a, null);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}
}
