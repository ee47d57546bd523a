/*
 * Image view that shows a base bitmap padded by a margin, with small marker bitmaps painted onto
 * it at given points, and lets the user drag and pinch-zoom it through the image matrix. Markers
 * are collected with addCheckedBitmap and take effect only when buildBitmap runs, through
 * setCarBitmap or refreshCheckedBitmap, which repaint everything into one cache bitmap. When a
 * drag or pinch starts, touch handling takes a snapshot of the matrix and applies each move to a
 * copy of that snapshot. A tap that never became a drag or pinch is mapped back into base-bitmap
 * coordinates and reported to the listener.
 */
package alrania.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ExtendImageView extends ImageView {

    /**
     * Transparent margin added on every side of the base bitmap in the cache; marker points and
     * reported tap positions are offset by it.
     */
    private static final int SPACE = 120;
	/**
	 * Bounds for the total x scale of the matrix during a pinch.
	 */
	private static final float MAX_SCALE = 2.f;
	private static final float MIN_SCALE = 0.6f;
	
	/**
	 * Gesture state as bit flags: 0 is none, 0x1 is drag, 0x2 is pinch. Each flag is set only from
	 * the none state, so at most one is on.
	 */
	private int mCurrStatus;
	
	/**
	 * Matrix captured when the current drag or pinch began; moves are applied to copies of it, so
	 * they are measured from the gesture start.
	 */
	private Matrix mDrawMatrix;
	private Point mStartPoint;
	private float mBackSpace;
	private PointF mMidPointF;
	
	/**
	 * Parallel to mBitmaps: entry i of each list forms one marker, with its point in base-bitmap
	 * coordinates.
	 */
	private List<Point> mChecks;
	private List<Bitmap> mBitmaps;
	private Bitmap mCacheBitmap;
	private Bitmap mCarBitmap;
	
	private OnCheckedListener mOnCheckedListener;
    
    public ExtendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ExtendImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public ExtendImageView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
    	mCarBitmap = null;
    	mCacheBitmap = null;
    	mChecks = new ArrayList<Point>();
    	mBitmaps = new ArrayList<Bitmap>();
    	
        setScaleType(ScaleType.MATRIX);
        mDrawMatrix = new Matrix();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable d = getDrawable();
        if(d != null) {
            // Centers the drawable; adding 0.5 before truncating rounds, e.g. a view 500 wide and
            // an image 359 wide give 70.5 + 0.5, stored as 71. Every layout resets the matrix,
            // dropping any pan or zoom.
            float dx = ( getWidth() - getDrawable().getIntrinsicWidth() ) * 0.5f + 0.5f;
            float dy = (getHeight() - getDrawable().getIntrinsicHeight() ) * 0.5f + 0.5f;
            dx = (int)dx;
            dy = (int)dy;
            mDrawMatrix.setTranslate(dx, dy);
            setImageMatrix(mDrawMatrix);
        }
    }

    private void buildBitmap() {
    	// Recycle the previous cache first so only one padded copy stays in memory; the view is
    	// then given the new one or nothing.
    	if(mCacheBitmap != null) {
    		mCacheBitmap.recycle();
    		mCacheBitmap = null;
    	}
    	
    	if(mCarBitmap != null) {
    		// The cache is the base size plus 2*SPACE each way, e.g. 400x300 becomes 640x540, with
    		// the base drawn at (SPACE, SPACE).
    		mCacheBitmap = Bitmap.createBitmap(mCarBitmap.getWidth()+2*SPACE, mCarBitmap.getHeight()+2*SPACE, Bitmap.Config.ARGB_8888);
    		Canvas cacheCanvas = new Canvas(mCacheBitmap);
	        cacheCanvas.drawBitmap(mCarBitmap, SPACE,  SPACE, null);
	        Bitmap checkBitmap;
	        // Loops over mChecks, so mBitmaps must be at least as long; null marker bitmaps are
	        // skipped.
	        for(int i = 0; i < mChecks.size(); ++i) {
	        	checkBitmap = mBitmaps.get(i);
	        	if(checkBitmap != null) {
	        		Point curr = mChecks.get(i);
	        		cacheCanvas.drawBitmap(checkBitmap, curr.x+SPACE, curr.y+SPACE, null);
	        	}
	        }
	        
	        setImageBitmap(mCacheBitmap);
    	} else {
    		setImageBitmap(null);
    	}
        
    }
    
    public void setOnCheckedListener(OnCheckedListener listener) {
    	mOnCheckedListener = listener;
    }
    
    public void setCarBitmap(Bitmap bitmap) {
    	mCarBitmap = bitmap;
    	buildBitmap();
    	// requestLayout lets onLayout re-center the new image.
    	requestLayout();
    }
    
    /**
     * Only clears the lists; the shown image keeps the old markers until refreshCheckedBitmap
     * runs.
     */
    public void removeAllCheckBitmap() {
    	mChecks.clear();
    	mBitmaps.clear();
    }
    
    public void addCheckedBitmap(Point p, Bitmap bitmap) {
    	mChecks.add(p);
    	mBitmaps.add(bitmap);
    }
    
    public void refreshCheckedBitmap() {
    	buildBitmap();
    	// Only invalidates, so the current pan and zoom survive unless a layout happens.
    	invalidate();
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN :
			// Start point for both the tap slop test and the drag offset.
			mStartPoint = new Point((int)event.getX(), (int)event.getY());
			setNoneMode();
			break;
		case MotionEvent.ACTION_POINTER_DOWN :
			// A pinch can start only from the none state, so a drag in progress never turns into a
			// zoom. Fingers closer than 10 px are ignored, which avoids a near-zero divisor later.
			if(isNoneMode() && event.getPointerCount() >= 2) {
				mBackSpace = spacing(event);
				if(mBackSpace < 10f)
					break;
				
				mMidPointF = mid(event);
				mDrawMatrix = new Matrix(getImageMatrix());
				setZoomMode();
			}
			break;
		case MotionEvent.ACTION_MOVE :
			if(isNoneMode()) {
				int dx = (int)event.getX() - mStartPoint.x;
				int dy = (int)event.getY() - mStartPoint.y;
				// A 20 px slop on each axis keeps small jitters counted as a tap.
				if(Math.abs(dx) < 20f && Math.abs(dy) < 20f)
					break;
				
				mDrawMatrix = new Matrix(getImageMatrix());
				setMoveMode();
			} else if(isMoveMode()){
				int dx = (int)event.getX() - mStartPoint.x;
				int dy = (int)event.getY() - mStartPoint.y;
				// Within 10 px of touch-down on both axes nothing changes. Otherwise the full
				// offset from touch-down is applied to the snapshot, not added step by step.
				if(Math.abs(dx) < 10f && Math.abs(dy) < 10f)
					break;
				
				Matrix matrix = new Matrix(mDrawMatrix);
				matrix.postTranslate(dx, dy);
				setImageMatrix(matrix);
			} else if(isZoomMode() && event.getPointerCount() >= 2) {
				float curSpace = spacing(event);
				if(curSpace < 10f)
					break;
				
				float scale = curSpace / mBackSpace;
				
				float[] values = new float[9];
				mDrawMatrix.getValues(values);
				float currentScale = values[Matrix.MSCALE_X];
				// Clamp so the result stays within MIN_SCALE..MAX_SCALE. With a current scale of
				// 1.5 and a ratio of 2, the product 3 exceeds 2, so scale becomes 2/1.5, about
				// 1.33.
				if(scale * currentScale > MAX_SCALE) {
					scale = MAX_SCALE / currentScale;
				}
				
				if(scale * currentScale < MIN_SCALE) {
					scale = MIN_SCALE / currentScale;
				}
				
				// The ratio is measured from the pinch start, so it scales the snapshot matrix.
				Matrix matrix = new Matrix(mDrawMatrix);
				matrix.postScale(scale, scale, mMidPointF.x, mMidPointF.y);
				setImageMatrix(matrix);
			}
			break;
		case MotionEvent.ACTION_UP :
			// Only a tap reports. It inverts the matrix and removes the margin, e.g. touch x 250
			// with translation 70 and scale 1 gives 180 - 120 = 60. Taps in the margin give
			// negative values.
			if(isNoneMode() && mOnCheckedListener != null) {
				float[] values = new float[9];
				getImageMatrix().getValues(values);
				mOnCheckedListener.onChecked((int)((event.getX() - values[Matrix.MTRANS_X]) / values[Matrix.MSCALE_X]) - SPACE, (int)((event.getY() - values[Matrix.MTRANS_Y]) / values[Matrix.MSCALE_Y]) - SPACE, (int)event.getX(), (int)event.getY());
			}
			setNoneMode();
			break;
		}
		
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Uses pointers 0 and 1 only; callers check that two pointers are down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	private PointF mid(MotionEvent event) {
		float x = event.getX(1) + event.getX(0);
		float y = event.getY(1) + event.getY(0);
		return new PointF(x / 2, y / 2);
	}
	
	
	private void setMoveMode() {
		mCurrStatus |= 0x1;
	}

	private boolean isMoveMode() {
		return (mCurrStatus & 0x1) != 0;
	}

	private void setZoomMode() {
		mCurrStatus |= 0x2;
	}

	private boolean isZoomMode() {
		return (mCurrStatus & 0x2) != 0;
	}
    private void setNoneMode() {
		mCurrStatus = 0;
	}

	private boolean isNoneMode() {
		return mCurrStatus == 0;
	}
	
    public static interface  OnCheckedListener{
    	/**
    	 * 
    	 * @param x position in the car bitmap
    	 * @param y position in the car bitmap
    	 * @param touchX touch position in this view
    	 * @param touchY
    	 */
    	void onChecked(int x, int y, int touchX, int touchY);
    }
    
}
