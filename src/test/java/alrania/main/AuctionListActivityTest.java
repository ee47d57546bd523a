package alrania.main;

import static alrania.main.AuctionTest.*;
import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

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
	public void searchesWithMappedExtrasAndCountsDown() {
		final int total = parse(AI.searchCar("", "", "10", "")).size();
		// The extras are read slowly, so a search started before they are read and mapped would go out without them.
		Intent slow = new Intent(app(), AuctionListActivity.class) {
			@Override
			public String getStringExtra(String name) {
				try { Thread.sleep(100); } catch (InterruptedException e) { }
				return super.getStringExtra(name);
			}
		};
		AuctionListActivity a = start(AuctionListActivity.class, slow
				.putExtra("searchstr", "").putExtra("sprice", "不限").putExtra("smileage", "10万公里以下").putExtra("sage", "不限"));
		final ListView lv = (ListView) a.findViewById(R.id.listView1);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(total, data(lv).getCount());
		for (int i = 0; i < total; i++) assertTrue(Float.parseFloat((String) item(lv, i).get("MILEAGE")) < 10);
		final String before = (String) item(lv, 0).get("DATETIME");
		waitUntil(() -> !before.equals(item(lv, 0).get("DATETIME")));
		String now = (String) item(lv, 0).get("DATETIME");
		assertTrue(now, now.matches("\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertTrue(texts(data(lv).getView(0, null, lv)).contains(now.replaceFirst(" ", "天").replaceFirst(":", "时").replaceFirst(":", "分")));
		item(lv, 0).put("DATETIME", "0-0");
		waitUntil(() -> lv.getCount() == total + 1);
		assertEquals(total - 1, data(lv).getCount());
	}
}
