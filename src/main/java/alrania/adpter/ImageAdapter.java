/*
 * Shows an array of ready drawables in a Gallery, building a new centred, unscaled ImageView for
 * every call without reusing convertView. The public images array is read on each call, so
 * changing its elements changes what views built afterwards show.
 */
package alrania.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {

	/**
	 * 上下文对象
	 */
	private Context context;

	public Drawable[] images;

	/**
	 * @param context
	 * @param tempimaegs
	 */
	public ImageAdapter(Context context,Drawable[] tempimaegs) {
		super();
		this.context = context;
		this.images = tempimaegs;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];

	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids do not tell positions apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imgView = new ImageView(this.context);
		imgView.setImageDrawable(images[position]);

		imgView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.WRAP_CONTENT));
		imgView.setScaleType(ImageView.ScaleType.CENTER);
		return imgView;
	}
}
