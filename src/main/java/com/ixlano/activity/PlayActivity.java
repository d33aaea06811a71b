/*
 * The handler is bound to the main looper at class load; as a plain Handler, it drops every
 * message it receives.
 */
package com.ixlano.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * The player screen is not part of this program. MusicService.play() sends to its handler without
 * a check, so the handler exists from the start and nothing handles its messages.
 */
public class PlayActivity {
	public static Handler phandler = new Handler(Looper.getMainLooper());
}
