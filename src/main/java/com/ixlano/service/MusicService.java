/*
 * Android bound service that keeps one static MediaPlayer and a queue of MyMusic items, driven
 * both through the binder and through play, pause, next and prev broadcasts. play(int) picks an
 * index and hands the item to setDataSourceAsync, which builds a fresh player and prepares it
 * asynchronously; onPrepared then starts playback if mIsSupposedToBePlaying is set. The completion
 * and error listeners move through the queue according to playMode. State changes go out as
 * broadcasts, and the service reads and writes shared static fields on IxlaNo, such as
 * PLAYING_PAGE and PLAYING_LOCAL_ID.
 */
package com.ixlano.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.ixlano.activity.BaseActivity;
import com.ixlano.activity.PitchActivity;
import com.ixlano.activity.PlayActivity;
import com.ixlano.domain.MyMusic;
import com.ixlano.interfaces.IMediaPlaybackService;
import com.ixlano.util.MusicUtils;
import com.ixlano.widget.VisualizerView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import ixlano.IxlaNo;

/**
 * 音乐播放服务
 */
public class MusicService extends Service implements IMediaPlaybackService {

	/**
	 * Action strings for broadcasts; notifyChange sends the status ones, and playBroadcastReceiver
	 * listens for PLAY_BACK_PLAY, PAUSE, NEXT and PREV.
	 */
	public static final String PLAY_BTN_CHANGED = "com.android.music.playbtnchanged";
	public static final String PLAY_META_CHANGED = "com.ixlano.music.metachanged";
	public static final String PLAY_BACK_COMPLETE = "com.ixlano.music.playbackcomplete";
	public static final String PLAY_BACK_OPEN_COMPLETE = "com.ixlano.music.asyncopencomplete";
	public static final String PLAY_BACK_ERR = "com.ixlano.music.playbackerr";
	public static final String PLAY_BACK_PAUSE = "com.ixlano.music.pause";
	public static final String PLAY_BACK_PLAY = "com.ixlano.music.play";
	public static final String PLAY_BACK_NEXT = "com.ixlano.music.next";
	public static final String PLAY_BACK_PREV = "com.ixlano.music.prev";
	public static final String PLAY_DELETE_MUSIC = "com.ixlano.music.delete";

	/**
	 * Static builder and formatter reused by makeTimeString, which clears the builder with
	 * setLength(0) before each format so earlier output is not kept.
	 */
	private static StringBuilder sFormatBuilder = new StringBuilder();
	private static Formatter mFormatter = new Formatter(sFormatBuilder,
			Locale.getDefault());

	// media play mode
	public static final int MODE_LOOP_ALL = 0;
	/**
	 * Read by next, prev and the completion listener: LOOP_ONE restarts the song, RANDOM picks
	 * through random(), NEXT stops after the last song, and any other value steps forward and
	 * wraps to 0.
	 */
	public static final int MODE_LOOP_ONE = 1;
	public static final int MODE_NEXT = 2;
	public static final int MODE_RANDOM = 3;

	// action
	public static final String ACTION_UPDATE_LRC = "com.tarena.action.UPDATE_LRC";
	public static final String ACTION_UPDATE = "com.tarena.action.UPDATE";

	// play mode
	private int playMode = MODE_LOOP_ALL;
	// previous play page
	private int old_PlayPage = IxlaNo.PLAYINGLOCAL;

	// play list
	private ArrayList<MyMusic> playList = new ArrayList<MyMusic>();

	// play position
	public static int playIndex = -1;
	/**
	 * When this holds a valid index different from playIndex, next and prev play it directly; next
	 * resets it to -1 before drawing a fresh random index.
	 */
	private int randomIndex = -1;
	private String song_name;
	private String song_singer;

	/**
	 * Replaced by setDataSourceAsync with the item being loaded and returned by getPlayMediaFile.
	 */
	private MyMusic curMediaFile = new MyMusic();

	private final IBinder mIBinder = new MediaBinder();

	/**
	 * Carries the delayed auto-skip posted by the error listener; removeNext cancels it.
	 */
	private final Handler mHandler = new Handler();

	// prepare mediaFile successful
	public boolean isPrepared = false;

	/**
	 * Static and rebuilt by every setDataSourceAsync; onDestroy releases it and sets it to null.
	 */
	public static MediaPlayer mMediaPlayer;

	/**
	 * Rebuilt from the whole queue each time enqueue runs for the local page.
	 */
	public static ArrayList<MyMusic> localListCache = new ArrayList<MyMusic>();
	public static ArrayList<MyMusic> onlineListCache = new ArrayList<MyMusic>();

