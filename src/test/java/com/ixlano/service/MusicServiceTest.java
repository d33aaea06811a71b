/*
 * Drives the music service through the IMediaPlaybackService that its onBind hands out, under
 * Robolectric with a shadowed MediaPlayer and a paused main looper. Each test queues MyMusic items
 * from songs(), then calls the binder or broadcasts the service's PLAY_BACK_* actions. It then
 * advances the main looper with idleFor or send, so that prepare, seek, completion and delayed
 * retries run before the assertions. MusicService.mMediaPlayer is read directly to check the
 * player itself alongside the service's own isPlaying.
 */
package com.ixlano.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixlano.activity.BaseActivity;
import com.ixlano.activity.Host;
import com.ixlano.domain.MyMusic;
import com.ixlano.interfaces.IMediaPlaybackService;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ixlano.IxlaNo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	private IMediaPlaybackService service;

	@Before
	public void setUp() {
		Host.start();
		// Runs before every test and must follow Host.start(), because it reads Host.service to
		// get a fresh binder; onBind is given a null intent.
		service = ((MusicService.MediaBinder) Host.service.onBind(null)).getMediaPlaybackService();
	}

	/**
	 * Song i gets id 20 + i, path /music/i.mp3, name "Song i" and singer "Singer i", so song 2 has
	 * id 22; every song lasts 180000 ms, which the completion tests wait out.
	 */
	private static List<MyMusic> songs(int count) {
		List<MyMusic> songs = new ArrayList<MyMusic>();
		for (int i = 0; i < count; i++) {
			songs.add(new MyMusic(20 + i, "/music/" + i + ".mp3", "Song " + i, "Singer " + i,
					"Album", 180000, 1258291, i + ".mp3", "mpeg", null, 0));
		}
		return songs;
	}

	/**
	 * Moves the paused main looper ahead by millis, running posted work and shadow player events
	 * due in that window; idleFor(0) only runs what is due now.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Broadcast receivers are called on the main looper, so idle() is needed before the service
	 * has reacted to the action.
	 */
	private static void send(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsThroughTheBinder() {
		service.enqueue(songs(3), true, 100);
		service.play();
		// Lets the player callbacks queued on the looper run before isPrepared and isPlaying are
		// checked.
		idleFor(0);
		assertTrue(service.isPrepared());
		assertTrue(MusicService.mMediaPlayer.isPlaying());
		assertEquals(0, service.getQueuePosition());
		assertEquals("Song 0", service.getSong_name());
		assertEquals("Singer 0", service.getSong_singer());
		// Matches the 180000 ms given to every item in songs().
		assertEquals(180000, service.duration());
		service.seek(65000);
		idleFor(0);
		// The seek is only seen after the looper has run once more.
		assertEquals(65000, service.position());
		service.pause();
		assertFalse(service.isPlaying());
		assertFalse(MusicService.mMediaPlayer.isPlaying());
	}

	@Test
	public void playWhileTheChosenSongPreparesStartsItWhenReady() {
		// Unlike the default SILENT, EMULATE puts the shadow player into its error state when
		// start() comes before preparation ends, so this test passes only if play() waits for song
		// 1 to be prepared.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		service.enqueue(songs(3), true, 100);
		service.play(1);
		// Issued before any idling, while song 1 is still preparing.
		service.play();
		idleFor(0);
		assertTrue(MusicService.mMediaPlayer.isPlaying());
		assertEquals(1, service.getQueuePosition());
	}

	@Test
	public void playOfThePlayingIndexToggles() {
		service.enqueue(songs(3), true, 100);
		service.play(1);
		idleFor(0);
		// Once song 1 is playing, the second play(1) pauses it and the third resumes it, and the
		// queue position stays at 1 throughout.
		service.play(1);
		assertFalse(MusicService.mMediaPlayer.isPlaying());
		service.play(1);
		assertTrue(MusicService.mMediaPlayer.isPlaying());
		assertEquals(1, service.getQueuePosition());
	}

	@Test
	public void controlBroadcastsWrapAndRefreshThePlayingPage() {
		service.enqueue(songs(3), true, 102);
		send(MusicService.PLAY_BACK_PLAY);
		// Prev from position 0 wraps to the last of three songs, index 2, whose id is 20 + 2 = 22;
		// next from 2 then wraps back to 0, id 20.
		send(MusicService.PLAY_BACK_PREV);
		assertEquals(2, service.getQueuePosition());
		assertEquals(22, IxlaNo.PLAYING_LOCAL_ID);
		send(MusicService.PLAY_BACK_NEXT);
		assertEquals(0, service.getQueuePosition());
		assertEquals(20, IxlaNo.PLAYING_LOCAL_ID);
		int refreshes = 0;
		// The application's sent intents include the test's own control broadcasts, so only
		// REFRESH_ACTIONS[2] intents are counted; two are expected across play, prev and next.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (BaseActivity.REFRESH_ACTIONS[2].equals(sent.getAction())) {
				refreshes++;
			}
		}
		assertEquals(2, refreshes);
		send(MusicService.PLAY_BACK_PAUSE);
		assertFalse(service.isPlaying());
	}

	@Test
	public void randomModeMovesToAnotherSong() {
		service.enqueue(songs(5), true, 100);
		service.setMediaPlayMode(MusicService.MODE_RANDOM);
		// No idling follows play(0) or next(); with five songs, any position other than 0 passes,
		// so the random pick must leave the current song.
		service.play(0);
		service.next();
		assertNotEquals(0, service.getQueuePosition());
	}

	@Test
	public void completionFollowsThePlayMode() {
		service.enqueue(songs(2), true, 100);
		service.setMediaPlayMode(MusicService.MODE_LOOP_ONE);
		service.play(1);
		// Waiting one full 180000 ms song reaches completion; MODE_LOOP_ONE restarts song 1, so
		// the position stays at 1 and the playhead is back under the end.
		idleFor(180000);
		assertEquals(1, service.getQueuePosition());
		assertTrue(MusicService.mMediaPlayer.isPlaying());
		assertTrue(service.position() < 180000);

		service.setMediaPlayMode(MusicService.MODE_LOOP_ALL);
		// A further full length in MODE_LOOP_ALL completes song 1, the last of two, and wraps to
		// index 0.
		idleFor(180000);
		assertEquals(0, service.getQueuePosition());
		assertTrue(service.isPlaying());

		service.setMediaPlayMode(MusicService.MODE_NEXT);
		service.play(1);
		// Two full lengths: song 1 plays out, and in MODE_NEXT at the end of the queue playback
		// stops at index 1 instead of wrapping.
		idleFor(180000 + 180000);
		assertEquals(1, service.getQueuePosition());
		assertFalse(service.isPlaying());
	}

	@Test
	public void failingSourceSkipsToTheNextAfterTwoSeconds() {
		// Makes setting the data source /music/0.mp3, the path songs() gives song 0, throw
		// IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/0.mp3"), new IOException());
		service.enqueue(songs(2), true, 100);
		service.play(0);
		// The position still reads 0 after 1999 ms and reads 1 after 2000 ms, which pins the skip
		// delay to exactly two seconds.
		idleFor(1999);
		assertEquals(0, service.getQueuePosition());
		idleFor(1);
		assertEquals(1, service.getQueuePosition());
	}

	@Test
	public void makeTimeStringShowsHoursOnlyWhenThereAreSome() {
		// 65000 ms is 1 min 5 s, shown as 01:05 with zero-padded minutes; 3725000 ms is 1 h 2 min
		// 5 s, shown as 1:02:05 with the hours unpadded.
		assertEquals("01:05", MusicService.makeTimeString(65000));
		assertEquals("1:02:05", MusicService.makeTimeString(3725000));
	}
}
