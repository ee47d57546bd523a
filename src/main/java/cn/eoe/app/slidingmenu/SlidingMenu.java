/*
 * Lays both panels out at the origin and opens the menu only by translating the content right by
 * menuWidth, which is the view width minus the behind offset. The shadow is drawn just left of the
 * content's moved edge. showMenu, showContent and toggle set mShowing and the translation
 * together, and onLayout reapplies the translation. Touch handling intercepts a qualifying
 * horizontal drag, follows the finger, and on release snaps to the nearer state.
 */
package cn.eoe.app.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu (behind) view under a content (above) view. Showing the menu moves the content right so
 * that only the behind offset of it stays visible. In TOUCHMODE_MARGIN a rightward drag from the
 * left margin opens the menu; while it shows, a tap or drag on the visible content closes it.
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * Only TOUCHMODE_MARGIN is ever checked, so any other mode value disables opening by drag.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private Drawable mShadow;
	private int mShadowWidth;
	private int mBehindOffset;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private final int mMargin;
	private final int mTouchSlop;
	private boolean mShowing, mTracking, mDragging;
	private float mDownX, mDownY, mStartOffset;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are in dp: at density 2 the margin is 60 px and the offset is 120 px.
		float density = getResources().getDisplayMetrics().density;
		mMargin = (int) (30 * density);
		mBehindOffset = (int) (60 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		// Added first so the content draws over the menu.
		addView(mBehind);
		addView(mAbove);
	}

	/** Replaces the menu with the layout. */
	public void setMenu(int layoutResID) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, mBehind, true);
	}

	/** Replaces the content with the layout. */
	public void setContent(int layoutResID) {
		mAbove.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, mAbove, true);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	/** How much of the content, in pixels, stays visible while the menu shows. */
	public void setBehindOffsetRes(int resID) {
		mBehindOffset = getResources().getDimensionPixelSize(resID);
		requestLayout();
	}

	public void setShadowWidthRes(int resID) {
		setShadowWidth(getResources().getDimensionPixelSize(resID));
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	/** Drawn along the content's left edge while the menu shows. */
	public void setShadowDrawable(int resID) {
		mShadow = getResources().getDrawable(resID);
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		mShowing = true;
		// Before layout getWidth is 0, so this moves nothing yet; onLayout later applies menuWidth
		// because mShowing is already set.
		setAboveOffset(menuWidth());
	}

	public void showContent() {
		mShowing = false;
		setAboveOffset(0);
	}

	public void toggle() {
		if (mShowing)
			showContent();
		else
			showMenu();
	}

	private int menuWidth() {
		// Example: a width of 1080 with an offset of 120 gives 960; an offset wider than the view
		// gives 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setAboveOffset(float x) {
		mAbove.setTranslationX(x);
		mBehind.setVisibility(mShowing || x > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		mAbove.layout(0, 0, r - l, b - t);
		// Skipped mid-drag so that a relayout does not snap the content away from the finger.
		if (!mDragging)
			setAboveOffset(mShowing ? menuWidth() : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) mAbove.getTranslationX();
		if (mShadow != null && mShadowWidth > 0 && x > 0) {
			mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
			mShadow.draw(canvas);
		}
	}

	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// A drag needs more horizontal than vertical travel, beyond the slop: with a slop of 16,
		// dx 20 and dy 5 qualify. mDownX is reset so the content moves from its start offset
		// instead of jumping by the slop. The parent is also kept from taking the gesture.
		if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			mDownX = ev.getX();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mStartOffset = mAbove.getTranslationX();
			if (mShowing) {
				// A touch on the visible content belongs to the menu.
				mTracking = mDownX >= mStartOffset;
				// Returning true at down intercepts at once, so the content's children never see a
				// touch on it while the menu shows.
				return mTracking;
			}
			mTracking = mTouchMode == TOUCHMODE_MARGIN && mDownX <= mMargin;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking)
				checkDrag(ev);
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			if (mDragging)
				setAboveOffset(Math.max(0, Math.min(menuWidth(), mStartOffset + ev.getX() - mDownX)));
			break;
		case MotionEvent.ACTION_UP:
			// A release past half opens the menu: with menuWidth 960, a translation of 500 exceeds
			// 480. A shorter drag, or a plain tap on the content while open, closes it.
			if (mDragging && mAbove.getTranslationX() > menuWidth() / 2)
				showMenu();
			else if (mDragging || mShowing)
				showContent();
			mTracking = mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture returns to the state it started from.
			if (mShowing)
				showMenu();
			else
				showContent();
			mTracking = mDragging = false;
			break;
		}
		return true;
	}
}
