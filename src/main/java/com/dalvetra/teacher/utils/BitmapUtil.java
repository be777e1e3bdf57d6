package com.dalvetra.teacher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class BitmapUtil {
	/** 压缩后的最长边(像素) */
	private static final int MAX_SIDE = 800;

	/**
	 * 读取图片文件，最长边超过MAX_SIDE时按2的倍数缩小
	 *
	 * @return 图片，文件不是图片或读取失败时为null
	 */
	public static Bitmap getCompressBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (side / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
