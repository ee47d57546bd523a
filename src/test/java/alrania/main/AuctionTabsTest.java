/*
 * Robolectric tests that walk the auction tabs the way a user reaches them. openRow starts the
 * Auction list, finds the row whose map has the wanted AUCTIONID, clicks it and returns the intent
 * the list started. group starts AuctionGroupActivity from that intent, and tab clicks one tab and
 * fetches the activity hosted under it. Other tests start AthleticsActivity or
 * AuctionDetailActivity directly with hand-built extras. The expected counts and texts, such as 62
 * table rows or 3 pictures, depend on the data the backend returns for these ids, and tearDown
 * finishes every activity a test started.
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import java.lang.reflect.Field;
import java.util.*;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.FaultAdapter;
import fensato.com.Utility.UtilityClass;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import chevip.main.R;

/** An auction's tabs (summary, vehicle detail and inspection report, bid records). */
@RunWith(RobolectricTestRunner.class)
public class AuctionTabsTest {

	@After public void tearDown() { finishAll(); }

	/** Clicks auction id's row in the Auction list of that type; returns the AuctionGroupActivity intent it starts. */
	static Intent openRow(String type, String id) {
		Auction list = start(Auction.class, new Intent().putExtra("auctiontype", type));
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// The list's adapter also counts a header and a footer row (AuctionTest expects total +
		// 2), so a count above 2 means at least one auction row has arrived.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			Object row = lv.getAdapter().getItem(p);
			// Header and footer entries are not maps and are skipped; the id is compared as a
			// string, since the row maps hold the parsed text values.
			if (row instanceof Map && id.equals(((Map<?, ?>) row).get("AUCTIONID"))) {
				// A fresh view is built for position p and its rlpage layout is clicked, because
				// that layout carries the listener that opens the group.
				lv.getAdapter().getView(p, null, lv).findViewById(R.id.rlpage).performClick();
				// Robolectric records started activities instead of launching them, so the intent
				// is popped from the list activity's record and checked before it is returned.
				Intent group = shadowOf(list).getNextStartedActivity();
				assertEquals(AuctionGroupActivity.class.getName(), group.getComponent().getClassName());
				return group;
			}
		}
		// Only the rows loaded so far are searched, so an id that sits beyond the first page also
		// ends up here.
		throw new AssertionError("no row " + id);
	}

	/** Taps the group's tab that shows cls, as the user does; its button is then the highlighted one. */
	static <T extends Activity> T tab(AuctionGroupActivity g, Class<T> cls) {
		// The position of cls in this list is its tab index: 0 summary, 1 detail, 2 bid records.
		int i = Arrays.asList(AthleticsActivity.class, AuctionDetailActivity.class, BidRecordActivity.class).indexOf(cls);
		TabWidget tabs = ((TabHost) g.findViewById(R.id.select)).getTabWidget();
		tabs.getChildTabViewAt(i).performClick();
		// Only the clicked tab may have frame_button_n; the check reads the drawable resource
		// Robolectric recorded as each background's source.
		for (int k = 0; k < 3; k++)
			assertEquals(k == i ? R.drawable.frame_button_n : R.drawable.frame_button_bg,
					shadowOf(tabs.getChildTabViewAt(k).getBackground()).getCreatedFromResId());
		// The group registers each tab activity under its index as a string, so "1" returns the
		// detail tab; the cast is unchecked.
		return (T) g.getLocalActivityManager().getActivity(String.valueOf(i));
	}

	/** The tabs opened by clicking auction id's row in the Auction list of that type. */
	static AuctionGroupActivity group(String type, String id) {
		return start(AuctionGroupActivity.class, openRow(type, id));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Both countdown extras are "0-0", which getTime turns into 0 (see getTimeAsCountdownsUseIt),
	 * and edate is "stale". Only the fetched detail can therefore set the phase and times checked
	 * in picturesAndDetailTimesBothApplied.
	 */
	private static Intent summary(String auction, String vid, String aType) {
		return new Intent().putExtra("auctionid", auction).putExtra("vid", vid).putExtra("aType", aType).putExtra("attention", "0")
				.putExtra("dateTime2", "0-0").putExtra("dateTime", "0-0").putExtra("edate", "stale").putExtra("cdate", "0");
	}

	@Test
	public void auctionTabsFromListRow() {
		// Follows of auction 121 for user id 3 are cancelled first, so the button starts at 添加关注
		// whatever earlier runs left.
		new AutomobileTradingInterface().cancelAttention("121", "3");
		login("guest", "111111");
		AuctionGroupActivity tabs = group("竞拍", "121");
		Intent group = tabs.getIntent();
		AthleticsActivity info = tab(tabs, AthleticsActivity.class);
		Gallery gallery = (Gallery) info.findViewById(R.id.gallery1);
		// The gallery and the countdown are filled by separate fetches, so the test waits for
		// both.
		waitUntil(() -> gallery.getVisibility() == View.VISIBLE && text(info, R.id.tvtime).length() > 0);
		String screen = texts(info.getWindow().getDecorView());
		// texts joins the shown strings with newlines; the model and price must match the Models
		// and newPrice extras the list row handed over.
		assertTrue(screen, screen.contains(group.getStringExtra("Models") + "\n距拍卖结束剩余时间\n") && screen.contains("京L23223")
				&& screen.contains("竞拍\n车辆类别：\nSUV\n当前价：\n" + group.getStringExtra("newPrice") + "万元"));
		assertEquals(3, gallery.getAdapter().getCount());
		String shown = text(info, R.id.tvtime);
		// The countdown must tick, so the test waits until the text differs from the first
		// reading.
		waitUntil(() -> !shown.equals(text(info, R.id.tvtime)));

		Button follow = (Button) info.findViewById(R.id.btAttention);
		assertEquals("添加关注", follow.getText().toString());
		ShadowToast.reset();
		follow.performClick();
		// the request runs off the UI thread: the tap returns at once, the button waits for the reply
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(follow.isEnabled());
		waitForToast("关注成功");
		assertTrue(follow.isEnabled());
		assertEquals("取消关注", follow.getText().toString());
		// favorite is keyed by the auction id as an integer and follows each confirmed change.
		assertTrue(app().favorite.containsKey(121));
		ShadowToast.reset();
		follow.performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		waitForToast("取消关注成功");
		assertEquals("添加关注", follow.getText().toString());
		assertFalse(app().favorite.containsKey(121));

		AuctionDetailActivity detail = tab(tabs, AuctionDetailActivity.class);
		ViewGroup table = (ViewGroup) detail.findViewById(R.id.table1);
		waitUntil(() -> table.getVisibility() == View.VISIBLE);
		// 62 is the child count of table1 for vehicle 221 with the data this backend returns.
		assertEquals(62, table.getChildCount());
		String rows = texts(table);
		assertTrue(rows, rows.startsWith("车辆所在地\n北京\n牌照号\n京L23223\n") && rows.contains("VIN码\nLFV3B28R0R3000221\n"));

		BidRecordActivity records = tab(tabs, BidRecordActivity.class);
		ListView lv = (ListView) records.findViewById(R.id.listView1);
		waitUntil(() -> lv.getAdapter() != null);
		// The entry at the last adapter position must be the bid by test at 260500元.
		String first = texts(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
		assertTrue(first, first.startsWith("test\n260500元\n"));
	}

	/**
	 * The fix: getimagerb and getAuctionDetailrb keep their own results, so the pictures AND the detail's times
	 * arrive; the detail sets the phase: running (121; this row said ended), not started (131), ended (101).
	 */
	@Test
	public void picturesAndDetailTimesBothApplied() throws Exception {
		// All three start with the stale extras from summary, so each phase label checked below
		// must come from the fetched detail.
		AthleticsActivity info = start(AthleticsActivity.class, summary("121", "221", "1"));
		AthleticsActivity upcoming = start(AthleticsActivity.class, summary("131", "231", "2"));
		AthleticsActivity ended = start(AthleticsActivity.class, summary("101", "201", "1"));
		Gallery gallery = (Gallery) info.findViewById(R.id.gallery1);
		waitUntil(() -> gallery.getVisibility() == View.VISIBLE && text(upcoming, R.id.tvtime).length() > 0
				&& text(ended, R.id.tvtime).length() > 0 && text(info, R.id.tvtime).length() > 0);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals("距拍卖结束剩余时间", text(info, R.id.tvtimelb));
		info.findViewById(R.id.btBid).performClick();
		Intent bid = shadowOf(info).getNextStartedActivity();
		// The bid screen must receive a fetched countdown in "D HH:MM:SS" form, the form getTime
		// parses, instead of "0-0".
		assertTrue(bid.getStringExtra("dateTime").matches("\\d+ \\d\\d:\\d\\d:\\d\\d"));
		assertNotEquals("stale", bid.getStringExtra("edate"));
		// If the field reuslt still exists, it must be empty after the workers ran; if it no
		// longer exists, the check is skipped.
		try {
			Field shared = AthleticsActivity.class.getDeclaredField("reuslt");
			shared.setAccessible(true);
			assertEquals("a worker wrote the field they once shared", "", shared.get(info));
		} catch (NoSuchFieldException gone) {
		}
		assertEquals("距拍卖开始剩余时间", text(upcoming, R.id.tvtimelb));
		// The upcoming auction starts in under three days, so its days part reads 00 to 02.
		assertTrue(text(upcoming, R.id.tvtime).matches("0[0-2]天\\d\\d小时\\d\\d分\\d\\d秒"));
		assertEquals(View.GONE, upcoming.findViewById(R.id.tvNewprice).getVisibility());
		assertEquals("拍卖已结束", text(ended, R.id.tvtimelb));
		assertTrue(text(ended, R.id.tvtime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("查看出价", text(ended, R.id.btBidbtn));
		info.findViewById(R.id.btAttention).performClick(); // logged out: the login dialog
		assertEquals(LoginDialog.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getTimeAsCountdownsUseIt() {
		// "1 01:01:01" is 86400 + 3600 + 60 + 1 = 90061 seconds; "0 01:02:03" is 3600 + 120 + 3 =
		// 3723.
		assertEquals(90061, UtilityClass.getTime("1 01:01:01"));
		assertEquals(3723, UtilityClass.getTime("0 01:02:03"));
		// An empty countdown, a date, free text and null all read as 0, that is, as passed.
		for (String passed : new String[] { "0-0", "2013-10-05 10:00", "soon", null })
			assertEquals(0, UtilityClass.getTime(passed));
	}

	/** Tab 1: sections open and close; fault lists 1-3, panel and frame tables with overlays; pictures; a clean report. */
	@Test
	public void inspectionReportAndSections() throws Exception {
		// Vehicle 219 of auction 119 has faults, damaged panels and pictures in the backend data.
		AuctionDetailActivity d = start(AuctionDetailActivity.class, new Intent().putExtra("vid", "219").putExtra("auctionid", "119"));
		View detail = d.findViewById(R.id.llDetail), outside = d.findViewById(R.id.llWaiguan), button = d.findViewById(R.id.btnWaiguan);
		// The first tap hides llDetail and opens llWaiguan; each later tap toggles llWaiguan, so
		// the loop checks open, closed, open.
		button.performClick();
		assertEquals(View.GONE, detail.getVisibility());
		for (int open : new int[] { View.VISIBLE, View.GONE, View.VISIBLE }) {
			assertEquals(open, outside.getVisibility());
			button.performClick();
		}
		ListView[] faults = { (ListView) d.findViewById(R.id.listView1), (ListView) d.findViewById(R.id.listView2), (ListView) d.findViewById(R.id.listView3) };
		// The third fault list is filled last, so waiting for its adapter covers all three.
		waitUntil(() -> faults[2].getAdapter() != null);
		for (int k = 0; k < 3; k++)
			assertEquals(k == 0 ? 2 : 1, faults[k].getAdapter().getCount());
		assertTrue(texts(faults[0].getAdapter().getView(0, null, faults[0])).contains("左前门\n类型：\n划痕\n程度：\n一般"));
		String panels = texts(d.findViewById(R.id.table4));
		assertTrue(panels, panels.startsWith("左前翼子板\n重新喷漆\n左前门\n无修复\n") && panels.contains("右后门\n钣金修复\n"));
		assertTrue(texts(d.findViewById(R.id.table5)).startsWith("左A柱\n重新喷漆\n左B柱\n无修复\n"));
		Bitmap body = drawn(d, R.id.ivCheshen); // overlays: repainted (variant 2) or other damage (3) at each part
		// asset samples its overlay at (20, 20), so the drawn body must show that overlay's colour
		// at the part's position.
		assertEquals(asset(d, "4-0-2.png"), body.getPixel(22, 141));
		assertEquals(asset(d, "4-7-3.png"), body.getPixel(448, 447));
		assertEquals(asset(d, "5-3-2.png"), drawn(d, R.id.ivGujia).getPixel(276, 504));

		d.findViewById(R.id.btnPic).performClick();
		ViewGroup pics = (ViewGroup) d.findViewById(R.id.llPic);
		// Child 0 is the spinner, so child 2 is the second picture's tile.
		waitUntil(() -> pics.getChildCount() == 3); // the spinner and a tile per picture
		pics.getChildAt(2).performClick();
		String host = "http://www.vehicle-auction.example/pics/";
		// Tapping one tile hands the viewer every picture URL, each with the same size query.
		assertEquals(Arrays.asList(host + "interior.png?w=300&h=160", host + "silver.png?w=300&h=160"),
				shadowOf(d).getNextStartedActivity().getStringArrayListExtra("imgUrls"));

		// Vehicle 221 has a clean report, so the normal markers show and no panel reads 重新喷漆.
		AuctionDetailActivity clean = start(AuctionDetailActivity.class, new Intent().putExtra("vid", "221").putExtra("auctionid", "121"));
		clean.findViewById(R.id.btnGujiaqimo).performClick();
		waitUntil(() -> clean.findViewById(R.id.tvNormal3).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, clean.findViewById(R.id.tvNormal1).getVisibility());
		assertFalse(texts(clean.findViewById(R.id.table4)).contains("重新喷漆"));

		// a recycled fault row shows its own part type and opens no other row's picture
		List<HashMap<String, String>> rows = List.of(new HashMap<>(Map.of("name", "左前门", "pshtypname", "一般", "detectpic", "detect/dent.png")),
				new HashMap<>(Map.of("name", "车顶")));
		FaultAdapter fa = new FaultAdapter(d, rows);
		// A row without pshtypname hides tvPtype.
		View row = fa.getView(1, null, null);
		assertEquals(View.GONE, row.findViewById(R.id.tvPtype).getVisibility());
		// Reused as the convert view for row 0, the same view must show tvPtype again with its
		// degree.
		assertSame(row, fa.getView(0, row, null));
		assertEquals("程度：一般", texts(row.findViewById(R.id.tvPtypeLB)).trim() + texts(row.findViewById(R.id.tvPtype)).trim());
		// After it is rebound to row 1, a click must open nothing, because row 1 has no picture;
		// row 0's picture must not remain attached.
		fa.getView(1, row, null);
		row.findViewById(R.id.rlpage).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
		// a damage code the app has no overlay picture for is left out of the drawing
		d.drawCheck((ImageView) d.findViewById(R.id.ivGujia), List.of("99-2", "3-2"), 5);
		assertEquals(asset(d, "5-3-2.png"), drawn(d, R.id.ivGujia).getPixel(276, 504));
	}

	/** A failed inspection fetch says so instead of reporting every part as sound; the next tap fetches again. */
	@Test
	public void failedInspectionFetchIsReportedAndRetried() {
		// Requests whose URL contains func=getauswertung get an HTML error body; serve(null, null)
		// below restores the normal replies.
		serve("func=getauswertung", "<html>error</html>");
		AuctionDetailActivity d = start(AuctionDetailActivity.class, new Intent().putExtra("vid", "219").putExtra("auctionid", "119"));
		d.findViewById(R.id.btnWaiguan).performClick();
		waitForToast("网络异常,请检查网络设置");
		// After the failure the report stays empty: no normal marker and no panel rows.
		assertEquals(View.GONE, d.findViewById(R.id.tvNormal1).getVisibility());
		assertEquals(0, ((ViewGroup) d.findViewById(R.id.table4)).getChildCount());
		serve(null, null);
		d.findViewById(R.id.btnWaiguan).performClick();
		ListView faults = (ListView) d.findViewById(R.id.listView1);
		waitUntil(() -> faults.getAdapter() != null);
		assertEquals(2, faults.getAdapter().getCount());
	}

	private static Bitmap drawn(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	private static int asset(Activity a, String name) throws Exception {
		// Pixel (20, 20) of the asset is taken as the overlay's colour for the comparisons above.
		return BitmapFactory.decodeStream(a.getAssets().open(name)).getPixel(20, 20);
	}
}
