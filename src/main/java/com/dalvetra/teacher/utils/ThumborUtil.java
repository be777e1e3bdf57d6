/*
 * Builds signed Thumbor URLs for an image address against ConstantValue.IMAGE_HOST, using
 * ConstantValue.IMAGE_KEY. Each method creates its own Thumbor instance and chains pollexor
 * builder steps: a square resize, smart cropping, rounded corners, or a quality or format filter.
 * The methods share no state.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;
import android.util.Log;

import com.dalvetra.teacher.R;
import com.squareup.pollexor.Thumbor;
import com.squareup.pollexor.ThumborUrlBuilder;

public class ThumborUtil {

	/**
	 * 圆角图片，以picWidth为边长的正方形
	 */
	public static String getCircularImage(String address, int picWidth,
			int picHeight, Context context) {
		Thumbor thumbor = Thumbor.create(ConstantValue.IMAGE_HOST,
				ConstantValue.IMAGE_KEY);
		// picHeight is ignored: both sides come from picWidth, so 200 by 300 requests 200 by 200.
		// The corner radius is 150, and the corner color is read from the home_bg resource.
		String url = thumbor
				.buildImage(address)
				.resize(picWidth, picWidth)
				.filter(ThumborUrlBuilder.roundCorner(150,
						context.getResources().getColor(R.color.home_bg)))
				.toUrl();
		return url;

	}

	/**
	 * 向中裁剪
	 */
	public static String handleImage(String address, int picWidth, int picHeight) {
		Thumbor thumbor = Thumbor.create(ConstantValue.IMAGE_HOST,
				ConstantValue.IMAGE_KEY);
		// As above, picHeight is unused: passing 120 and 80 still requests 120 by 120.
		String url = thumbor.buildImage(address).resize(picWidth, picWidth)
				.toUrl();
		return url;

	}

	/**
	 * 智能裁剪
	 */
	public static String handleSmartImage(String address, int picWidth,
			int picHeight) {
		Thumbor thumbor = Thumbor.create(ConstantValue.IMAGE_HOST,
				ConstantValue.IMAGE_KEY);
		// smart() lets Thumbor choose the crop focus instead of cropping around the center.
		String url = thumbor.buildImage(address).resize(picWidth, picWidth)
				.smart().toUrl();
		return url;
	}

	/**
	 * 添加圆角
	 */
	public static String getCircularImage(String address, int picWidth,
			int picHeight) {
		Thumbor thumbor = Thumbor.create(ConstantValue.IMAGE_HOST,
				ConstantValue.IMAGE_KEY);
		// Unlike the Context overload, this uses radius 50 and a fixed color argument of 0 rather
		// than a resource color.
		String url = thumbor
		.buildImage(address)
				.filter(ThumborUrlBuilder.roundCorner(50, 0))
				.resize(picWidth, picWidth).toUrl();

		return url;
	}

	public static String handleNormalImage(String address) {
		Thumbor thumbor = Thumbor.create(ConstantValue.IMAGE_HOST,
				ConstantValue.IMAGE_KEY);
		// No resize step is applied, so only the quality of 85 is requested and the dimensions are
		// left to the server.
		String url = thumbor.buildImage(address)
				.filter(ThumborUrlBuilder.quality(85)).toUrl();
		return url;
	}

	public static String handleFormatImage(String address) {
		Thumbor thumbor = Thumbor.create(ConstantValue.IMAGE_HOST,
				ConstantValue.IMAGE_KEY);
		String url = thumbor
				.buildImage(address)
				.filter(ThumborUrlBuilder.format(ThumborUrlBuilder.ImageFormat.JPEG))
				.toUrl();
		
		// Logs every built URL at error level under the tag "Thumbor".
		Log.e("Thumbor", "rul-------------"+url);
		return url;
	}
}
