package alrania.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One hollow dot per ViewFlow page, centred, with a filled dot over the page being shown that
 * follows the scrolling.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow mViewFlow;
	private int mCurrent;
	private int mScrollX;
	private int mMeasuredCount = -1;
	private float mRadius;
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mFill.setColor(Color.WHITE);
		mStroke.setColor(Color.WHITE);
		mStroke.setStyle(Paint.Style.STROKE);
		mStroke.setStrokeWidth(density);
	}

	private int getCount() {
		return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		mScrollX = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mCurrent = position;
		if (getCount() != mMeasuredCount)
			requestLayout(); // wrap_content width follows the page count
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMeasuredCount = getCount();
		int w = (int) (getPaddingLeft() + getPaddingRight() + (Math.max(0, mMeasuredCount * 3 - 1) + 1) * mRadius);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 3 * mRadius);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = getCount();
		if (n == 0)
			return;
		float step = 3 * mRadius;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (n - 1) * step) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < n; i++)
			canvas.drawCircle(left + i * step, cy, mRadius, mStroke);
		float pos = mCurrent;
		if (mViewFlow != null && mViewFlow.getWidth() > 0)
			pos = Math.max(0, Math.min(n - 1, (float) mScrollX / mViewFlow.getWidth()));
		canvas.drawCircle(left + pos * step, cy, mRadius, mFill);
	}
}
