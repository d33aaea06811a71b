/*
 * One static helper that deletes every entry below each cache folder, children before their
 * parent.
 */
package com.ixlano.util;

import android.content.Context;

import java.io.File;

public class CacheUtils {

	// 清空应用的内部和外部缓存目录，目录本身保留
	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		// A null dir (no external cache) and a plain file both give null from listFiles, which
		// ends the recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteContents(file);
			file.delete();
		}
	}
}
