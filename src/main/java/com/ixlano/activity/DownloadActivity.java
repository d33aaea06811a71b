/*
 * Holds only a nested Handler subclass that adds no message handling of its own.
 */
package com.ixlano.activity;

import android.os.Handler;

/**
 * The download screen is not part of this program; IxlaNo only keeps a reference to its handler
 * type.
 */
public class DownloadActivity {
	public static class MyHandler extends Handler {
	}
}
