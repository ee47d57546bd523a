package alrania.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.oschina.app.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import chevip.main.R;

/** Shared steps of the tests: the stub server on 127.0.0.1:80, waiting, logging in. */
public class TestSupport {

	static {
		// This runs once when the class loads, so every test using these helpers waits for the
		// server first.
		awaitServer();
	}

	/** The pom starts stubs/StubServer.java beside the tests; wait until it accepts connections. */
	static void awaitServer() {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Only the fact that the connection is accepted matters; it is closed at once. A
			// failed attempt retries every 200 ms until the 60 s deadline passes.
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw new IllegalStateException("stub server not up", e);
				// On interruption it returns without the server having answered.
				try { Thread.sleep(200); } catch (InterruptedException ie) { return; }
			}
		}
	}

	static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Logs in through LoginDialog, as the user does (its followed cars then load on a worker thread). */
	static void login(String account, String password) {
		final LoginDialog dialog = start(LoginDialog.class, new Intent());
		((EditText) dialog.findViewById(R.id.login_account)).setText(account);
		((EditText) dialog.findViewById(R.id.login_password)).setText(password);
		dialog.findViewById(R.id.login_btn_login).performClick();
		// A login that never finishes the dialog fails the test once waitUntil's 20 s are up.
		waitUntil(() -> dialog.isFinishing());
	}

	/** Runs the main looper until the condition holds (worker threads post their results to it). */
	static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idle runs every message that is due now, including results that worker threads
			// posted.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// A condition that throws, for example on a view not yet bound, counts as not met.
				if (Boolean.TRUE.equals(condition.call())) return;
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			// An interruption returns silently, with the condition still unmet.
			try { Thread.sleep(30); } catch (InterruptedException e) { return; }
		}
	}

	/** Lets the main looper's clock move on, running delayed messages. */
	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The JSON calls whose URL contains part get body as their reply, as from a broken server (null: the server answers again). */
	static void serve(final String part, final String body) {
		// URL connections that use caches ask the default ResponseCache first, so matching URIs
		// never reach the server. Other URIs get null and go to the network, and a null part
		// removes the cache.
		ResponseCache.setDefault(part == null ? null : new ResponseCache() {
			public CacheResponse get(URI u, String m, Map<String, List<String>> h) {
				return !u.toString().contains(part) ? null : new CacheResponse() {
					public Map<String, List<String>> getHeaders() {
						Map<String, List<String>> headers = new HashMap<String, List<String>>();
						// The null key carries the status line, from which HttpURLConnection takes
						// response code 200.
						headers.put(null, List.of("HTTP/1.1 200 OK"));
						return headers;
					}
					public InputStream getBody() { return new ByteArrayInputStream(body.getBytes()); }
				};
			}
			// Returning null stores nothing, so real replies are never cached.
			public CacheRequest put(URI u, URLConnection c) { return null; }
		});
	}

	static void waitForToast(final String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Shared by start, startNext and EmbeddedActivities; only finishAll empties it.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		started.add(c);
		return c.setup().get();
	}

	/** Destroys the activities a test started, so no poller or timer of theirs outlives it (call in @After). */
	static void finishAll() {
		// Drops any reply faked by serve, so it cannot reach the next test.
		ResponseCache.setDefault(null);
		for (ActivityController<?> c : started) {
			try {
				// An activity that is already destroyed throws here; this is ignored so the rest
				// still get torn down.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		started.clear();
	}

	/** The next activity the given one started, launched as Android would. */
	static Activity startNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The intent is passed on so the new activity sees its extras. With nothing started, next
		// is null and this throws a NullPointerException.
		return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** All texts shown under the view, in order, for checks and for printing a screen. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// GONE or INVISIBLE views are skipped, along with all their children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	/*
	 * Robolectric does not host activities embedded in an ActivityGroup: its TabHost stand-in starts no
	 * tab, and LocalActivityManager cannot launch one. With these shadows (@Config(shadows=...))
	 * TabHost runs its own code and each tab's activity is started through Robolectric, as Android
	 * would start it inside the group, so AuctionGroupActivity runs whole.
	 */

	/** No replaced methods: TabHost's own code runs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		/**
		 * Tab activities by tab id, kept for each LocalActivityManager.
		 */
		private final Map<String, Activity> tabs = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			Activity a = tabs.get(id);
			// A tab id that was already started returns its activity's window again, ignoring the
			// new intent.
			if (a == null) {
				ActivityController<? extends Activity> c = Robolectric.buildActivity(
						(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				started.add(c);
				// Same lifecycle as setup up to resume, but without visible(). The controller is
				// recorded so finishAll destroys tabs too.
				tabs.put(id, a = c.create().start().postCreate(null).resume().get());
			}
			return a.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Gives null for an id never started.
			return tabs.get(id);
		}
	}
}
