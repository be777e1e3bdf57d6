/*
 * Loads bitmaps by URL through three tiers: an in-memory map of soft references, a JPEG file cache
 * on disk, and a pool of five worker threads that download over HTTP. middleLoadDrawable returns a
 * bitmap at once when memory or disk holds it; otherwise it queues a download and returns null.
 * The worker stores the result in the map, saves it to disk on its own thread, and posts it to the
 * handler, which calls the ImageCallback. getImageView and getImageViewItem wrap this for an
 * ImageView, showing a placeholder until the callback arrives. After recycleImageLoader shuts the
 * pool down, no further downloads are queued.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalvetra.teacher.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	/**
	 * Cached files are named by the URL's last path segment alone, so two URLs ending in the same
	 * file name share one file.
	 */
	public static final String imageCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/itcast/";
	/**
	 * Directory used for reads and writes when external storage is not mounted.
	 */
	public static final String imageCachePath_data = Environment.getDownloadCacheDirectory().getAbsolutePath() + "/itcast/";
	public static int defaut_size = 1024;

	public static interface ImageCallback extends Serializable {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	/**
	 * Written by pool workers while the UI thread reads, hence the concurrent map; a key can stay
	 * while its soft reference has been cleared, so a present key does not guarantee a usable
	 * bitmap.
	 */
	public Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	public ExecutorService pool = Executors.newFixedThreadPool(5);

	public boolean iscontainImage(String url) {
		return imageCache.containsKey(url);
	}

	/**
	 * Returns the whole body only for a 200 response; a malformed URL, timeout or any other
	 * exception is swallowed and yields null.
	 */
	public byte[] getImageFromURL(String urlPath) {
		byte[] data = null;
		InputStream InStream = null;
		URL mUrl = null;
		try {
			mUrl = new URL(urlPath);
			HttpURLConnection mURLConnecttion = (HttpURLConnection) mUrl.openConnection();
			mURLConnecttion.setDoInput(true);
			mURLConnecttion.setRequestMethod("GET");
			mURLConnecttion.setConnectTimeout(30 * 1000);
			InStream = mURLConnecttion.getInputStream();
			if (mURLConnecttion.getResponseCode() == HttpURLConnection.HTTP_OK) {
				data = readInputStream(InStream);
				Log.i("test", "getContentLength------" + mURLConnecttion.getContentLength());
			}
		} catch (Exception e) {
		} finally {
			if (InStream != null) {
				try {
					InStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}

	/**
	 * Reads in 1024-byte chunks and closes the given stream itself; a read failure part way
	 * through is swallowed and returns null, while a failure on close propagates.
	 */
	public byte[] readInputStream(InputStream InStream) throws IOException {
		byte[] data = null;
		ByteArrayOutputStream oubstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = 0;
		try {
			while ((length = InStream.read(buffer)) != -1) {
				oubstream.write(buffer, 0, length);
			}
			oubstream.flush();
			data = oubstream.toByteArray();
		} catch (Exception e) {
		} finally {
			InStream.close();
			oubstream.close();
		}
		return data;
	}

	/**
	 * shutdownNow interrupts running downloads and drops queued ones, and the pool is never
	 * recreated, so this instance cannot fetch from the network again.
	 */
	public void recycleImageLoader() {
		pool.shutdownNow();
		Log.i("loader", "clear_small_ImageMap begin");
		Set<Entry<String, SoftReference<Bitmap>>> entrys = imageCache.entrySet();
		Iterator<Entry<String, SoftReference<Bitmap>>> iter = entrys.iterator();
		while (iter.hasNext()) {
			Entry<String, SoftReference<Bitmap>> entry = iter.next();
			SoftReference<Bitmap> softvalue = entry.getValue();
			Bitmap value = softvalue.get();
			if (value != null && !value.isRecycled()) {
				value.recycle();
			}
		}
		imageCache.clear();
		System.gc();
		Log.i("loader", "clear_small_ImageMap end");

	}

	/**
	 * Payloads over 1 MiB (1,048,576 bytes) are subsampled; smaller ones are decoded at full size,
	 * giving null if memory runs out.
	 */
	public Bitmap getMiddleBitmapFromURL(String urlPath, Context context) {
		byte[] mByte = getImageFromURL(urlPath.trim());
		Bitmap bitmap = null;
		if (mByte != null) {
			if (mByte.length > 1024 * 1024) {
				bitmap = compressBitmap(mByte);
			} else {
				Log.i("loader", " un compress");
				try {
					bitmap = BitmapFactory.decodeByteArray(mByte, 0, mByte.length);
				} catch (OutOfMemoryError error) {
					Log.i("loader", error.getMessage());
				}
			}
			savePic(bitmap, urlPath);
		} else {
			// When the download fails, the placeholder resource is decoded and saved under the
			// URL's file name, so later disk lookups for that URL return the placeholder.
			bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.home_item_pic_bg));
			savePic(bitmap, urlPath);
		}
		return bitmap;
	}

	private Bitmap compressBitmap(byte[] imageByte) {
		Log.i("loader", "compress");
		Bitmap bitmap = null;
		Options options = new Options();
		// This first pass only fills the options' dimension fields and returns null; the sample
		// size below is derived from the byte count instead.
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
		options.inJustDecodeBounds = false;
		Log.v("loader", "imageByte.length" + imageByte.length);
		// Example: 2,621,440 bytes / 512,000 = 5; the decoder rounds a sample size down to a power
		// of two, so the image is decoded at a quarter of its width and height.
		int n = imageByte.length / (500 * 1024);
		Log.v("loader", "options.inSampleSize" + n);
		if (n <= 0) {
			n = 1;
		}
		Log.v("loader", "options.inSampleSize" + n);
		options.inSampleSize = n;
		try {
			bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
		} catch (OutOfMemoryError error) {
			Log.v("loader", error.getMessage());
		}
		return bitmap;
	}

	/**
	 * Skips null bitmaps and empty URLs; each save runs on a new thread, writing to external
	 * storage when mounted, otherwise to the download cache directory.
	 */
	private void savePic(final Bitmap bitmap, final String imageUrl) {
		if (bitmap != null && imageUrl != null && !"".equals(imageUrl)) {
			if (avaiableSdcard()) {
				Thread thread = new Thread(new Thread() {
					@Override
					public void run() {
						savePicToSdcard(imageCachePath, bitmap, imageUrl);
					}
				});
				thread.start();
			} else {
				Thread thread = new Thread(new Thread() {
					@Override
					public void run() {
						savePicToSdcard(imageCachePath_data, bitmap, imageUrl);
					}
				});
				thread.start();
			}
		}
	}

	/**
	 * Returns null when the file is missing or decoding fails, including on OutOfMemoryError.
	 */
	private Bitmap getPic_Draw_ByPath(String path, String picName) {
		// 获取真正的文件名
		String fileName = picName.substring(picName.lastIndexOf("/") + 1);
		// 获取所有文件的路径
		String realFilePath = path + fileName;
		Bitmap mBitmap = null;
		try {
			mBitmap = BitmapFactory.decodeFile(realFilePath);
		} catch (OutOfMemoryError e) {
		} catch (Exception ee) {
		}
		return mBitmap;
	}

	// save bitmap
	private void savePicToSdcard(String saveRoot, Bitmap bitmap, String picName) {
		String fileName = picName.substring(picName.lastIndexOf("/") + 1);
		// 获取所有文件的路径
		File file = new File(saveRoot + fileName);
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A read-only mount reports a state other than MEDIA_MOUNTED, so it counts as unavailable.
	 */
	public boolean avaiableSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lookup order is memory, then disk, then network. The sdcard flag only chooses which
	 * directory is read; savePic chooses where to write from the mount state alone.
	 */
	public Bitmap middleLoadDrawable(final Context context, final String imageUrl, final ImageCallback imageCallBack, boolean sdcard, boolean bigger) {
		Bitmap drawable = null;
		// 查询内存
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// A cleared soft reference falls through to the disk lookup.
			drawable = softReference.get();
			if (drawable != null) {
				Log.i("loader", "get bitmap from memory");
				return drawable;
			}
		}
		if (avaiableSdcard() && sdcard) {
			drawable = getPic_Draw_ByPath(imageCachePath, imageUrl);
			if (drawable != null) {
				Log.i("loader", "get bitmap from disk");
				try {
					// A disk hit is promoted to the memory map so the next call returns from
					// memory.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
				} catch (OutOfMemoryError e) {
					Log.i("loader", e.getMessage());
					return drawable;
				}
				return drawable;
			}
		} else {
			drawable = getPic_Draw_ByPath(imageCachePath_data, imageUrl);
			if (drawable != null) {
				Log.i("loader", "get bitmap from disk");
				try {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
				} catch (OutOfMemoryError e) {
					Log.i("loader", e.getMessage());
					return drawable;
				}
				return drawable;
			}
		}
		// Once the pool is shut down this returns null and no callback ever fires; two calls for
		// the same URL before the first download finishes queue two downloads.
		if (!pool.isShutdown()) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Log.i("loader", "get bitmap from net");
					Bitmap drawable = getMiddleBitmapFromURL(imageUrl, context);
					try {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					} catch (OutOfMemoryError e) {
						Log.i("loader", e.getMessage());
					}
					// The bitmap travels in obj and the URL and callback travel in the bundle;
					// putSerializable is the reason ImageCallback extends Serializable.
					Message message = handler.obtainMessage(0, drawable);
					message.getData().putString("imageUrl", imageUrl);
					message.getData().putSerializable("callback", imageCallBack);
					handler.sendMessage(message);
				}
			};
			pool.execute(runnable);
		}
		return null;
	}

	/**
	 * The callback finds the target by a view tag equal to the URL inside listView, so the caller
	 * must tag the ImageView with its URL, and a row reused for another URL is not overwritten. A
	 * null url is not caught by the empty check and reaches the map lookup, which rejects null
	 * keys with a NullPointerException.
	 */
	public void getImageViewItem(Context context, String url, boolean from_sdcard, ImageView cacheImage, final View listView) {
		if (!"".equals(url)) {
			Bitmap bitmap = middleLoadDrawable(context, url, new ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageDrawable != null && imageViewByTag != null) {
						imageViewByTag.setImageBitmap(imageDrawable);
					}
				}
			}, from_sdcard, false);

			if (bitmap != null) {
				cacheImage.setImageBitmap(bitmap);
			} else {
				cacheImage.setImageResource(R.drawable.friends_sends_pictures_no);
			}
		} else {
			cacheImage.setImageResource(R.drawable.friends_sends_pictures_no);
		}

	}
	/**
	 * The callback sets the captured view directly, so a view reused for another URL still
	 * receives this URL's bitmap when it arrives.
	 */
	public void getImageView(Context context, String url, boolean from_sdcard, final ImageView cacheImage) {
		if (!"".equals(url)) {
			Bitmap bitmap = middleLoadDrawable(context, url, new ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null && cacheImage != null) {
						cacheImage.setImageBitmap(imageDrawable);
					}
				}
			}, from_sdcard, false);

			if (bitmap != null) {
				cacheImage.setImageBitmap(bitmap);
			} else {
				cacheImage.setImageResource(R.drawable.friends_sends_pictures_no);
			}
		} else {
			cacheImage.setImageResource(R.drawable.friends_sends_pictures_no);
		}

	}

	/**
	 * Built with no Looper argument, it runs handleMessage on the thread that created this loader,
	 * so construct the loader on the main thread for callbacks to touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			String url = message.getData().getString("imageUrl");
			ImageCallback imageCallback = (ImageCallback) message.getData().getSerializable("callback");
			imageCallback.imageLoaded((Bitmap) message.obj, url);
		}
	};
}
