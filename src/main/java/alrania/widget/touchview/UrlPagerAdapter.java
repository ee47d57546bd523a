/*
 * Supplies one page per URL. Each call builds a fresh TouchImageView, adds it to the container at
 * full size, starts an FLImageLoader load with the default large picture, and returns the view as
 * the page's key.
 */
package alrania.widget.touchview;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import alrania.widget.flimageloader.FLImageLoader;

/**
 * One zoomable image per URL, loaded through FLImageLoader. A tap on an image sends the handler
 * an empty message 0.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	private final Context mContext;
	private final List<String> mUrls;
	private final Handler mHandler;

	public UrlPagerAdapter(Context context, List<String> urls, Handler handler) {
		mContext = context;
		mUrls = urls;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		// A null list yields no pages rather than failing.
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView iv = new TouchImageView(mContext);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a handler a tap is simply dropped.
				if (mHandler != null)
					mHandler.sendEmptyMessage(0);
			}
		});
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FLImageLoader.getInstance().load(mUrls.get(position), iv, 2003, FLImageLoader.getDefaultBigPic(), null);
		return iv;
	}
}
