/*
 * Picks one integer shrink factor for thumbnails and scales bitmaps to an exact size.
 */
package com.dalvetra.teacher.utils;

import android.graphics.Bitmap;

/**
 * 缩略图的尺寸计算和缩放
 */
public class ImageThumbnail {

	/**
	 * 把oldWidth x oldHeight缩小到不超过newWidth x newHeight时两边共用的整数除数，至少为1
	 */
	public static int reckonThumbnail(int oldWidth, int oldHeight, int newWidth, int newHeight) {
		int scale = 1;
		if (newWidth > 0 && oldWidth > newWidth) {
			// Ceiling division: 1000 wide into 300 gives (1000 + 299) / 300 = 4, because 3 would
			// leave 333 px. The larger factor of the two sides wins, and a target of 0 or less
			// leaves that side unconstrained.
			scale = Math.max(scale, (oldWidth + newWidth - 1) / newWidth);
		}
		if (newHeight > 0 && oldHeight > newHeight) {
			scale = Math.max(scale, (oldHeight + newHeight - 1) / newHeight);
		}
		return scale;
	}

	/**
	 * 把图片缩放成width x height
	 */
	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		// Sizes below 1 are raised to 1, because createScaledBitmap rejects zero.
		return Bitmap.createScaledBitmap(bmp, Math.max(1, width), Math.max(1, height), true);
	}
}
