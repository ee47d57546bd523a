/*
 * Robolectric test of the followed-cars screen. It sets the server-side follow list through the
 * app's own interface, logs in, checks the rows, cancels one, and checks that the cancellation
 * survives a refresh.
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alrania.Interface.AutomobileTradingInterface;
import chevip.main.R;

@RunWith(RobolectricTestRunner.class)
public class AttentionTest {

	@After
	public void tearDown() {
		finishAll();
	}

	/** Makes the given auctions exactly the ones `demo` follows, through the app's own calls. */
	static void demoFollows(Integer... ids) {
		AutomobileTradingInterface ai = new AutomobileTradingInterface();
		// Every id from 101 to 131 is set explicitly, so follows left over from earlier runs can't
		// change the list.
		for (int id = 101; id <= 131; id++) {
			String r = Arrays.asList(ids).contains(id) ? ai.Attention("" + id, "2") : ai.cancelAttention("" + id, "2");
			assertEquals("true", r);
		}
	}

	static String ids(ListView lv) {
		ListAdapter a = data(lv);
		StringBuilder sb = new StringBuilder();
		// Collects the row ids in list order, space-separated, for one exact comparison.
		for (int i = 0; i < a.getCount(); i++) sb.append(((Map<?, ?>) a.getItem(i)).get("AUCTIONID")).append(' ');
		return sb.toString().trim();
	}

	static ListAdapter data(ListView lv) {
		// The list carries header or footer views, so its adapter is a wrapper around the data
		// adapter.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** 关注的车 from the notification: the followed cars; a row's 取消关注 drops it for good; back closes. */
	@Test
	public void followedCarsCancelAndBack() {
		demoFollows(122, 123, 131);
		login("demo", "654321");
		final Attention a = start(Attention.class, new Intent(app(), Attention.class));
		final ListView lv = (ListView) a.findViewById(R.id.listView1);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals("122 123 131", ids(lv));
		// Index 2 is auction 131, the last of the three.
		View row = data(lv).getView(2, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btAttention).getVisibility());
		row.findViewById(R.id.btAttention).performClick();
		waitForToast("取消成功");
		assertEquals("122 123", ids(lv));
		final ListAdapter before = lv.getAdapter();
		a.findViewById(R.id.btRefresh).performClick();
		// A new adapter proves the refresh reloaded the list. Seeing the same ids shows the cancel
		// reached the server and was not just removed locally.
		waitUntil(() -> lv.getAdapter() != before);
		assertEquals("122 123", ids(lv));
		a.findViewById(R.id.returnbtn).performClick();
		assertTrue(a.isFinishing());
	}
}
