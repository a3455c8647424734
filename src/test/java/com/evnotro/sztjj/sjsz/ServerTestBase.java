package com.evnotro.sztjj.sjsz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evnotro.sztjj.sjsz.activity.MainActivity;
import com.evnotro.sztjj.sjsz.pulltorefresh.PullToRefreshListView;
import com.evnotro.sztjj.sjsz.util.Resources;

import standin.server.Request;
import standin.server.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server: the setting (Resources' address
 * fields, and the hosts file that the JVM property jdk.net.hosts.file names for the outside sites)
 * points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static StandInServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		if (server == null)
			server = startOnOwnAddress();
		usePort(server.address().split(":")[0], server.port());
	}

	/**
	 * Starts the stand-in on port 80 of a loopback address of this run's own (127.x.y.z), and maps
	 * localhost and the outside sites to it in the hosts file the JVM reads at each look-up.
	 */
	private static StandInServer startOnOwnAddress() throws Exception {
		Random random = new Random();
		while (true) {
			InetAddress own = InetAddress.getByAddress(new byte[] { 127, (byte) (1 + random.nextInt(254)),
					(byte) random.nextInt(256), (byte) (1 + random.nextInt(254)) });
			try {
				StandInServer s = StandInServer.start(own, 80, StandInServer.defaultDataDir());
				Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), (own.getHostAddress()
						+ " localhost stats-portal.example www.stats-bureau.example\n").getBytes());
				return s;
			} catch (BindException e) {
				// taken by another run on this machine: try another address
			}
		}
	}

	/** FileProvider keeps its roots in a static cache, which would hold an earlier test's folders. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	protected static void usePort(int port) {
		usePort("127.0.0.1", port);
	}

	protected static void usePort(String host, int port) {
		Resources.SERVER_ADDRESS = host + ":" + port;
		Resources.UPGRADE_ADDRESS = host + ":" + port;
		Resources.PROXY_IP = host;
		Resources.PROXY_PORT = port;
	}

	/** Runs what is queued on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background work posts back to it). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs an action that ends the process with System.exit, stops that exit and returns its status. */
	protected static int exitStatusOf(Runnable action) {
		final int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit " + s);
			}
		});
		try {
			action.run();
			fail("no System.exit");
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}

	/** Runs a drawer's slide to its end (nothing draws under Robolectric). */
	protected static void settle(DrawerLayout d) {
		for (int n = 0; n < 20; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			d.computeScroll();
		}
	}

	/** Takes the device offline for the rest of the test, or until online() is given back what this returns. */
	protected static NetworkInfo offline() {
		NetworkInfo before = connectivity().getActiveNetworkInfo();
		online(null);
		return before;
	}

	protected static void online(NetworkInfo network) {
		shadowOf(connectivity()).setActiveNetworkInfo(network);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	protected static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Calls a method of the page bridge tag the way the page would (by name and arity), then runs what it posted. */
	protected static Object js(WebView web, String tag, String name, Object... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface(tag);
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				Object r = m.invoke(bridge, args);
				idle();
				return r;
			}
		throw new NoSuchMethodException(name);
	}

	/** The first view of the type in the tree, depth first, the view itself included. */
	protected static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The rows of a pull-to-refresh list (its ListView wraps them with the loading row); null before the first load. */
	protected static ListAdapter rows(PullToRefreshListView p) {
		ListAdapter ad = find(p, ListView.class).getAdapter();
		return ad == null ? null : ((HeaderViewListAdapter) ad).getWrappedAdapter();
	}

	protected static int count(PullToRefreshListView p) {
		return rows(p) == null ? 0 : rows(p).getCount();
	}

	/** Clicks the control id of a row as the row's view shows it. */
	protected static void tap(PullToRefreshListView p, int row, int id) {
		rows(p).getView(row, null, find(p, ListView.class)).findViewById(id).performClick();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next activity started from background work. */
	protected static Intent awaitStartedActivity() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStartedActivity()) != null);
		return started[0];
	}

	/** Requests received for a path ending, oldest first. */
	protected static List<Request> requestsTo(String pathEnd) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : server.requests())
			if (r.path().endsWith(pathEnd))
				list.add(r);
		return list;
	}

	/** The latest request received for a path ending. */
	protected static Request lastRequestTo(String pathEnd) {
		List<Request> list = requestsTo(pathEnd);
		return list.get(list.size() - 1);
	}

	/** Pulls the list down from its top (or up from its last row) far enough to start a refresh, as a finger does. */
	protected static void pull(PullToRefreshListView view, boolean down) {
		ListView list = find(view, ListView.class);
		list.setSelection(down ? 0 : list.getCount() - 1);
		view.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.getRootView().layout(0, 0, 480, 800);
		float y = 400, to = down ? 1400 : -600;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
		// A row that took the DOWN gets the first MOVE as a cancel when the list intercepts it; the list sees the second.
		for (int i = 1; i <= 2; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 0, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 0, to, 0));
	}
}
