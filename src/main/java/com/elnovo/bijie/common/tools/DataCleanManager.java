/*
 * Measures and empties the app's internal and external cache folders; the external one is skipped
 * when the system reports none.
 */
package com.elnovo.bijie.common.tools;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of the app's cache folders.
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (context.getExternalCacheDir() != null) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (context.getExternalCacheDir() != null) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * Recurses into directories and deletes only files: a directory returns true once its children
	 * are gone, without being deleted itself, so the cache roots and their subfolders remain. The
	 * walk stops at the first file that fails to delete.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			for (String child : dir.list()) {
				if (!deleteDir(new File(dir, child))) {
					return false;
				}
			}
			return true;
		}
		return dir == null || dir.delete();
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * Example: 2,560,000 bytes is 2500 KB, which is at least 1024, so it becomes 2.44 MB and reads
	 * "2.44MB"; anything under 1024 bytes reads "0K".
	 */
	private static String getFormatSize(double size) {
		DecimalFormat df = new DecimalFormat("0.00");
		double kb = size / 1024;
		if (kb < 1) {
			return "0K";
		}
		if (kb < 1024) {
			return df.format(kb) + "KB";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return df.format(mb) + "MB";
		}
		return df.format(mb / 1024) + "GB";
	}
}
