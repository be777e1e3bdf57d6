package com.dalvetra.teacher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 上传图片的处理
 */
public class BitmapUtilities {
	/** 上传图片的最长边(像素) */
	private static final int MAX_SIDE = 1280;

	/**
	 * 读取要上传的图片，最长边超过MAX_SIDE时按2的倍数缩小
	 *
	 * @return 图片，读取失败时为null
	 */
	public static Bitmap GetUploadImage(String path) {
		return decode(path, MAX_SIDE);
	}

	/**
	 * 读取图片文件，最长边超过maxSide时按2的倍数缩小
	 *
	 * @return 图片，文件不是图片或读取失败时为null
	 */
	static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (side / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
