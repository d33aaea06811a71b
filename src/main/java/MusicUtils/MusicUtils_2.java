package MusicUtils;

import android.util.Log;

public class MusicUtils_2 {

	// 打印调试信息
	public static void println(String msg) {
		Log.d("MusicUtils_2", String.valueOf(msg));
	}
}
