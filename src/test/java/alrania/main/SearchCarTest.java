/*
 * Robolectric tests of the car search screen, driven through its search button. A click with no
 * criterion only shows a toast. A keyword or spinner choice launches a result activity, whose list
 * is checked for the empty message or for paging through every match. Result activities are
 * started by hand with startNext, and finishAll tears everything down after each test.
 */
package alrania.main;

import static alrania.main.AuctionTest.*;
import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import chevip.main.R;

@RunWith(RobolectricTestRunner.class)
public class SearchCarTest {

	@After
	public void tearDown() {
		finishAll();
	}

	/** No criterion: a message and no search; a keyword nothing matches: the empty-list message. */
	@Test
	public void searchNeedsACriterionAndShowsTheEmptyMessage() throws Exception {
		SearchCarActivity s = start(SearchCarActivity.class, null);
		s.findViewById(R.id.btSearch).performClick();
		assertEquals("请输入至少一项查询条件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		((EditText) s.findViewById(R.id.searchstr)).setText("不存在");
		s.findViewById(R.id.btSearch).performClick();
		// Robolectric records the intent without running it; startNext builds and resumes the
		// result activity from that intent.
		Activity r = startNext(s);
		final TextView msg = (TextView) r.findViewById(R.id.tvMessage);
		// The results load off the main thread, so the message becomes visible only after
		// waitUntil has run the looper.
		waitUntil(() -> msg.getVisibility() == View.VISIBLE);
		assertEquals("没有找到符合条件的车辆。", msg.getText().toString());
		assertEquals(View.GONE, r.findViewById(R.id.listView1).getVisibility());
		assertEquals("查询结果", ((TextView) r.findViewById(R.id.tvTitle)).getText().toString());
	}

	/** The chosen label goes to the server as its code (10万公里以下 → 10); the results page to the end. */
	@Test
	public void searchResultsArePagedWithTheChosenCode() throws Exception {
		// Asking directly with "10" as the third argument gives the expected count. Between 11 and
		// 19 matches means a full first page of ten plus a partial second one.
		final int total = parse(AI.searchCar("", "", "10", "")).size();
		assertTrue(total > 10 && total < 20);
		SearchCarActivity s = start(SearchCarActivity.class, null);
		((Spinner) s.findViewById(R.id.smileage)).setSelection(4);
		s.findViewById(R.id.btSearch).performClick();
		final ListView lv = (ListView) startNext(s).findViewById(R.id.listView1);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(10, data(lv).getCount());
		scrollToEnd(lv);
		// The ListView count includes two views that are not rows, hence total + 2 once the last
		// page is in.
		waitUntil(() -> lv.getCount() == total + 2);
		assertEquals("全部加载完毕", footer(lv));
		for (int i = 0; i < total; i++) assertTrue(Float.parseFloat((String) item(lv, i).get("MILEAGE")) < 10);
	}
}
