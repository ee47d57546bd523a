package alrania.widget.flimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import chevip.main.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import alrania.widget.StorageUtil;
import net.oschina.app.AppContext;
import net.oschina.app.common.FileUtils;

/**
 * Loads images over HTTP off the UI thread, cached in memory and as files in
 * StorageUtil.JIUBANG_TEMP_DIR. The default bitmap shows until the image arrives, and stays when
 * it fails or when only WIFI may be used and the network is not WIFI.
 */
public class FLImageLoader {

	private static FLImageLoader sInstance;
	private static Bitmap sDefaultPic;
	private static Bitmap sDefaultBigPic;

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final LruCache<String, Bitmap> mMemory;
	/** The URL each ImageView should show now; a recycled view gets a new one. */
	private final Map<ImageView, String> mWanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private FLImageLoader() {
		mMemory = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount());
			}
		};
	}

	public static synchronized FLImageLoader getInstance() {
		if (sInstance == null)
			sInstance = new FLImageLoader();
		return sInstance;
	}

	/** The thumbnail placeholder, R.drawable.image_loading. */
	public static synchronized Bitmap getDefaultPic() {
		if (sDefaultPic == null)
			sDefaultPic = decodeResource(R.drawable.image_loading);
		return sDefaultPic;
	}

	/** The large placeholder, R.drawable.image_loading2. */
	public static synchronized Bitmap getDefaultBigPic() {
		if (sDefaultBigPic == null)
			sDefaultBigPic = decodeResource(R.drawable.image_loading2);
		return sDefaultBigPic;
	}

	private static Bitmap decodeResource(int id) {
		return BitmapFactory.decodeResource(AppContext.getContext().getResources(), id);
	}

	/**
	 * Shows def at once, then the image at url when it has been fetched. kind (2001 thumbnail,
	 * 2003 large) does not change the loading. listener, if not null, is told on the UI thread.
	 */
	public void load(final String url, final ImageView iv, int kind, final Bitmap def, final FLIImageLoadListener listener) {
		if (iv == null)
			return;
		mWanted.put(iv, url == null ? "" : url);
		Bitmap cached = url == null ? null : mMemory.get(url);
		if (cached != null) {
			iv.setImageBitmap(cached);
			if (listener != null)
				listener.onImageLoaded(cached, iv, true);
			return;
		}
		iv.setImageBitmap(def);
		if (url == null || url.length() == 0) {
			if (listener != null)
				listener.onImageLoaded(def, iv, false);
			return;
		}
		final boolean useNetwork = !onlyOnWifi() || isWifi();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = fetch(url, useNetwork);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (bm != null)
							mMemory.put(url, bm);
						if (!url.equals(mWanted.get(iv)))
							return;
						mWanted.remove(iv);
						if (bm != null)
							iv.setImageBitmap(bm);
						if (listener != null)
							listener.onImageLoaded(bm != null ? bm : def, iv, bm != null);
					}
				});
			}
		});
	}

	private static boolean onlyOnWifi() {
		Context c = AppContext.getContext();
		return c instanceof AppContext && ((AppContext) c).isLoadImage();
	}

	private static boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The cached file if there is one, else the server's image when useNetwork; null on failure. */
	private static Bitmap fetch(String url, boolean useNetwork) {
		File file = new File(StorageUtil.JIUBANG_TEMP_DIR, Integer.toHexString(url.hashCode()) + "_" + url.length());
		try {
			if (file.isFile()) {
				Bitmap bm = decode(FileUtils.readAll(new FileInputStream(file)));
				if (bm != null)
					return bm;
			}
			if (!useNetwork)
				return null;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				byte[] data = FileUtils.readAll(conn.getInputStream());
				Bitmap bm = decode(data);
				if (bm != null)
					save(file, data);
				return bm;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap decode(byte[] data) {
		return data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static void save(File file, byte[] data) {
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs())
			return;
		StorageUtil.createNoMediaFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			file.delete();
		}
	}
}
