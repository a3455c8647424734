/*
 * Covers the home fragment of MainActivity: a banner pager filled from newsImgJson.action, its dot
 * indicators and captions, the timed page turn, and the leader tile driven by a login broadcast.
 * Two tests start a separate StandInServer on a copied data directory with an edited banner.json,
 * so the shared data is never altered. One of them checks that a picture missing on the first
 * launch is downloaded on the next launch; the other checks that an empty list leaves the pager
 * without an adapter and the dot and caption groups empty. The last test checks that destroying
 * the activity stops both the timer and the receiver.
 */
package com.evnotro.sztjj.sjsz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.ServerTestBase;
import com.evnotro.sztjj.sjsz.activity.MainActivity;

import standin.server.StandInServer;

public class MainFragmentTest extends ServerTestBase {

	/**
	 * Returns the resource id the background was created from, which tells focused and unfocused
	 * dots apart.
	 */
	static int image(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void bannerShowsTheFourPictureArticlesAndTurns() {
		MainActivity a = launch();
		final ViewPager banner = (ViewPager) a.findViewById(R.id.imgViewPager);
		waitFor(() -> banner.getAdapter() != null);
		assertEquals(4, banner.getAdapter().getCount());
		// Banner pictures are also saved to external storage under sjszdownlod, under the file
		// name used in the article list.
		File saved = new File(Environment.getExternalStorageDirectory(), "sjszdownlod/banner4.png");
		assertTrue(saved.length() > 0);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.imgViewGroup);
		TextView caption = (TextView) ((ViewGroup) a.findViewById(R.id.textViewGroup)).getChildAt(0);
		assertEquals(4, dots.getChildCount());
		assertEquals(R.drawable.page_indicator_focused, image(dots.getChildAt(0)));
		assertEquals("统计开放日走进社区", caption.getText().toString());
		// the page turns every 3 s: the first turn re-shows page 0, the second moves to page 1
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(1, banner.getCurrentItem());
		assertEquals("经济普查培训会召开", caption.getText().toString());
		assertEquals(R.drawable.page_indicator_focused, image(dots.getChildAt(1)));
		assertEquals(R.drawable.page_indicator_unfocused, image(dots.getChildAt(0)));
	}

	@Test
	public void leaderTileFollowsTheBindingBroadcast() {
		MainActivity a = launch();
		View tile = a.findViewById(R.id.ldfw_layout);
		assertEquals(View.VISIBLE, tile.getVisibility());
		String action = "com.evnotro.sztjj.sjsz.fragment.ViewPageFragment.action";
		// A login value of "false" hides the tile with INVISIBLE, so it keeps its space, and
		// "true" shows it again; idle lets the receiver run before each check.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("login", "false"));
		idle();
		assertEquals(View.INVISIBLE, tile.getVisibility());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("login", "true"));
		idle();
		assertEquals(View.VISIBLE, tile.getVisibility());
	}

	/** A copy of the stand-in's data, to be changed before a stand-in is started on it. */
	private static Path copyData() throws Exception {
		// Files.walk visits a directory before its contents, so each directory exists before files
		// are copied into it.
		Path from = StandInServer.defaultDataDir(), dir = Files.createTempDirectory("banner");
		try (java.util.stream.Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path to = dir.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
		}
		return dir;
	}

	@Test
	public void pictureThatFailedIsFetchedAgainNextTime() throws Exception {
		Path dir = copyData(), banners = dir.resolve("banner.json");
		// Renaming banner2.png to late.png in the list makes the server list a picture it cannot
		// serve yet.
		Files.write(banners, new String(Files.readAllBytes(banners), "UTF-8").replace("banner2.png", "late.png").getBytes("UTF-8"));
		File saved = new File(Environment.getExternalStorageDirectory(), "sjszdownlod/late.png");
		// The local file is deleted first, so only a download during this test can create it.
		saved.delete();
		// The server is started on port 0 and then asked for port(), and the app is pointed at
		// whatever port that returns.
		final StandInServer late = StandInServer.start(0, dir);
		try {
			usePort(late.port());
			final ViewPager first = (ViewPager) launch().findViewById(R.id.imgViewPager);
			waitFor(() -> first.getAdapter() != null);
			// The first launch still gets an adapter even though one picture failed to download.
			assertFalse(saved.exists());
			// the server has the picture now
			Files.copy(dir.resolve("images/news/banner2.png"), dir.resolve("images/news/late.png"));
			final ViewPager again = (ViewPager) launch().findViewById(R.id.imgViewPager);
			waitFor(() -> again.getAdapter() != null);
			// On the second launch all four banners show, and the picture that failed before is
			// now on disk.
			assertEquals(4, again.getAdapter().getCount());
			assertTrue(saved.length() > 0);
		} finally {
			late.stop();
		}
	}

	@Test
	public void emptyArticleListShowsNoBanner() throws Exception {
		Path dir = copyData();
		Files.write(dir.resolve("banner.json"), "[]".getBytes());
		final StandInServer empty = StandInServer.start(0, dir);
		try {
			usePort(empty.port());
			MainActivity a = launch();
			// Seeing the request is not enough, because its response is handled afterwards; the
			// sleep and idle give that handling time before the empty views are checked.
			waitFor(() -> empty.requests().stream().anyMatch(r -> r.path().endsWith("newsImgJson.action")));
			Thread.sleep(1000);
			idle();
			assertNull(((ViewPager) a.findViewById(R.id.imgViewPager)).getAdapter());
			assertEquals(0, ((ViewGroup) a.findViewById(R.id.imgViewGroup)).getChildCount());
			assertEquals(0, ((ViewGroup) a.findViewById(R.id.textViewGroup)).getChildCount());
		} finally {
			empty.stop();
		}
	}

	@Test
	public void destroyedHomeStopsTurningAndListening() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final ViewPager banner = (ViewPager) c.get().findViewById(R.id.imgViewPager);
		waitFor(() -> banner.getAdapter() != null);
		// After destroy, the main looper is advanced past two turn intervals; the page stays at 0,
		// and no receiver is left registered for the login action.
		c.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(0, banner.getCurrentItem());
		Intent login = new Intent("com.evnotro.sztjj.sjsz.fragment.ViewPageFragment.action");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(login).isEmpty());
	}
}