	private ArrayList<MyMusic> favoriteListCache = new ArrayList<MyMusic>();

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PLAY_BACK_PLAY);
		filter.addAction(PLAY_BACK_PAUSE);
		filter.addAction(PLAY_BACK_NEXT);
		filter.addAction(PLAY_BACK_PREV);
		registerReceiver(playBroadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(playBroadcastReceiver);
		// The pending delayed skip is cancelled before the player is released, so a queued next()
		// does not run after the service is torn down.
		removeNext();
		releaseMediaPlayer();
		mMediaPlayer = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mIBinder;
	}

	private BroadcastReceiver playBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(PLAY_BACK_PAUSE)) {
				pause();
			} else if (action.equals(PLAY_BACK_PLAY)) {
				play();
			} else if (action.equals(PLAY_BACK_NEXT)) {
				next();
			} else if (action.equals(PLAY_BACK_PREV)) {
				prev();
			}

		}
	};

	/**
	 * Example: 3725000 ms gives 3725 s, so 1 h, 2 min, 5 s, formatted as "1:02:05"; 65000 ms has
	 * zero hours and gives "01:05".
	 */
	public static String makeTimeString(long timeMs) {
		int totalSeconds = (int) (timeMs / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		sFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter
				.format("%d:%02d:%02d", hours, minutes, seconds).toString()
				: mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Returned from onBind so that bound clients reach this service through the
	 * IMediaPlaybackService interface.
	 */
	public class MediaBinder extends Binder {
		public IMediaPlaybackService getMediaPlaybackService() {
			return MusicService.this;
		}
	}

	@Override
	public void enqueue(List<MyMusic> list, boolean isReplace, int playPage) {

		if (isReplace)
			playList.clear();

		switch (playPage) {
		// The local page also mirrors the whole queue into localListCache, after any append.
		case IxlaNo.PLAYINGLOCAL:
			playList.addAll(list);
			localListCache.clear();
			localListCache.addAll(playList);
			break;
		case IxlaNo.PLAYINGSEARCH:
			playList.addAll(list);
			break;
		// The favorite cache is always replaced with list, but the queue takes list only on
		// replace. PLAYING_PAGE still holds the previous page here, so if it was already favorite
		// the queue is rebuilt from the cache. Example: isReplace false while on favorite leaves
		// the queue equal to list alone.
		case IxlaNo.PLAYINGFAVORITE:
			favoriteListCache.clear();
			favoriteListCache.addAll(list);
			if (isReplace)
				playList.addAll(list);
			if (IxlaNo.PLAYING_PAGE == IxlaNo.PLAYINGFAVORITE) {
				playList.clear();
				playList.addAll(favoriteListCache);
			}
			break;
		case IxlaNo.PLAYINGDOWNLOAD:
			playList.addAll(list);
			break;
		default:
			break;
		}

		// The previous page is kept in old_PlayPage so play(int) can tell a tap on the same index
		// on another page apart from a pause/play toggle.
		if (playPage != -1 && isReplace) {
			old_PlayPage = IxlaNo.PLAYING_PAGE;
			IxlaNo.PLAYING_PAGE = playPage;
		}
	}

	@Override
	public int percent() {
		return 0;
	}

	@Override
	public int getQueuePosition() {
		return playIndex;
	}

	/**
	 * Records the intended state rather than the player's state; play(int) sets it before
	 * preparing, and onPrepared reads it to decide whether to start.
	 */
	private boolean mIsSupposedToBePlaying;

	@Override
	public boolean isPlaying() {
		return mIsSupposedToBePlaying;
	}

	@Override
	public boolean isPrepared() {
		return isPrepared;
	}

	@Override
	public void stop() {
		if (mMediaPlayer != null)
			mMediaPlayer.stop();
	}

	@Override
	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			mIsSupposedToBePlaying = false;
			notifyChange(PLAY_BTN_CHANGED);
		}
	}

	@Override
	public void play() {
		if (mMediaPlayer != null && isPrepared) {
			mMediaPlayer.start();
			notifyChange(PLAY_BTN_CHANGED);
		}
		if (playList != null && !playList.isEmpty()) {
			if (playIndex == -1) // 处理还未选中歌曲时
				play(0);

			mIsSupposedToBePlaying = true;
			if (isPrepared == true) {
				if (mMediaPlayer != null) {
					mMediaPlayer.start();
					notifyChange(PLAY_BTN_CHANGED);
					// Messages are sent to static handlers in the two activities once playback
					// starts.
					PitchActivity.phandler.sendEmptyMessage(0);
					PlayActivity.phandler.sendEmptyMessage(4);

				} else {
					play(playIndex);
				}
			}
		}
	}

	@Override
	public void play(int index) {

		if (playList != null && !playList.isEmpty()) {

			// Cancels any pending error skip so it cannot move away from the song chosen now.
			removeNext();

			// Selecting the playing index on the same page toggles pause and play instead of
			// reloading the song.
			if (index == playIndex && old_PlayPage == IxlaNo.PLAYING_PAGE) {
				if (isPlaying())
					pause();
				else
					play();
			} else {
				if (old_PlayPage != IxlaNo.PLAYING_PAGE) {
					old_PlayPage = IxlaNo.PLAYING_PAGE;
				}

				playIndex = index;
				mIsSupposedToBePlaying = true;

				// An exception from the lookup or the load shows a toast, but playIndex is already
				// updated and PLAY_META_CHANGED is still sent.
				try {
					setDataSourceAsync(playList.get(index));
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), "播放条目异常！",
							Toast.LENGTH_SHORT).show();
				}

				notifyChange(PLAY_META_CHANGED);
			}
		}
	}

	/**
	 * Returns -1 when the queue has fewer than 2 items, so the callers fall back to sequential
	 * stepping. Example: size 5 and playIndex 2 draws until the result is not 2; if all 16 draws
	 * hit 2, it returns 2.
	 */
	private int random() {
		int tries = -1;
		int tempIndex = -1;
		if (playList.size() >= 2) {
			// at most 16 tries to pick an index other than the current one
			do {
				if (++tries > 15)
					break;
				tempIndex = new Random().nextInt(playList.size());
			} while (playIndex == tempIndex);
		}

		return tempIndex;
	}

	@Override
	public void prev() {
		if (playList != null && !playList.isEmpty()) {
			if (playMode == MODE_RANDOM) {
				if (randomIndex != -1 && randomIndex < playList.size()) {
					if (randomIndex != playIndex) {
						play(randomIndex);
						return;
					}
				}

				int index = random();
				if (index != -1) {
					play(index);
					return;
				}
			}

			// Sequential step back that wraps: playIndex 0 or -1 becomes size - 1.
			int index = playIndex;
			if (--index <= -1) {
				index = playList.size() - 1;
			}

			play(index);
			// Only the sequential path refreshes the page; the random branches above return
			// without it.
			notifyAndSetPrev();
		}
	}

	/**
	 * Stores the local id of the item now at the queue position in IxlaNo.PLAYING_LOCAL_ID, then
	 * broadcasts the refresh action for the current page.
	 */
	private void notifyAndSetPrev() {
		// PLAYING_PAGE -1 is treated as PLAYINGLOCAL, so REFRESH_ACTIONS[PLAYING_PAGE - PLAYINGLOCAL]
		// gets index 0. Pages 100 to 103 map to 0 to 3.
		IxlaNo.PLAYING_PAGE = IxlaNo.PLAYING_PAGE == -1 ? IxlaNo.PLAYINGLOCAL
				: IxlaNo.PLAYING_PAGE;
		ArrayList<MyMusic> playListPre = getPlayList();
		int queuePositionPre = getQueuePosition();
		if (playListPre!=null&&playListPre.size() > 0 && playListPre.size() - 1 >= queuePositionPre) {
			IxlaNo.PLAYING_LOCAL_ID = playListPre.get(queuePositionPre)
					.getLocal_id();
			Intent i = new Intent(BaseActivity.REFRESH_ACTIONS[IxlaNo.PLAYING_PAGE
					- IxlaNo.PLAYINGLOCAL]);
			sendBroadcast(i);
		}
	}

	@Override
	public void next() {
		if (playList != null && !playList.isEmpty()) {
			if (playMode == MODE_RANDOM) {
				if (randomIndex != -1 && randomIndex < playList.size()) {
					if (randomIndex != playIndex) {
						play(randomIndex);
						return;
					}
				}

				randomIndex = -1;
				int index = random();
				if (index != -1) {
					play(index);
					return;
				}
			}

			int index = playIndex;
			// Wraps past the end: from index size - 1 the next index is 0.
			if (++index >= playList.size()) {
				index = 0;
			}

			play(index);
			notifyAndSetNext();
		}
	}

	/**
	 * Runs the same steps as notifyAndSetPrev, after a sequential next.
	 */
	private void notifyAndSetNext() {
		IxlaNo.PLAYING_PAGE = IxlaNo.PLAYING_PAGE == -1 ? IxlaNo.PLAYINGLOCAL
				: IxlaNo.PLAYING_PAGE;
		ArrayList<MyMusic> playListNext = getPlayList();
		int queuePositionNext = getQueuePosition();
		if (playListNext!=null&&playListNext.size() > 0 && playListNext.size() - 1 >= queuePositionNext) {
			IxlaNo.PLAYING_LOCAL_ID = playListNext.get(queuePositionNext)
					.getLocal_id();
			Intent i = new Intent(BaseActivity.REFRESH_ACTIONS[IxlaNo.PLAYING_PAGE
					- IxlaNo.PLAYINGLOCAL]);
			sendBroadcast(i);
		}
	}

	@Override
	public long duration() {
		// Returns 0 until onPrepared sets isPrepared, so callers see no length while a song is
		// still loading.
		return mMediaPlayer != null && isPrepared() ? mMediaPlayer
				.getDuration() : 0;
	}

	@Override
	public long position() {
		return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seek(long pos) {
		if (mMediaPlayer != null)
			mMediaPlayer.seekTo((int) pos);
	}

	@Override
	public ArrayList<MyMusic> getQueue() {
		// Returns the live queue, so changes made by callers change what plays.
		return playList;
	}

	@Override
	public int getMediaPlayMode() {
		return playMode;
	}

	@Override
	public void setMediaPlayMode(int mode) {
		// Any int is stored; values outside the four modes act like looping through the whole
		// queue.
		playMode = mode;
	}

	@Override
	public int getAudioSessionId() {
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}

	@Override
	public MyMusic getPlayMediaFile() {

		return curMediaFile;
	}

	private void notifyChange(String action) {
		Intent i = new Intent(action);
		sendBroadcast(i);
	}

	private void removeNext() {
		mHandler.removeCallbacks(next);
	}

	Runnable next = new Runnable() {
		public void run() {
			next();
		}
	};

	MediaPlayer.OnCompletionListener completionlistener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Completion events at position 0 are ignored, so nothing advances and no completion
			// is broadcast.
			if (mp.getCurrentPosition() > 0) {
				if (playMode == MODE_LOOP_ONE) {
					seek(0);
					play();
				} else if (playMode == MODE_RANDOM) {
					next();
				} else if (playIndex == playList.size() - 1
						&& playMode == MODE_NEXT) {
					mIsSupposedToBePlaying = false;
				} else {
					next();
				}
				try {
					VisualizerView.mVisualizer.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
					MusicUtils.println("setEnabled() called in wrong state草 弄什么英文log?");
				}
				notifyChange(PLAY_BACK_COMPLETE);
			}
		}
	};


	MediaPlayer.OnPreparedListener preparedlistener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// isPrepared must be set before play() runs, because play() only starts the player
			// when it is true.
			isPrepared = true;
			if (isPlaying())
				play();
			notifyChange(PLAY_BACK_OPEN_COMPLETE);
		}
	};

	MediaPlayer.OnErrorListener errorlistener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			// Only the server-died error is handled, which returns true; other errors return false
			// and are left to MediaPlayer's default handling, which calls the completion listener.
			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
				isPrepared = false;
				notifyChange(PLAY_BACK_ERR);
				if (playIndex == playList.size() - 1
						&& playMode == MODE_NEXT) {
					mIsSupposedToBePlaying = false;
				} else {
					removeNext();
					// Skips to the next song after 2000 ms; removeNext first drops any earlier
					// pending skip, so at most one is queued.
					mHandler.postDelayed(next, 2 * 1000);
				}
				return true;
			}
			return false;
		}

	};

	/**
	 * Stops and releases the player but leaves the field set; the callers replace or null it.
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
	}

	/**
	 * Each call replaces the static player: the old one is stopped and released first, and
	 * isPrepared stays false until onPrepared runs. Any exception during setup is reported as
	 * MEDIA_ERROR_SERVER_DIED, so the error listener skips ahead after 2 s unless this is the last
	 * song in MODE_NEXT.
	 */
	private void setDataSourceAsync(MyMusic file) {

		curMediaFile = file;
		isPrepared = false;

		releaseMediaPlayer();

		mMediaPlayer = new MediaPlayer();
		try {
			setSong_name(file.getSong_name());
			setSong_singer(file.getArtist_name());
			mMediaPlayer.setDataSource(file.getSong_location());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Listeners are attached before prepareAsync so the prepared or error callback cannot
			// arrive without a handler.
			mMediaPlayer.setOnPreparedListener(preparedlistener);
			mMediaPlayer.setOnErrorListener(errorlistener);
			mMediaPlayer.setOnCompletionListener(completionlistener);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A setup failure takes the same path as a runtime server-died error.
			errorlistener.onError(mMediaPlayer,
					MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		}

	}

	/**
	 * Set from the item that setDataSourceAsync last loaded.
	 */
	@Override
	public String getSong_name() {
		return song_name;
	}

	public void setSong_name(String song_name) {
		this.song_name = song_name;
	}

	@Override
	public String getSong_singer() {
		return song_singer;
	}

	public void setSong_singer(String song_singer) {
		this.song_singer = song_singer;
	}

	@Override
	public ArrayList<MyMusic> getPlayList() {
		return playList;
	}


}
