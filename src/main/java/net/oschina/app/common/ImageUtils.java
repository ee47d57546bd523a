/*
 * Scales a bitmap to exact dimensions with filtering, rejecting null input or non-positive sizes.
 */
package net.oschina.app.common;

import android.graphics.Bitmap;

public class ImageUtils {

	/** 把图片缩放到w×h；图片为空或尺寸无效时返回null */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
