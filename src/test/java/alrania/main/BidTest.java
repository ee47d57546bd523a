/*
 * Robolectric tests of BidActivity: the fee text and total, the quick-add buttons, submission
 * through a confirm dialog, the alert for each server reply, and where fetched data reaches the
 * screen. bid builds the intent 我要出价 sends and waits for the first countdown tick to fill the
 * price. commit types an amount, submits, accepts the confirm, idles the main looper and returns
 * the newest alert's message. Tests switch users with login to reach the different replies, and
 * each auction's phase comes from its dateTime2 and dateTime extras, "D HH:MM:SS" or "0-0".
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import alrania.Interface.AutomobileTradingInterface;
import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import fensato.com.pase.AutomobileTradingParseSax;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import chevip.main.R;

/** Bidding (BidActivity): fees and total, quick-add, submitting and the replies as the alerts show them. */
@RunWith(RobolectricTestRunner.class)
public class BidTest {
	/**
	 * The whole alert text is compared, so it must match the app's message character for
	 * character.
	 */
	static final String UNVERIFIED = "未验证用户,不允许出价,请联系客服验证账号,客服热线：400-000-0000";

	@After public void tearDown() { finishAll(); }

	/** BidActivity as 我要出价 starts it, for an auction in the phase given by its times to start and end. */
	private static BidActivity bid(String id, String aType, String toStart, String toEnd) {
		return priced(start(BidActivity.class, intent(id, aType, toStart, toEnd)));
	}

	private static Intent intent(String id, String aType, String toStart, String toEnd) {
		return new Intent(app(), BidActivity.class).putExtra("auctionid", id).putExtra("aType", aType)
				.putExtra("dateTime2", toStart).putExtra("dateTime", toEnd).putExtra("edate", "2026-01-02 10:00")
				.putExtra("cdate", "" + System.currentTimeMillis() / 1000);
	}

	private static BidActivity priced(BidActivity b) { // the price and fees arrive on the countdown's first tick
		waitUntil(() -> text(b, R.id.tvBagPrice).length() > 0);
		return b;
	}

	private static String text(BidActivity b, int id) {
		return ((TextView) b.findViewById(id)).getText().toString();
	}

	/** Types the amount, submits, confirms; returns the alert the reply shows (null: none). */
	private static String commit(BidActivity b, String amount) {
		((EditText) b.findViewById(R.id.etBid)).setText(amount);
		b.findViewById(R.id.btCommitPrice).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认出价吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		// Without a new dialog the latest one is still the confirm, which gives null.
		return reply == confirm ? null : shadowOf(reply).getMessage().toString();
	}

