/*
 * Prepares Robolectric so the app runs as on a device. It resets the static playback state, gives
 * every fake media file a duration, creates a real MusicService, routes bindService to its binder
 * and installs a media store provider. addSong inserts audio rows. openNext and openList follow
 * the activity intents a screen started, and waitForScan waits for the list screen's background
 * scan to finish.
 */
package com.ixlano.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;

import com.ixlano.service.MusicService;

import java.io.File;
import java.net.URLConnection;

import ixlano.IxlaNo;
import ixlano.MainActivity;
import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the host's part for a run: the playback service, the media store and the screens that an
 * activity starts.
 */
public class Host {

	public static MusicService service;

	public static void start() {
		// Statics outlive a test, so each run resets them; otherwise a song playing in one test
		// would be highlighted in the next.
		IxlaNo.PLAYING_PAGE = -1;
		IxlaNo.PLAYING_LOCAL_ID = -1;
		MusicService.playIndex = -1;
		MusicService.mMediaPlayer = null;
		// A duration of 180000 ms with no preparation delay lets MediaPlayer prepare and report a
		// length for any path.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MusicService.class), service.onBind(null));
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	public static int addSong(String path, long size, String artist, String album, long albumId) {
		String name = new File(path).getName();
		ContentValues values = new ContentValues();
		values.put(Media.DATA, path);
		values.put(Media.DISPLAY_NAME, name);
		// TITLE is the file name without its extension, for example /music/Song.mp3 gives Song, so
		// every path passed in must contain a dot.
		values.put(Media.TITLE, name.substring(0, name.lastIndexOf('.')));
		values.put(Media.TITLE_KEY, name);
		values.put(Media.SIZE, size);
		values.put(Media.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
		values.put(Media.ARTIST, artist);
		values.put(Media.ALBUM, album);
		values.put(Media.ALBUM_ID, albumId);
		return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Media.EXTERNAL_CONTENT_URI, values));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> openNext(Activity from)
			throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	public static ActivityController<MusicListActivity> openList() throws Exception {
		ActivityController<MusicListActivity> list = openNext(
				Robolectric.buildActivity(MainActivity.class).setup().get());
		waitForScan(list.get());
		return list;
	}

	public static void waitForScan(MusicListActivity list) throws InterruptedException {
		// The first idle lets pending main-thread work start the scan thread, join waits for that
		// thread, and the second idle runs what it posted back to the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
		list.refreshMusicThread.join();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
