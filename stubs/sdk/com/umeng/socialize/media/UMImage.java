/*
 * Stand-in for Umeng's UMImage: the image attached to a share, kept by its URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
