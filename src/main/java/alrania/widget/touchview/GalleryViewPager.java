/*
 * A ViewPager that lets a page swipe through only when the shown TouchImageView allows it.
 * handleMotionEvent records the first finger's position on ACTION_DOWN and, for MOVE and UP,
 * returns the offset from that point. onTouchEvent and onInterceptTouchEvent apply the same rule:
 * they forward to the ViewPager when the image reports it can scroll, or when it sits at an edge
 * facing the swipe. mCurrentView must be set before any touch arrives.
 */
package alrania.widget.touchview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager
 */
public class GalleryViewPager extends ViewPager {

	public TouchImageView mCurrentView;
	/**
	 * Position of the first pointer at the last ACTION_DOWN; offsets are measured from here, not
	 * from the previous move.
	 */
	PointF last;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Example: DOWN at x=100, then MOVE at x=60, gives {-40, 0}; returns null for DOWN and every
	 * other action.
	 */
	private float[] handleMotionEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			PointF curr = new PointF(event.getX(0), event.getY(0));
			float[] difference = new float[2];
			difference[0] = curr.x - last.x;
			difference[1] = curr.y - last.y;
			return difference;
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		boolean consumed = false;
		// Every UP reaches the pager even when the rules below reject it; an UP those rules accept
		// is passed a second time.
		if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			super.onTouchEvent(event); 
		}
		float[] difference = handleMotionEvent(event);
		// A leftward drag (negative x offset) passes only at the right edge and a rightward one
		// only at the left edge; DOWN and offset-less actions pass at either edge.
		if (mCurrentView.pagerCanScroll())
			consumed = super.onTouchEvent(event);
		else if (difference != null && mCurrentView.onRightSide && difference[0] < 0)
			consumed = super.onTouchEvent(event);
		else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0)
			consumed = super.onTouchEvent(event);
		else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
			consumed = super.onTouchEvent(event);
		return consumed;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean consumed = false;
		if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			super.onInterceptTouchEvent(event); 
		}
		float[] difference = handleMotionEvent(event);
		if (mCurrentView.pagerCanScroll())
			consumed = super.onInterceptTouchEvent(event);
		else if (difference != null && mCurrentView.onRightSide && difference[0] < 0)
			consumed = super.onInterceptTouchEvent(event);
		else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0)
			consumed = super.onInterceptTouchEvent(event);
		else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
			consumed = super.onInterceptTouchEvent(event);
		return consumed;
	}
}
