/*
 * Thin wrapper over Context.getExternalCacheDir, used by the cache-clearing code.
 */
package net.oschina.app.common;

import android.content.Context;

import java.io.File;

public class MethodsCompat {

	/** 外部缓存目录，没有外部存储时为null */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