	private static void assertLoginOpened(BidActivity b) {
		assertEquals(LoginDialog.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bidFromAuctionScreen() throws Exception {
		// Another user first bids 200 above the current price of 119, so test is not already the
		// highest bidder.
		AutomobileTradingInterface ai = new AutomobileTradingInterface(); // demo outbids first (5: already highest)
		Object now = new AutomobileTradingParseSax().getData(ai.getPrice("119")).get(0).get("NEWPRICE");
		ai.commitPrice("119", "1", "2", "" + (Integer.parseInt(now.toString()) + 200), "0", "1");
		login("test", "123456");
		AthleticsActivity info = AuctionTabsTest.tab(AuctionTabsTest.group("竞拍", "119"), AthleticsActivity.class);
		info.findViewById(R.id.btBid).performClick();
		BidActivity b = priced((BidActivity) startNext(info));
		assertEquals("手续费：500.0元 开票费：300.0元 过户费：800.0元 ", text(b, R.id.tvFee));
		// bt2 adds 200 to the shown price.
		int bid = Integer.parseInt(text(b, R.id.tvBagPrice)) + 200;
		b.findViewById(R.id.bt2).performClick();
		assertEquals("" + bid, text(b, R.id.etBid));
		// The fixed fees 500 + 300 + 800 add 1600, and the total has two decimals.
		assertEquals((bid + 1600) + ".00", text(b, R.id.tvTotalPrice));
		ListView records = (ListView) b.findViewById(R.id.listView1);
		waitUntil(() -> records.getAdapter().getCount() > 0);
		int before = records.getAdapter().getCount();

		assertEquals("出价成功！", commit(b, "" + bid));
		assertEquals("" + bid, text(b, R.id.tvBagPrice));
		// After a successful bid the total resets to "0".
		assertEquals("0", text(b, R.id.tvTotalPrice));
		// The record list refreshes on its own timer, so the test waits for a new entry.
		waitUntil(() -> records.getAdapter().getCount() > before); // the 5-s history refresh
		String top = texts(records.getAdapter().getView(0, null, records));
		assertTrue(top, top.startsWith("test\n" + bid + "元\n"));
	}

	/** Rate and fixed fees (121), the five quick-add buttons, the total; test already holds the highest bid (5). */
	@Test
	public void feesQuickAddAndHighestBid() {
		login("test", "123456");
		BidActivity b = bid("121", "1", "0-0", "0 05:00:00");
		assertEquals("手续费：1.0% 开票费：0.5% 过户费：800.0元 违章罚款：200.0元 评估费：300.0元 其他：100.0元 ", text(b, R.id.tvFee));
		int highest = Integer.parseInt(text(b, R.id.tvBagPrice));
		int[] buttons = { R.id.bt2, R.id.bt3, R.id.bt5, R.id.bt10, R.id.bt15 }, adds = { 200, 300, 500, 1000, 1500 };
		for (int k = 0; k < 5; k++) {
			b.findViewById(buttons[k]).performClick();
			assertEquals("" + (highest + adds[k]), text(b, R.id.etBid));
		}
		EditText amount = (EditText) b.findViewById(R.id.etBid);
		// For 200000, 1% is 2000 and 0.5% is 1000, so the total is 200000 + 3000 + 1400 = 204400.
		amount.setText("200000"); // + 1% + 0.5% + 800 + 200 + 300 + 100
		assertEquals("204400.00", text(b, R.id.tvTotalPrice));
		amount.setText("");
		// An empty amount gives a total of 0 rather than an error.
		assertEquals("0", text(b, R.id.tvTotalPrice));
		assertEquals("出价失败，目前您已经是最高价！", commit(b, "" + (highest + 200)));
	}

	/** 竞拍: logged out and an unknown user (0) get the login dialog; empty amount, 9, 4, 10, 3. */
	@Test
	public void auctionBidReplies() {
		BidActivity running = bid("119", "1", "0-0", "0 01:00:00");
		// With nobody logged in, the click opens the login dialog without asking for confirmation.
		running.findViewById(R.id.btCommitPrice).performClick();
		assertLoginOpened(running);
		// An unknown user id passes the confirm, gets no alert and is sent to login.
		app().setUserid("999");
		assertNull(commit(running, "1"));
		assertLoginOpened(running);
		login("guest", "111111");
		((EditText) running.findViewById(R.id.etBid)).setText("");
		running.findViewById(R.id.btCommitPrice).performClick();
		assertEquals("请输入金额", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(UNVERIFIED, commit(running, "200000"));
		login("demo", "654321");
		// An amount of 1 is below the minimum raise of 200.
		assertEquals("出价失败,最小加价200元!", commit(bid("121", "1", "0-0", "0 05:00:00"), "1"));
		login("test", "123456");
		// A start 10 hours away makes auction 130 not yet started.
		assertEquals("未开拍，敬请期待！ ", commit(bid("130", "1", "0 10:00:00", "1 10:00:00"), "100000"));
		assertEquals("竞价已结束!", commit(bid("115", "1", "0-0", "0 01:00:00"), "100000")); // row loaded before it ended
	}

	/** 竞标: one bid only (12), not started (10), ended (3), unverified (9); the ended phase offers no bidding. */
	@Test
	public void sealedBidReplies() {
		login("test", "123456");
		BidActivity sealed = bid("120", "2", "0-0", "0 03:00:00");
		assertEquals("竞标出价", text(sealed, R.id.tvTitle));
		// Sealed bids hide the quick-add buttons.
		assertEquals(View.GONE, sealed.findViewById(R.id.addpricebtn).getVisibility());
		assertEquals("您只能竞标一次！ ", commit(sealed, "100000"));
		assertEquals("未开拍，敬请期待！ ", commit(bid("131", "2", "0 10:00:00", "1 10:00:00"), "160000"));
		assertEquals("竞价已结束!", commit(bid("103", "2", "0-0", "0 01:00:00"), "100000"));
		login("guest", "111111");
		assertEquals(UNVERIFIED, commit(sealed, "100000"));
		// With both countdowns at "0-0", the screen shows edate as the end time and hides the
		// submit button.
		BidActivity ended = bid("103", "2", "0-0", "0-0");
		assertEquals("拍卖已结束:", text(ended, R.id.tvtimelb));
		assertEquals("2026-01-02 10:00", text(ended, R.id.tvendTime));
		assertEquals(View.GONE, ended.findViewById(R.id.btCommitPrice).getVisibility());
	}

	/** Fetched bid records reach the list on the UI thread: a fetch off it leaves the list's data alone until the looper runs. */
	@Test
	public void bidRecordsReachTheListOnTheUiThread() throws Exception {
		BidActivity b = start(BidActivity.class, intent("121", "1", "0-0", "0 05:00:00"));
		ListView records = (ListView) b.findViewById(R.id.listView1);
		// Called on the test thread, so any list update has to be posted to the main looper.
		b.getPriceHistory(); // as the countdown's worker does, before the first tick
		// Nothing reaches the adapter until the main looper runs.
		assertEquals(0, records.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(records.getAdapter().getCount() > 0);
	}

	/** A price reply without rows during the end countdown, or one that comes after the screen was left, kills no thread. */
	@Test
	public void priceFetchWithoutRowsOrAfterLeavingKillsNothing() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> died = new ArrayList<>();
		// Every uncaught exception, from any thread, is collected instead of failing elsewhere.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		CountDownLatch leave = new CountDownLatch(1);
		try {
			// Auction 999 returns no rows; the 2.5-second sleep lets the countdown fetch during
			// its end phase.
			start(BidActivity.class, intent("999", "1", "0-0", "0 01:00:00")); // no such auction
			Thread.sleep(2500);
			// the ended phase fetches at once; its replies are held until the screen is left
			ResponseCache.setDefault(new ResponseCache() {
				public CacheResponse get(URI u, String m, Map<String, List<String>> h) throws IOException {
					try { leave.await(); } catch (InterruptedException e) { }
					return null;
				}
				public CacheRequest put(URI u, URLConnection c) { return null; }
			});
			ActivityController<BidActivity> ended = Robolectric.buildActivity(BidActivity.class, intent("103", "1", "0-0", "0-0")).setup();
			// The screen is destroyed while its first fetch is held.
			ended.pause().stop().destroy();
			// Opening the latch lets the held replies arrive after the screen is gone; the
			// one-second sleep gives them time to be handled.
			leave.countDown();
			Thread.sleep(1000);
			assertEquals(List.of(), died);
		} finally {
			// Counting down again releases any thread still held if an assertion failed, and the
			// earlier default handler is restored.
			leave.countDown();
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
