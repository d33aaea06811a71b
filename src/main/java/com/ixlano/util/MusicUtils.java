/*
 * A static debug logger; String.valueOf turns a null message into the text null.
 */
package com.ixlano.util;

import android.util.Log;

public class MusicUtils {

	// 打印调试信息
	public static void println(String msg) {
		Log.d("MusicUtils", String.valueOf(msg));
	}
}
