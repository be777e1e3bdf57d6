/*
 * Resolves paths under the external storage root, creates directories and files there, checks
 * existence, size and mount state, and deletes files. write2SDFromInput calls createSDDir and then
 * createSDFile, and streams the input into the new file. getFilePathByContentResolver turns a
 * content Uri into a file path by reading the DATA column of a ContentResolver query that returns
 * a single row.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	// SD卡根路径
	public static String sdCardRootPath = Environment
			.getExternalStorageDirectory() + "/";

	/**
	 * 获取SD卡根路径
	 */
	public static String getSDPath() {
		return sdCardRootPath;
	}

	/**
	 * 在SD卡根路径下创建文件目录，该方法创建多个文件目录
	 */
	public static File createSDDirs(String dirName) {
		File dir = new File(sdCardRootPath + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 在SD卡根路径下创建文件目录
	 */
	public static File createSDDir(String dirName) {
		// mkdir creates only the last level, so the parent of dirName must already exist. Its
		// boolean result is ignored and the File is returned either way.
		File dir = new File(sdCardRootPath + dirName);
		dir.mkdir();
		return dir;
	}

	/**
	 * 文件是否存在于SD卡根路径下
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(sdCardRootPath + fileName);
		return file.exists();
	}

	/**
	 * 将输入流写入SD卡根目录下
	 */
	public static File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// path and fileName are joined with no separator, so path must end in "/". If
			// createSDFile throws, file is still null and nothing is deleted.
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			// Copies in 4 KB chunks until read returns -1. The input stream is not closed here and
			// stays the caller's to close.
			byte buffer[] = new byte[4 * 1024];
			int temp;
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// 复制失败，删除写了一半的文件
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null if creating, reading or writing threw.
		return file;
	}

	/**
	 * 在SD卡根路径下创建文件类
	 * 
	 * @throws IOException
	 */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(sdCardRootPath + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 删除旧版本的文件
	 */
	public static void deleteOldFile(String url) {
		// 若该文件存在
		File file = new File(Environment.getExternalStorageDirectory(), url);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 通过Uri获得文件的绝对路径
	 */
	public static String getFilePathByContentResolver(Context context, Uri uri) {
		String filepath = null;
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		if (c == null) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		try {
			// Any row count other than exactly one leaves filepath null. A result without a DATA
			// column makes getColumnIndexOrThrow throw.
			if ((c.getCount() != 1) || !c.moveToFirst()) {
			} else {
				filepath = c.getString(c.getColumnIndexOrThrow(MediaColumns.DATA));
			}
		} finally {
			c.close();
		}
		return filepath;
	}
	
	/**
	 * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 */
	public static boolean isSdCardExit() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	
	/**
	 * 获取文件的大小，文件不存在时返回-1
	 */
	public static long getFileSize(String path) {
		File mFile = new File(path);
		if (!mFile.exists())
			return -1;
		return mFile.length();
	}

	/**
	 * 获取指定文件的文件路径
	 * 
	 * @return 指定文件的文件路径
	 */
	public static String getFilePath(String fileName) {
		String filepath = "";
		if (isSdCardExit()) {
			filepath = getSDPath() + fileName;
		}
		return filepath;
	}
}
