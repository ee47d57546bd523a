/*
 * Drives MainActivity end to end against the server: the two auction grids and banner, manual and
 * pull-down refresh, the offline copy of the last load, the side menu, the start-up update check,
 * the call button and exit prompt, and the message and reminder notifications. The home helper
 * starts the screen, optionally with the update check on, and waits for the grids; ids, screen,
 * notes and text turn grids, intents and notifications into strings the assertions compare. Tests
 * that trigger background work wait on toasts or the main looper before reading results.
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import alrania.bean.NotifyAttentionBean;
import alrania.widget.*;
import fensato.com.pase.JSONUtils;
import java.io.*;
import java.net.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import chevip.main.R;

/** MainActivity: grids, banner, refresh, offline cache, side menu, update check, call, exit, reminders. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@After
	public void tearDown() {
		// The push-message test installs a process-wide ResponseCache; it is cleared here so later
		// tests' HTTP replies are not copied into it.
		ResponseCache.setDefault(null);
		finishAll();
	}

	private static MainActivity home(boolean checkUp, boolean loads) {
		// The update-check flag is set before the activity starts so the start-up check sees it.
		app().setConfigCheckUp(checkUp);
		MainActivity h = start(MainActivity.class, new Intent());
		// Only waits when a load is expected; offline or early-returning tests pass false to avoid
		// waiting for rows that never come.
		if (loads) waitUntil(() -> ids(h, R.id.gridView2).size() > 0);
		return h;
	}

	private static List<String> ids(Activity a, int grid) {
		Adapter ad = ((GridView) a.findViewById(grid)).getAdapter();
		List<String> l = new ArrayList<>();
		// A null adapter (grid not yet filled) yields an empty list; each row is a map whose
		// AUCTIONID is collected in grid order.
		for (int i = 0; ad != null && i < ad.getCount(); i++) l.add(((Map<?, ?>) ad.getItem(i)).get("AUCTIONID").toString());
		return l;
	}

	/** "Screen auctiontype nlicense" of an intent. */
	private static String screen(Intent i) {
		// Missing extras print as "null", so a plain start of LoginDialog reads "LoginDialog null
		// null".
		return i.getComponent().getClassName().replace("alrania.main.", "") + " " + i.getStringExtra("auctiontype") + " " + i.getStringExtra("nlicense");
	}

	private static String next(Activity a) { return screen(shadowOf(a).getNextStartedActivity()); }

	private static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

	private static List<Notification> notes() {
		// Notifications are posted from the main looper, so it is drained before the manager's
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification n) {
		// The notification's RemoteViews are inflated into a throwaway FrameLayout to read the
		// message shown in R.id.content.
		return ((TextView) n.contentView.apply(app(), new FrameLayout(app())).findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void gridsSplitRunningFromUpcomingAndBannerOpensNotice() throws Exception {
		MainActivity home = home(false, true);
		List<String> rec = ids(home, R.id.gridView1), pre = ids(home, R.id.gridView2);
		// Running auctions go to gridView1 and upcoming ones to gridView2, with no auction in both
		// and 101 shown in neither.
		assertTrue(rec + " " + pre, rec.containsAll(List.of("119", "121", "122", "123")) && !rec.contains("101")
				&& pre.containsAll(List.of("130", "131")) && Collections.disjoint(rec, pre));
		// update check off: no dialog once all tasks the screen started are done
		boolean[] done = { false };
		// AsyncTask.execute runs tasks one after another, so this empty task's onPostExecute means
		// every task the screen queued before it has finished, including any update check.
		new AsyncTask<Void, Void, Void>() { protected Void doInBackground(Void... v) { return null; }
			protected void onPostExecute(Void v) { done[0] = true; } }.execute();
		waitUntil(() -> done[0] && home.findViewById(R.id.viewflow) != null);
		assertNull(dialog());
		ViewFlow flow = home.findViewById(R.id.viewflow);
		assertEquals(2, flow.getChildCount());
		// Page 1 of the banner is the notice; its image click starts a web screen with the notice
		// URL in the "url" extra.
		flow.getChildAt(1).findViewById(R.id.productImage).performClick();
		String url = shadowOf(home).peekNextStartedActivity().getStringExtra("url");
		assertEquals("http://www.autoauction.example/notice/1.html", url);
		// The web screen's content view holds a title TextView followed by the WebView that loaded
		// the URL.
		ViewGroup web = (ViewGroup) ((ViewGroup) startNext(home).findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("平台公告", ((TextView) web.getChildAt(0)).getText().toString());
		assertEquals(url, shadowOf((WebView) web.getChildAt(1)).getLastLoadedUrl());
	}

	/** Threads of java.util.Timer. */
	private static long timers() {
		// java.util.Timer names its threads "Timer-N", so this counts live timers across the JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void refreshButtonAndPullDownReloadTheGrids() {
		MainActivity home = home(false, true);
		GridView g = home.findViewById(R.id.gridView1);
		// The first load's completion toast is awaited so the later toasts come from the refresh
		// actions.
		waitForToast("数据更新完成");
		Adapter first = g.getAdapter();
		long timers = timers();
		ShadowToast.reset();
		home.findViewById(R.id.imageview_above_more).performClick();
		waitForToast("数据更新完成");
		// The first argument is read before the assignment, so the old adapter is compared with
		// the new one and first then holds the new adapter for the pull-down check.
		assertNotSame(first, first = g.getAdapter());
		NLPullRefreshView pull = home.findViewById(R.id.refresh_root);
		TextView header = (TextView) pull.getChildAt(0);
		ShadowToast.reset();
		for (int[] e : new int[][] { { 0, 10 }, { 2, 300 }, { 2, 800 }, { 1, 800 } }) // down, move, move, up
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		waitForToast("数据更新完成");
		assertNotSame(first, g.getAdapter());
		assertEquals("正在刷新...", header.getText().toString());
		// Two seconds after the refresh the header returns to its idle text and is hidden again.
		advance(2000);
		assertEquals("下拉刷新", header.getText().toString());
		assertFalse(header.isShown());
		assertTrue(timers() <= timers); // the new grid adapters start no threads
	}

	/** The rolling pager's caption follows the page shown. */
	@Test
	public void rollingPagerCaptionFollowsItsPage() {
		TextView caption = new TextView(app());
		RollViewPager pager = new RollViewPager(app(), new ArrayList<>(List.of(new ImageView(app()), new ImageView(app()))),
				new ArrayList<>(List.of("a", "b")), null, new ArrayList<>(List.of("春季车展", "平台公告")), caption, url -> { });
		// The caption shows the first title as soon as the pager is built, before any page change.
		assertEquals("春季车展", caption.getText().toString());
		pager.setCurrentItem(1);
		assertEquals("平台公告", caption.getText().toString());
		pager.close();
	}

	@Test
	public void offlineShowsTheGridsOfTheLastLoad() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is how the screen sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity noCache = home(false, false);
		waitForToast("网络异常,请检查网络设置");
		// With no earlier load cached, an offline start shows the error toast and empty grids.
		assertTrue(ids(noCache, R.id.gridView1).isEmpty());
		shadowOf(cm).setActiveNetworkInfo(online);
		MainActivity loaded = home(false, true);
		// The online start above left its rows cached, so this offline start must show the same
		// auctions and never report a completed update.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		MainActivity offline = home(false, true);
		assertEquals(ids(loaded, R.id.gridView1), ids(offline, R.id.gridView1));
		assertEquals(ids(loaded, R.id.gridView2), ids(offline, R.id.gridView2));
		assertFalse(ShadowToast.showedToast("数据更新完成"));
	}

	@Test
	public void sideMenuTogglesAndItsItemsNeedLoginExceptShareAndSettings() {
		MainActivity home = home(false, true);
		// The title bar's home button opens the menu; each menu key then toggles it, so the states
		// read open, closed, open.
		home.findViewById(R.id.Linear_above_toHome).performClick();
		for (boolean showing : new boolean[] { true, false, true }) {
			assertEquals(showing, home.getSlidingMenu().isMenuShowing());
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		}
		ListView menu = home.findViewById(R.id.behind_list_show);
		for (int i = 0; i < 7; i++) {
			menu.performItemClick(null, i, i);
			Intent in = shadowOf(home).getNextStartedActivity();
			// Positions 0 to 4 need a login and start LoginDialog while logged out; 5 shares and 6
			// opens Setting without one.
			if (i < 5) assertEquals("LoginDialog null null", screen(in));
			if (i == 6) assertEquals("Setting null null", screen(in));
			if (i != 5) continue;
			assertEquals(Intent.ACTION_CHOOSER, in.getAction());
			// The share chooser wraps the real send intent, whose text names the app and ends with
			// the site address.
			String text = ((Intent) in.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.contains("二手车拍卖应用") && text.endsWith("http://www.autoauction.example/"));
		}
		login("test", "123456");
		// Each entry is the started class and its auctiontype extra; the nlicense extra is null
		// for all five.
		String[] screens = { "MyInfoActivity null", "Auction 关注的车", "Auction 买到的车", "Auction 出价的车", "MessageDetail null" };
		for (int i = 0; i < 5; i++) {
			home.showMenu();
			menu.performItemClick(null, i, i);
			assertEquals(screens[i] + " null", next(home));
			// Picking an item also closes the menu, so it is reopened before each pick.
			assertFalse(home.getSlidingMenu().isMenuShowing());
		}
	}

	@Test
	public void updateCheckAtStartOffersVersionDownloadsButRefusesAForeignPackage() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "chevip.apk");
		// The old package is removed so a non-empty file afterwards proves a fresh download.
		apk.delete();
		MainActivity home = home(true, false);
		waitUntil(() -> dialog() != null);
		assertEquals("软件更新", shadowOf(dialog()).getTitle().toString());
		// The message compares the installed version name with the server's.
		assertEquals("当前版本：1.0,发现版本：1.1,是否更新", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the server's package is not signed as this app: it is downloaded but not installed
		waitUntil(() -> ShadowToast.showedToast("更新包校验失败"));
		assertTrue(apk.length() > 0);
		// No installer activity is started after the failed signature check.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void callButtonDialsAndBackAsksBeforeExiting() {
		MainActivity home = home(false, false);
		home.findViewById(R.id.callbtn).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
		// The first back press is answered with the negative button and must leave the screen
		// open; the second with the positive button, which finishes it.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			assertFalse(home.isFinishing());
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("确定退出吗？", shadowOf(dialog()).getMessage().toString());
			dialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(home.isFinishing());
	}

	@Test
	public void eachPushedMessageBecomesANotificationOpeningItsList() throws Exception {
		MainActivity home = home(false, false);
		// copies the getmsg reply the app reads (the server hands each message out only once)
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// HttpURLConnection offers each reply to the default ResponseCache; returning a
		// CacheRequest whose body is reply makes it copy the getmsg body there, while get
		// returning null keeps every request going to the server.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI u, String m, Map<String, List<String>> h) { return null; }
			public CacheRequest put(URI u, URLConnection c) {
				return !u.toString().contains("func=getmsg") ? null : new CacheRequest() {
					public OutputStream getBody() { return reply; }
					public void abort() {}
				};
			}
		});
		// Runs the check on the test thread, so the reply is complete once run returns.
		home.new CheckMsgTask().run();
		List<Map<String, String>> msgs = (List<Map<String, String>>) JSONUtils.deserializeObject(reply.toString("UTF-8"), List.class);
		List<Notification> notes = notes();
		assertEquals(msgs.size(), notes.size());
		for (Map<String, String> m : msgs) {
			// A message tagged "(竞拍)" or "(竞标)" opens the matching auction list with the licence
			// text found between '[' and "]:"; any other message opens the Attention screen.
			String msg = m.get("msg"), type = msg.contains("(竞拍)") ? "竞拍" : msg.contains("(竞标)") ? "竞标" : null;
			Notification n = notes.stream().filter(x -> text(x).equals(msg)).findFirst().get();
			assertEquals(type == null ? "Attention null null"
					: "Auction " + type + " " + msg.substring(msg.indexOf('[') + 1, msg.indexOf("]:")), screen(shadowOf(n.contentIntent).getSavedIntent()));
			// With voice reminders on, each pushed notification asks for the default sound.
			assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		}
	}

	@Test
	public void followedAuctionsNearingStartOrEndAreNotifiedOnceUnlessRemindersAreOff() throws Exception {
		MainActivity home = home(false, false);
		app().setUserid("1");
		// The first argument is seconds to start and the second seconds to end: 9001 starts 3630 s
		// away, 9003 7200 s away, and 9002 ends 3650 s away.
		NotifyAttentionBean starts = new NotifyAttentionBean(3630, 90000, "京A90001"), later = new NotifyAttentionBean(7200, 90000, "京A90003");
		app().favorite.put(9001, starts);
		app().favorite.put(9002, new NotifyAttentionBean(0, 3650, "京A90002"));
		app().favorite.put(9003, later);
		app().setConfigScroll(false);
		// With scroll reminders off, PullTask neither notifies nor counts down; the sleep gives
		// any background work time to show otherwise.
		home.new PullTask().run();
		Thread.sleep(1000);
		assertTrue(notes().isEmpty() && starts.btype == 3630);
		app().setConfigScroll(true);
		app().setConfigVoice(false);
		// One run takes 60 s off each countdown: 3630→3570 and 3650→3590 fall within the hour and
		// produce one combined notification, while 7200→7140 does not.
		home.new CheckNotificationTask().run();
		List<Notification> notes = notes();
		assertEquals(1, notes.size());
		assertEquals("离京A90001 竞拍开始还有一个小时！离京A90002 竞拍结束还有一个小时！", text(notes.get(0)));
		assertEquals("Attention null null", screen(shadowOf(notes.get(0).contentIntent).getSavedIntent()));
		assertEquals(0, notes.get(0).defaults & Notification.DEFAULT_SOUND); // voice off
		// 9002 is dropped once its end reminder is given; the two start countdowns stay.
		assertEquals(Set.of(9001, 9003), app().favorite.keySet());
		assertEquals(3570 + " " + 7140, starts.btype + " " + later.btype);
		// A second run (3570→3510) must not notify 9001 again, so the count stays 1.
		home.new CheckNotificationTask().run();
		assertEquals(1, notes().size());
	}
}
