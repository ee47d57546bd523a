/*
 * Robolectric test of the auction list opened with search labels. It checks that the result
 * matches a direct search, then follows the countdown until an expired row disappears.
 */
package alrania.main;

import static alrania.main.AuctionTest.*;
import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import chevip.main.R;

@RunWith(RobolectricTestRunner.class)
public class AuctionListActivityTest {

	@After
	public void tearDown() {
		finishAll();
	}

	/** Searches with the labels mapped to codes; the countdown ticks each second and drops a row at 0. */
	@Test
	public void searchesWithMappedExtrasAndCountsDown() throws Exception {
		// The expected count comes from searchCar called with "10", the code the mileage label
		// must turn into.
		final int total = parse(AI.searchCar("", "", "10", "")).size();
		// The extras are read slowly, so a search started before they are read and mapped would go out without them.
		Intent slow = new Intent(app(), AuctionListActivity.class) {
			@Override
			public String getStringExtra(String name) {
				// A 100 ms delay per extra would expose a search that starts before the extras are
				// read.
				try { Thread.sleep(100); } catch (InterruptedException e) { }
				return super.getStringExtra(name);
			}
		};
		AuctionListActivity a = start(AuctionListActivity.class, slow
				.putExtra("searchstr", "").putExtra("sprice", "不限").putExtra("smileage", "10万公里以下").putExtra("sage", "不限"));
		final ListView lv = (ListView) a.findViewById(R.id.listView1);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(total, data(lv).getCount());
		// Every row must have a MILEAGE under 10, showing the mileage filter reached the search.
		for (int i = 0; i < total; i++) assertTrue(Float.parseFloat((String) item(lv, i).get("MILEAGE")) < 10);
		final Map<String, Object> first = item(lv, 0);
		final String before = (String) first.get("DATETIME");
		waitUntil(() -> !before.equals(first.get("DATETIME")));
		// The countdown keeps the two-digit day, hour, minute and second form.
		assertTrue(before, ((String) first.get("DATETIME")).matches("\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// the countdown edits the list on the UI thread only, not while it draws the rows
		String shown = (String) first.get("DATETIME");
		Thread.sleep(1500);
		assertEquals(shown, first.get("DATETIME"));
		// The timer thread rewrites the time each second, so read it and the row it shows together.
		waitUntil(() -> texts(data(lv).getView(0, null, lv)).contains(((String) first.get("DATETIME"))
				.replaceFirst(" ", "天").replaceFirst(":", "时").replaceFirst(":", "分")));
		// Setting "0-0" marks the first row as expired. The put runs again on every poll because a
		// tick may overwrite it before the row is dropped.
		waitUntil(() -> {
			first.put("DATETIME", "0-0");
			return data(lv).getCount() == total - 1 && item(lv, 0) != first;
		});
	}
}
