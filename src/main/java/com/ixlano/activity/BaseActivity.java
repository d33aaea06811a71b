/*
 * Each tab screen binds MusicService when created and unbinds when destroyed. When the binder
 * arrives, the service's playback interface is stored in a static field that all screens and
 * adapters share, and onInitEnd is called. That field stays null until the first bind completes,
 * so subclasses should not use it before onInitEnd. onResume and onPause are mapped to onVisible
 * and onInvisible, so subclasses can react to being shown or hidden.
 */
package com.ixlano.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.ixlano.interfaces.IMediaPlaybackService;
import com.ixlano.service.MusicService;

import ixlano.IxlaNo;
import ixlano.MainActivity;

/**
 * Base of the tab screens: binds the playback service and reports when it is ready and when the
 * screen is shown or hidden.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Static, so every screen and LocalMusicAdapter use the last bound service; nothing here
	 * clears it on disconnect or unbind.
	 */
	public static IMediaPlaybackService mediaPlaybackService;

	// 播放页面 100 到 103 各自的刷新广播
	public static final String[] REFRESH_ACTIONS = { "com.ixlano.refresh.local_list",
			"com.ixlano.refresh.search_list", "com.ixlano.refresh.favorite_list",
			"com.ixlano.refresh.download_list" };

	protected BroadcastReceiver infoBroadcastReceiver;
	protected IntentFilter infoFilter = new IntentFilter();

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because the bind intent always names MusicService, whose binder is a
			// MediaBinder.
			mediaPlaybackService = ((MusicService.MediaBinder) service).getMediaPlaybackService();
			onInitEnd();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, MusicService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(connection);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onVisible();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onInvisible();
	}

	/**
	 * Returns the handler that MainActivity registers with IxlaNo in its onCreate.
	 */
	public MainActivity.MainHandler getMainHandler() {
		return IxlaNo.getInstance().getMainhandler();
	}

	// 服务绑定完成
	protected abstract void onInitEnd();

	public abstract void onVisible();

	public abstract void onInvisible();
}
