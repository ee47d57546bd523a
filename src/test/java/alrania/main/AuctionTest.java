/*
 * Robolectric tests of the Auction list screen across its types: paging with a load-more footer,
 * refresh by button and by pull, following, sorting, highlighting a notified plate, and the SAX
 * parser that turns replies into row maps. open starts the list as the menu does and waits for its
 * adapter. The ListView wraps the data in a HeaderViewListAdapter, so data and item read the
 * wrapped adapter, while lv.getCount() also counts a header and a footer. Expected totals come
 * from calling AutomobileTradingInterface directly and parsing with the same parser. The scroll
 * and touch helpers advance the test clock so the list's listeners fire.
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.AuctionAdapter;
import chevip.main.R;
import fensato.com.pase.AutomobileTradingParseSax;

@RunWith(RobolectricTestRunner.class)
public class AuctionTest {
	/**
	 * Shared by tests that ask the backend directly for the expected rows.
	 */
	static final AutomobileTradingInterface AI = new AutomobileTradingInterface();

	@After
	public void tearDown() {
		finishAll();
	}

	static List<Map<String, Object>> parse(String xml) {
		return new AutomobileTradingParseSax().getData(xml);
	}

	/** Opens the list as the menu does and waits for its first page. */
	static ListView open(String type, String nlicense) {
		Auction a = start(Auction.class, new Intent(app(), Auction.class).putExtra("auctiontype", type).putExtra("nlicense", nlicense));
		final ListView lv = (ListView) a.findViewById(R.id.listView1);
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	static Adapter data(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static Map<String, Object> item(ListView lv, int i) {
		return (Map<String, Object>) data(lv).getItem(i);
	}

	static String footer(ListView lv) {
		// The footer is the wrapping adapter's last position; its text is 加载更多 while more pages
		// can load and 全部加载完毕 afterwards.
		return texts(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).trim();
	}

	/** The user flings to the list's end; the list reports the scroll state to its listener. */
	static void scrollToEnd(ListView lv) {
		lv.smoothScrollToPosition(lv.getCount() - 1);
		// The smooth scroll and the scroll-state callbacks run only as the clock advances: 40
		// steps of 50, 2000 in all.
		for (int k = 0; k < 40; k++) advance(50);
	}

	/** The user drags the list down from its top and lets go. */
	static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Press at y 5, then 11 moves in steps of 30 from 35 to 335, then release at 335: a
		// 330-pixel downward drag spread over 400.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 35; y <= 335; y += 30) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, 335, 0));
	}

	/** 出价的车 pages to the short last page by scrolling; a button or pull refresh arms loading more again. */
	@Test
	public void myBidsPageToTheEndAndRefreshArmsLoadingAgain() {
		login("test", "123456");
		final int total = parse(AI.getIBid("1")).size();
		// Between 10 and 20 rows means exactly one further page, shorter than 10.
		assertTrue(total > 10 && total < 20);
		final ListView lv = open("出价的车", null);
		assertEquals(10, data(lv).getCount());
		assertEquals("加载更多", footer(lv));
		for (int round = 0; round < 3; round++) {
			scrollToEnd(lv);
			// The second page makes total data rows, plus the header and the footer.
			waitUntil(() -> lv.getCount() == total + 2);
			assertEquals("全部加载完毕", footer(lv));
			assertTrue(texts(data(lv).getView(total - 1, null, lv)).matches("(?s).*出价：\\d+元.*"));
			// A second scroll at the end must load nothing and leave the footer as it is.
			scrollToEnd(lv);
			assertEquals("全部加载完毕", footer(lv));
			if (round == 0) {
				// Round 0 refreshes with the button; rounds 1 and 2 first return to the top,
				// because the pull only counts there.
				lv.getRootView().findViewById(R.id.btRefresh).performClick();
			} else {
				lv.setSelection(0);
				advance(100);
				pull(lv);
			}
			// 12 is the first page of 10 plus the header and footer, and the footer reads 加载更多
			// again.
			waitUntil(() -> lv.getCount() == 12);
			assertEquals("加载更多", footer(lv));
		}
	}

	/** 关注的车 of a user with exactly 10 followed cars: page 2 is ERRORE; cancelling a follow drops the row and the favorite. */
	@Test
	public void followedCarsEndWithErroreAndCancelFollow() {
		// demo follows exactly 10 cars, one full page.
		AttentionTest.demoFollows(119, 120, 121, 122, 123, 125, 127, 129, 130, 131);
		login("demo", "654321");
		// Favorites are loaded after login in the background, so the test waits for one of them.
		waitUntil(() -> app().favorite.containsKey(123));
		final ListView lv = open("关注的车", null);
		assertEquals(10, data(lv).getCount());
		scrollToEnd(lv);
		// Page 2 answers ERRORE, which parses to no rows (see parserGivesOneMapPerList), and that
		// ends the paging.
		waitUntil(() -> "全部加载完毕".equals(footer(lv)));
		assertEquals(12, lv.getCount());
		int i = 0;
		while (!"123".equals(item(lv, i).get("AUCTIONID"))) i++;
		View row = data(lv).getView(i, null, lv);
		assertTrue(texts(row).contains("取消关注"));
		row.findViewById(R.id.btAttention).performClick();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// Cancelling removes the row at once: 12 entries become 11.
		assertEquals(11, lv.getCount());
		// The 9 data rows left must not include auction 123.
		for (int k = 0; k < 9; k++) assertNotEquals("123", item(lv, k).get("AUCTIONID"));
		assertFalse(app().favorite.containsKey(123));
	}

	/** 竞标 comes all at once with load-more off; followed rows carry the mark, also in a recycled row. */
	@Test
	public void sealedBidListLoadsAtOnceAndMarksFollowedRows() {
		login("test", "123456");
		int total = parse(AI.getBid("1")).size();
		ListView lv = open("竞标", null);
		assertEquals(total, data(lv).getCount());
		assertEquals("全部加载完毕", footer(lv));
		scrollToEnd(lv);
		assertEquals("全部加载完毕", footer(lv));
		assertEquals(total + 2, lv.getCount());
		int on = -1, off = -1;
		for (int i = 0; i < total; i++) {
			// on and off keep the last followed and the last unfollowed row; the data must contain
			// both, or a -1 position fails below.
			if ("1".equals(item(lv, i).get("ATTENTION"))) on = i;
			else off = i;
		}
		View row = data(lv).getView(on, null, lv);
		assertTrue(texts(row).contains("自主定价"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgAttention).getVisibility());
		// Recycling the followed row for an unfollowed car must return the same view with the mark
		// hidden.
		assertSame(row, data(lv).getView(off, row, lv));
		assertEquals(View.GONE, row.findViewById(R.id.imgAttention).getVisibility());
		// a recycled row of a car without category shows the category of the next car again
		AuctionAdapter cars = new AuctionAdapter(app(), List.of(new HashMap<String, Object>(Map.of("AUCTIONID", "1")),
				new HashMap<String, Object>(Map.of("AUCTIONID", "2", "CARTYPENAME", "SUV"))), "1", null, null);
		row = cars.getView(0, null, lv);
		assertEquals(View.GONE, row.findViewById(R.id.tvCarTypeName).getVisibility());
		// Rebinding to the car that has a category must show both the label and the value again.
		cars.getView(1, row, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvCarTypelb).getVisibility());
		assertEquals("SUV", texts(row.findViewById(R.id.tvCarTypeName)).trim());
	}

	/** The rows of a further page reach the list on the UI thread, with the adapter told; after leaving, none arrive. */
	@Test
	public void furtherPageJoinsTheListOnTheUiThreadOnly() throws Exception {
		login("test", "123456");
		Intent bids = new Intent(app(), Auction.class).putExtra("auctiontype", "出价的车");
		ActivityController<Auction> c = Robolectric.buildActivity(Auction.class, bids).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.listView1);
		waitUntil(() -> lv.getAdapter() != null);
		// onLoad is called as the footer would call it; loaded then waits for its thread t2.
		c.get().onLoad();
		loaded(c.get());
		// The thread has finished, but its rows are still in a queued message, so the count stays
		// at 10 until advance(0) runs the looper.
		assertEquals(10, data(lv).getCount());
		advance(0);
		assertTrue(data(lv).getCount() > 10);
		c = Robolectric.buildActivity(Auction.class, bids).setup();
		ListView left = (ListView) c.get().findViewById(R.id.listView1);
		waitUntil(() -> left.getAdapter() != null);
		c.get().onLoad();
		loaded(c.get());
		// The second screen is destroyed while its page is still queued; running the queue
		// afterwards must throw nothing.
		c.pause().stop().destroy();
		advance(0);
	}

	/** Waits for the load-more thread to end; its message is then queued, not yet handled. */
	private static void loaded(Auction a) throws Exception {
		Field t2 = Auction.class.getDeclaredField("t2");
		t2.setAccessible(true);
		((Thread) t2.get(a)).join();
	}

	/** Every sort field both ways: 顺序 ascending, 倒序 descending, mileage by number. */
	@Test
	public void sortingFollowsFieldAndDirection() {
		ListView lv = open("竞标", null);
		Spinner field = (Spinner) lv.getRootView().findViewById(R.id.spOrderField);
		TextView order = (TextView) lv.getRootView().findViewById(R.id.btOrderType);
		// 竞标 has a car without category (an empty CARTYPENAME, which the parser leaves out)
		String[] keys = {"EDATE", "BDATE", "CARTYPENAME", "LICENSE", "MILEAGE"};
		for (int f = 0; f < keys.length; f++) {
			// The spinner entries are in the same order as keys.
			field.setSelection(f);
			advance(10);
			for (int k = 0; k < 2; k++) {
				if (k == 1) order.performClick();
				boolean up = "顺序".equals(order.getText().toString());
				// On reaching mileage, the direction must not read 顺序, so its first pass is
				// checked as descending.
				if (f == 4 && k == 0) assertFalse(up);
				for (int i = 1; i < data(lv).getCount(); i++) {
					// A missing key reads as "", which sorts before any category when ascending.
					String a = "" + item(lv, i - 1).getOrDefault(keys[f], ""), b = "" + item(lv, i).getOrDefault(keys[f], "");
					// Mileage is compared as a float: 9.8 before 10.5, while text order would put
					// "10.5" first.
					int c = f == 4 ? Float.compare(Float.parseFloat(a), Float.parseFloat(b)) : a.compareTo(b);
					assertTrue(keys[f] + " " + order.getText() + ": " + a + " then " + b, up ? c <= 0 : c >= 0);
				}
			}
		}
	}

	/** The row a notification names is yellow and scrolled into view; other rows, recycled too, are not. */
	@Test
	public void notifiedPlateRowIsHighlightedAndScrolledTo() {
		String plate = "京S33233";
		ListView lv = open("竞拍", plate);
		int i = 0;
		while (!plate.equals(item(lv, i).get("LICENSE"))) i++;
		// The row must be at least third, so showing it needs a scroll.
		assertTrue(i >= 2);
		// Without measure and layout at 320x600 the list has no visible positions.
		lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 320, 600);
		assertTrue(lv.getFirstVisiblePosition() > 0);
		// The ListView position is i + 1 because the header comes first.
		assertTrue(lv.getFirstVisiblePosition() <= i + 1 && i + 1 <= lv.getLastVisiblePosition());
		View row = data(lv).getView(i, null, lv), page = row.findViewById(R.id.rlpage);
		assertEquals(Color.YELLOW, ((ColorDrawable) page.getBackground()).getColor());
		// Recycling the yellow row for row 0 must clear the highlight.
		data(lv).getView(0, row, lv);
		assertFalse(page.getBackground() instanceof ColorDrawable && ((ColorDrawable) page.getBackground()).getColor() == Color.YELLOW);
	}

	/** 最新成交 rows show the deal price; 买到的车 shows the user's won cars with the price paid. */
	@Test
	public void dealsAndBoughtCarsShowTheirPrices() {
		ListView lv = open("最新成交", null);
		assertEquals(10, data(lv).getCount());
		assertTrue(texts(data(lv).getView(0, null, lv)).matches("(?s).*成交：\\d+元.*"));
		login("test", "123456");
		lv = open("买到的车", null);
		List<Map<String, Object>> won = parse(AI.getCarByPage("1", 1));
		assertEquals(won.size(), data(lv).getCount());
		for (int i = 0; i < won.size(); i++) {
			// Rows are matched by content, not by position, so the list may order them differently
			// from the reply.
			assertTrue(won.contains(item(lv, i)));
			assertTrue(texts(data(lv).getView(i, null, lv)).contains("出价：" + item(lv, i).get("ORDERPRICE") + "元"));
		}
	}

	/** The XML parser: one map per List with the values untouched; a non-XML reply gives an empty list. */
	@Test
	public void parserGivesOneMapPerList() {
		List<Map<String, Object>> rows = parse("<body><List><LICENSE>京A1</LICENSE><MILEAGE>3.5</MILEAGE></List><List><LICENSE>沪B2</LICENSE></List></body>");
		assertEquals(2, rows.size());
		assertEquals("3.5", rows.get(0).get("MILEAGE"));
		assertEquals("沪B2", rows.get(1).get("LICENSE"));
		// An element missing from a List leaves no key in its map.
		assertNull(rows.get(1).get("MILEAGE"));
		// an indented reply, and a value the parser hands over in pieces (around an entity)
		rows = parse("<body>\n  <List>\n    <LICENSE>京A1</LICENSE>\n    <MODELNAME>A&amp;B 1.6L</MODELNAME>\n  </List>\n</body>");
		assertEquals(1, rows.size());
		// The text around &amp; arrives in pieces and must be joined into one value.
		assertEquals("京A1 A&B 1.6L", rows.get(0).get("LICENSE") + " " + rows.get(0).get("MODELNAME"));
		assertTrue(parse("ERRORE").isEmpty());
		assertTrue(parse("没有找到任何数据！").isEmpty());
	}
}
