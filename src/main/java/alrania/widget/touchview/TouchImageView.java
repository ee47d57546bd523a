/*
 * Shows a drawable through an image matrix built from two parts: mBase fits it centred in the
 * view, and mZoom holds the user's pinch and pan in view pixels. Every change to mZoom goes
 * through apply. apply combines the two into mShown, shifts mZoom back so no gap opens where the
 * image is larger than the view, and refreshes the edge flags. A new drawable or a size change
 * resets both parts. Touches run a small state machine that moves from a tap candidate to a pan or
 * a pinch.
 */
package alrania.widget.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Shows its image fitted and centred; a pinch zooms it (1x to 3x) and a drag pans it while zoomed.
 * A tap that neither moves nor zooms performs a click. GalleryViewPager reads pagerCanScroll,
 * onLeftSide and onRightSide to decide when the pager may take a drag.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	/** True when the image's left (right) edge shows, i.e. it cannot be panned further that way. */
	boolean onLeftSide = true, onRightSide = true;

	private final Matrix mBase = new Matrix();
	private final Matrix mZoom = new Matrix();
	private final Matrix mShown = new Matrix();
	private final float[] mValues = new float[9];
	private int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY, mLastSpacing;
	private boolean mTap, mPinch;

	public TouchImageView(Context context) {
		super(context);
		init();
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// ImageView honours the image matrix only in MATRIX scale type; otherwise every matrix set
		// in apply would be ignored.
		setScaleType(ScaleType.MATRIX);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/** True when the image is not zoomed, so the pager may page freely. */
	public boolean pagerCanScroll() {
		// The small margin absorbs float rounding left over when a pinch clamps the scale back to
		// 1.
		return getScale() <= 1.001f;
	}

	private float getScale() {
		mZoom.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	/** Fits the image in the view, centred, unzoomed. */
	private void resetZoom() {
		Drawable d = getDrawable();
		// The ImageView constructor may call setImageDrawable before the fields exist.
		if (mBase == null)
			return;
		mBase.reset();
		mZoom.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0)
			mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		apply();
	}

	/** Keeps the image covering the view where it is larger, centred where smaller, and shows it. */
	private void apply() {
		mShown.set(mBase);
		mShown.postConcat(mZoom);
		RectF r = imageRect(mShown);
		if (r != null) {
			// The correction goes into mZoom and not only into mShown, so the next gesture starts
			// from the corrected position.
			mZoom.postTranslate(fix(r.left, r.right, getWidth()), fix(r.top, r.bottom, getHeight()));
			mShown.set(mBase);
			mShown.postConcat(mZoom);
			r = imageRect(mShown);
			onLeftSide = r.left >= -1;
			onRightSide = r.right <= getWidth() + 1;
		} else {
			onLeftSide = onRightSide = true;
		}
		setImageMatrix(mShown);
	}

	/**
	 * Returns the shift along one axis. An image that fits is centred: start 20, end 60 and size
	 * 100 give (100-60-20)/2 = 10, so it lands at 30..70. A larger image only has a gap closed:
	 * 10..190 moves by -10.
	 */
	private static float fix(float start, float end, int size) {
		if (end - start <= size)
			return (size - end - start) / 2;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	private RectF imageRect(Matrix m) {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return null;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		return r;
	}

	private static float spacing(MotionEvent ev) {
		float x = ev.getX(1) - ev.getX(0);
		float y = ev.getY(1) - ev.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mTap = true;
			mPinch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger rules out a tap. A spacing of 10 px or less starts no pinch, because
			// the scale ratio divides by this spacing and the first step would jump.
			mTap = false;
			mLastSpacing = spacing(ev);
			mPinch = mLastSpacing > 10f;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mPinch = false;
			// Pans on with the finger that stays down.
			int stay = ev.getActionIndex() == 0 ? 1 : 0;
			// Without this the next pan step would jump by the distance between the two fingers.
			mLastX = ev.getX(stay);
			mLastY = ev.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPinch && ev.getPointerCount() >= 2) {
				float spacing = spacing(ev);
				if (spacing > 10f) {
					float scale = getScale();
					// The ratio is clamped so the new scale stays within 1 to MAX_SCALE. At 2.5x a
					// spread of 1.5 is cut to 3/2.5 = 1.2, ending at 3x; at 1.2x a ratio of 0.5 is
					// raised to 1/1.2, ending at 1x.
					float ratio = Math.max(1f / scale, Math.min(MAX_SCALE / scale, spacing / mLastSpacing));
					mZoom.postScale(ratio, ratio, (ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
					apply();
					mLastSpacing = spacing;
				}
			} else {
				if (mTap && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop)
					mTap = false;
				if (!mTap && !pagerCanScroll()) {
					mZoom.postTranslate(ev.getX() - mLastX, ev.getY() - mLastY);
					apply();
				}
				mLastX = ev.getX();
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTap)
				performClick();
			mTap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTap = false;
			break;
		}
		return true;
	}
}
