package alrania.widget.touchview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are views. The shown page becomes GalleryViewPager's mCurrentView, and
 * the OnItemChangeListener hears each change of the shown position.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	public static interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	private OnItemChangeListener mOnItemChangeListener;
	private int mCurrentPosition = -1;

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (container instanceof GalleryViewPager && object instanceof TouchImageView)
			((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
		if (position != mCurrentPosition) {
			mCurrentPosition = position;
			if (mOnItemChangeListener != null)
				mOnItemChangeListener.onItemChange(position);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
