/*
 * Drives LeaderMailActivity through Robolectric and checks its embedded WebView. The mailbox form
 * URL is built from the test server address, and script plus the ACTIVITY bridge are enabled. The
 * WebViewClient gives ad hosts an empty response with no data or MIME type and lets the form load
 * normally. Only a main-frame load error makes the next onPageFinished switch to the bundled 404
 * asset page.
 */
package com.evnotro.sztjj.sjsz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;

public class LeaderMailActivityTest extends ServerTestBase {

	@Test
	public void loadsTheMailboxFormFiltersAdsAndShows404OnError() {
		LeaderMailActivity a = Robolectric.buildActivity(LeaderMailActivity.class).setup().get();
		// The WebView is taken as the first child of the leader layout, so this relies on it being
		// added at index 0.
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.leaderLinearLayout)).getChildAt(0);
		String form = "http://" + server.address() + "/sztjj/mb_report_fill_index.jumpPage.action?page_from=sztjj_ldyj";
		assertEquals(form, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(web).getJavascriptInterface("ACTIVITY") != null);

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each ad URL must get a non-null response whose data and MIME type are null, which blocks
		// it without a network fetch.
		for (String ad : new String[] { "http://pos.baidu.com/s?x=1", "https://ad.doubleclick.net/a.js" }) {
			WebResourceResponse empty = client.shouldInterceptRequest(web, ad);
			assertNull(empty.getData());
			assertNull(empty.getMimeType());
		}
		// Null from shouldInterceptRequest lets WebView fetch the form itself, and false from
		// shouldOverrideUrlLoading keeps follow-up pages in the same view.
		assertNull(client.shouldInterceptRequest(web, form));
		assertFalse(client.shouldOverrideUrlLoading(web, form + "&step=2"));

		client.onPageFinished(web, form);
		assertEquals(form, shadowOf(web).getLastLoadedUrl());
		// a picture of the page that fails to load leaves the page
		WebResourceRequest picture = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[] { WebResourceRequest.class }, (o, m, args) -> m.getName().equals("isForMainFrame") ? false : null);
		// The proxy answers false to isForMainFrame and null to every other call, so this is a
		// sub-resource error; the error argument itself is null.
		client.onReceivedError(web, picture, null);
		client.onPageFinished(web, form);
		assertEquals(form, shadowOf(web).getLastLoadedUrl());
		// The older four-argument overload carries no frame information, so the following
		// onPageFinished loads the asset 404 page.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", form);
		client.onPageFinished(web, form);
		assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
		// The back button finishes the activity.
		a.findViewById(R.id.leader_back).performClick();
		assertTrue(a.isFinishing());
	}
}
