/*
 * Holds one lazily built, process-wide BitmapUtils and displays server images through it after
 * ThumborUtil rewrites their URLs, either sized to a given width and height or in normal form. The
 * static settings are read only when the instance is first built, so changing them afterwards has
 * no effect. Both display methods print and swallow any exception from building or display.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;
import android.widget.ImageView;

import com.dalvetra.teacher.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.OtherUtils;

public class BitmapCommonUtil {

	public static BitmapUtils bitmapUtils;
	// 设置本地缓存目录
	public static String diskCachePath;
	public static String dirName = "xBitmapCache";
	/**
	 * 1 MiB, passed to the constructor even though the memory cache is turned off below.
	 */
	public static int memoryCacheSize = 1048576;// 缓存大小
	/**
	 * 1 GiB, 1,073,741,824 bytes, which still fits under the int maximum of 2,147,483,647.
	 */
	public static int diskCacheSize = 1024 * 1024 * 1024;

	public static int DEFAULT_THUMB_MIDDLE_WIDTH = 250;
	public static int DEFAULT_THUMB_MIDDLE_HEIGHT = 250;

	public static int DEFAULT_THUMB_LITTLE_WIDTH = 50;
	public static int DEFAULT_THUMB_LITTLE_HEIGHT = 50;

	public static int DEFAULT_THUMB_BIG_WIDTH = 250;
	public static int DEFAULT_THUMB_BIG_HEIGHT = 250;

	/**
	 * 获取共享的 BitmapUtils 实例
	 */
	public static BitmapUtils getBitmapUtils(Context ctx) {

		if (bitmapUtils == null) {

			if (diskCachePath == null) {
				// A path assigned before the first call takes precedence over the default cache
				// directory.
				diskCachePath = OtherUtils.getDiskCacheDir(ctx, dirName);
			}

			bitmapUtils = new BitmapUtils(ctx, diskCachePath, memoryCacheSize, diskCacheSize);
			bitmapUtils.configDefaultLoadingImage(ctx.getResources().getDrawable(R.drawable.home_item_pic_bg));
			bitmapUtils.configDefaultLoadFailedImage(ctx.getResources().getDrawable(R.drawable.home_item_pic_bg));
			bitmapUtils.configDefaultConnectTimeout(60 * 1000);
			bitmapUtils.configThreadPoolSize(10);
			bitmapUtils.configDiskCacheEnabled(true);// 打开文件缓存
			bitmapUtils.configMemoryCacheEnabled(false);// 关闭内存缓存
			return bitmapUtils;
		}
		return bitmapUtils;
	}

	public static void DisplayhandleSmartServerImage(Context context, ImageView image, String url, int showWidth, int showHeight) {
		// The URL is rewritten for the requested size before display, so the view receives the
		// resized image rather than the original.
		String smallBitmapUrl = ThumborUtil.handleSmartImage(url, showWidth, showHeight);
		try {
			BitmapUtils utils = getBitmapUtils(context);
			utils.display(image, smallBitmapUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	public static void DisplayhandleNormalServerImage(Context context, ImageView image, String url) {
		String normalBitmapUrl = ThumborUtil.handleNormalImage(url);
		try {
			BitmapUtils utils = getBitmapUtils(context);
			utils.display(image, normalBitmapUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
}
