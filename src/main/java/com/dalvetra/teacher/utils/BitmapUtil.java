package com.dalvetra.teacher.utils;

import android.graphics.Bitmap;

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
		return BitmapUtilities.decode(filePath, MAX_SIDE);
	}
}
