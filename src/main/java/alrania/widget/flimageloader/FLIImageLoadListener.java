package alrania.widget.flimageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told on the UI thread when FLImageLoader has finished with an ImageView.
 */
public interface FLIImageLoadListener {

	/**
	 * @param bitmap the loaded image, or the default one when loadSuccess is false
	 */
	void onImageLoaded(Bitmap bitmap, ImageView imageView, boolean loadSuccess);
}
