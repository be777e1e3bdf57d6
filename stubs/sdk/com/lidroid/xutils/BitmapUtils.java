/* Stand-in for xUtils' BitmapUtils: loads a picture from a local path or an http(s) URL off the main thread, scaled to about the screen width, and shows it in a view on the main looper. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Unlike xUtils' BitmapUtils, which also keeps loaded pictures in a disk cache under
 * diskCachePath, this stub holds them only in a memory LruCache, so a picture evicted from it, or
 * loaded with the memory cache switched off, is read or downloaded again in full;
 * configDiskCacheEnabled and the disk cache path and size passed to the constructor change nothing
 * here.
 */
public class BitmapUtils {

	private static final String TAG = "BitmapUtils";
	/** The uri each view was last asked to show, so a late result for an older uri is dropped. */
	private static final Map<View, String> LATEST_URIS = new WeakHashMap<View, String>();

	// Kept as given: the constructor runs before an Activity is attached, so it is only read when loading.
	private final Context context;
	private Drawable loadingDrawable;
	private Drawable failedDrawable;
	private int connectTimeout = 15 * 1000;
	private int threadPoolSize = 3;
	private boolean memoryCacheEnabled = true;
	private int memoryCacheSize;
	private LruCache<String, Bitmap> memoryCache;
	private ThreadPoolExecutor executor;
	// There is no disk cache; these settings are only kept.
	private String diskCachePath;
	private int diskCacheSize;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		this.context = context;
		this.diskCachePath = diskCachePath;
		this.memoryCacheSize = memoryCacheSize;
		this.diskCacheSize = diskCacheSize;
	}

	public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
		this.loadingDrawable = drawable;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
		this.failedDrawable = drawable;
		return this;
	}

	public BitmapUtils configDefaultConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	/** Size of the loading pool, which is created at the first display. */
	public synchronized BitmapUtils configThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = Math.max(1, threadPoolSize);
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		this.diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		this.memoryCacheEnabled = enabled;
		return this;
	}

	public <T extends View> void display(final T container, final String uri) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					display(container, uri);
				}
			});
			return;
		}
		synchronized (LATEST_URIS) {
			LATEST_URIS.put(container, uri);
		}
		if (TextUtils.isEmpty(uri)) {
			showDrawable(container, failedDrawable);
			return;
		}
		Bitmap cached = memoryCacheEnabled ? getMemoryCache().get(uri) : null;
		if (cached != null) {
			showBitmap(container, cached);
			return;
		}
		showDrawable(container, loadingDrawable);
		final int maxWidth = screenWidth(container);
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (!isLatest(container, uri)) {
					return;
				}
				Bitmap bitmap = null;
				try {
					bitmap = load(uri, maxWidth);
				} catch (Exception e) {
					Log.w(TAG, "cannot load " + uri + ": " + e);
				}
				if (bitmap != null && memoryCacheEnabled) {
					getMemoryCache().put(uri, bitmap);
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isLatest(container, uri)) {
							return;
						}
						if (result != null) {
							showBitmap(container, result);
						} else {
							showDrawable(container, failedDrawable);
						}
					}
				});
			}
		});
	}

	private static boolean isLatest(View view, String uri) {
		synchronized (LATEST_URIS) {
			return uri.equals(LATEST_URIS.get(view));
		}
	}

	private static void showBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private static void showDrawable(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	private int screenWidth(View view) {
		Context source = context != null ? context : view.getContext();
		int width = source.getResources().getDisplayMetrics().widthPixels;
		return width > 0 ? width : 1080;
	}

	private synchronized LruCache<String, Bitmap> getMemoryCache() {
		if (memoryCache == null) {
			int size = memoryCacheSize > 0 ? memoryCacheSize : (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
			memoryCache = new LruCache<String, Bitmap>(size) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return Math.max(1, value.getByteCount());
				}
			};
		}
		return memoryCache;
	}

	private synchronized ThreadPoolExecutor getExecutor() {
		if (executor == null) {
			executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 10, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread thread = new Thread(r, TAG);
							thread.setDaemon(true);
							return thread;
						}
					});
			executor.allowCoreThreadTimeOut(true);
		}
		return executor;
	}

	private Bitmap load(String uri, int maxWidth) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			byte[] data = download(uri);
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			prepareDecode(options, maxWidth);
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.decodeFile(path, options);
		prepareDecode(options, maxWidth);
		return BitmapFactory.decodeFile(path, options);
	}

	private static void prepareDecode(BitmapFactory.Options options, int maxWidth) {
		int sampleSize = 1;
		while (options.outWidth / sampleSize > maxWidth) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
	}

	private byte[] download(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(connectTimeout);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
