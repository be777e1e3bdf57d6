/* Stand-in for xUtils' OtherUtils: gives the path of a cache directory on external storage when mounted, else in the internal cache. */
package com.lidroid.xutils.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OtherUtils {

	public static String getDiskCacheDir(Context context, String dirName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return cacheDir.getPath() + File.separator + dirName;
	}
}
