package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.view.*;
import android.widget.*;

import java.util.Arrays;

import alrania.widget.touchview.GalleryViewPager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import chevip.main.R;

/** Job 9: the photo viewer, opened from an auction's pictures. */
@RunWith(RobolectricTestRunner.class)
public class GalleryUrlTest {

	@After public void tearDown() { finishAll(); }

	@Test
	public void photoViewerPagesAndClosesOnTap() throws Exception {
		AthleticsActivity info = AuctionTabsTest.tab(AuctionTabsTest.group("竞拍", "121"), AthleticsActivity.class);
		Gallery gallery = (Gallery) info.findViewById(R.id.gallery1);
		waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		GalleryUrlActivity viewer = (GalleryUrlActivity) startNext(info);
		String host = "http://www.usedcars.example/pics/";
		assertEquals(Arrays.asList(host + "interior.png?w=300&h=160", host + "engine.png?w=300&h=160", host + "white.png?w=300&h=160"),
				viewer.getIntent().getStringArrayListExtra("imgUrls"));
		TextView counter = (TextView) viewer.findViewById(R.id.pagetv);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.viewer);
		assertEquals("1/3", counter.getText().toString());
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/3", counter.getText().toString());
		assertFalse(viewer.isFinishing());
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.isFinishing());
	}
}
