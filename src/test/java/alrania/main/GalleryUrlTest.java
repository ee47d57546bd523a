/*
 * Exercises the auction photo viewer and the pinch zoom of ExtendImageView. The first test opens
 * auction 121's detail tab, taps the second thumbnail of its gallery, and follows the started
 * GalleryUrlActivity. It then checks the picture URLs handed over, pages the GalleryViewPager to
 * move the "n/3" counter, and closes the viewer with a single tap. The second test drives a bare
 * ExtendImageView with synthetic two-finger events built by pinch and reads the resulting matrix
 * scale.
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.view.*;
import android.widget.*;

import java.util.Arrays;

import alrania.widget.ExtendImageView;
import alrania.widget.touchview.GalleryViewPager;
import android.graphics.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import chevip.main.R;

/** The photo viewer, opened from an auction's pictures. */
@RunWith(RobolectricTestRunner.class)
public class GalleryUrlTest {

	@After public void tearDown() { finishAll(); }

	@Test
	public void photoViewerPagesAndClosesOnTap() throws Exception {
		AthleticsActivity info = AuctionTabsTest.tab(AuctionTabsTest.group("竞拍", "121"), AthleticsActivity.class);
		Gallery gallery = (Gallery) info.findViewById(R.id.gallery1);
		waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
		// Position 1 is the second thumbnail; the viewer still receives all three picture URLs in
		// gallery order.
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		GalleryUrlActivity viewer = (GalleryUrlActivity) startNext(info);
		String host = "http://www.usedcars.example/pics/";
		assertEquals(Arrays.asList(host + "interior.png?w=300&h=160", host + "engine.png?w=300&h=160", host + "white.png?w=300&h=160"),
				viewer.getIntent().getStringArrayListExtra("imgUrls"));
		TextView counter = (TextView) viewer.findViewById(R.id.pagetv);
		GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.viewer);
		// The counter is the page index plus one over the URL count, so page 0 of 3 shows "1/3".
		assertEquals("1/3", counter.getText().toString());
		pager.setCurrentItem(1, false);
		// The page-change callback that rewrites the counter runs on the main looper, so it is
		// drained before the counter is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/3", counter.getText().toString());
		assertFalse(viewer.isFinishing());
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a single tap, which must finish the
		// viewer; the looper is idled afterwards because the tap can be reported through a posted
		// message.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.isFinishing());
	}

	/** ExtendImageView: a pinch scales the picture by the fingers' spread since the pinch began, however many moves report it. */
	@Test
	public void pinchScalesByTheSpreadOnce() {
		ExtendImageView v = new ExtendImageView(app());
		v.setCarBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Laying the view out gives it a 400×400 size so the image matrix is computed against real
		// bounds.
		v.layout(0, 0, 400, 400);
		v.onTouchEvent(pinch(MotionEvent.ACTION_DOWN, 0));
		// ACTION_POINTER_DOWN with pointer index 1 shifted into the action bits puts the second
		// finger down 100 px from the first, which fixes the starting spread.
		v.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		// Three moves at a 120 px spread must give a scale of 120/100 = 1.2, not 1.2 compounded
		// per move (1.2³ ≈ 1.728).
		for (int k = 0; k < 3; k++) v.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 120));
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		assertEquals(1.2f, m[Matrix.MSCALE_X], 0.001f);
	}

	/** Two fingers (one for ACTION_DOWN) `spread` pixels apart. */
	private static MotionEvent pinch(int action, int spread) {
		// An ACTION_DOWN carries only the first finger; every other action carries both, as a real
		// pinch stream does.
		int n = action == MotionEvent.ACTION_DOWN ? 1 : 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger i sits at x = 100 + i·spread, so with spread 120 the fingers are at x 100 and
			// 220, both at y 100.
			coords[i].x = 100 + i * spread;
			coords[i].y = 100;
		}
		// Zero down and event times, zero meta, button, device, edge, source and flag values, and
		// precision 1 are enough for the view to read pointer positions.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
