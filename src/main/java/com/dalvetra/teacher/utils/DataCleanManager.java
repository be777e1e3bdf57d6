package com.dalvetra.teacher.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 清除缓存、计算缓存大小
 */
public class DataCleanManager {

	/**
	 * 清除 /data/data/包名/cache 下的内容
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesInDir(context.getCacheDir());
	}

	/**
	 * 清除 /data/data/包名/databases 下的内容
	 */
	public static void cleanDatabases(Context context) {
		deleteFilesInDir(new File(context.getApplicationInfo().dataDir, "databases"));
	}

	/**
	 * 清除 /data/data/包名/files 下的内容
	 */
	public static void cleanFiles(Context context) {
		deleteFilesInDir(context.getFilesDir());
	}

	/**
	 * 清除外部存储上的缓存 (/mnt/sdcard/Android/data/包名/cache)
	 */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesInDir(context.getExternalCacheDir());
		}
	}

	/**
	 * 清除自定义路径下的内容，路径为null时不做处理
	 */
	public static void cleanCustomCache(String filePath) {
		if (filePath != null) {
			deleteFilesInDir(new File(filePath));
		}
	}

	/**
	 * @return 内部缓存、外部缓存和files目录的总大小，如 "12.5k"、"3.2M"
	 */
	public static String getFileSize(Context context) {
		long size = getDirSize(context.getCacheDir()) + getDirSize(context.getFilesDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getDirSize(context.getExternalCacheDir());
		}
		return formatSize(size);
	}

	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.#");
		double kb = size / 1024.0;
		if (kb < 1024) {
			return df.format(kb) + "k";
		}
		double mb = kb / 1024.0;
		if (mb < 1024) {
			return df.format(mb) + "M";
		}
		return df.format(mb / 1024.0) + "G";
	}

	private static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	private static void deleteFilesInDir(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFilesInDir(file);
				}
				file.delete();
			}
		}
	}
}
