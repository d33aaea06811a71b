/*
 * Drives the local music list against the host media store. It checks what a scan lists and
 * queues, which songs it leaves out, how favourite messages, broadcasts and rescans update the
 * rows, and how the row play button controls the service. Rows are rendered straight from the
 * adapter, so the assertions read freshly bound views.
 */
package com.ixlano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixlano.R;
import com.ixlano.db.DatabaseUtil;
import com.ixlano.domain.MyMusic;

import ixlano.IxlaNo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

	/**
	 * 1258291 bytes is about 1.2 MB, above the smallest size the scan keeps.
	 */
	private static final long BIG = 1258291;

	@Before
	public void setUp() {
		Host.start();
	}

	private static ExpandableListView listView(MusicListActivity list) {
		return list.findViewById(R.id.localmusic_list);
	}

	private static View row(MusicListActivity list, int position) {
		ExpandableListView listView = listView(list);
		// A null convertView makes the adapter inflate a fresh row, so each call reflects the
		// current data.
		return listView.getExpandableListAdapter().getGroupView(position, false, null, listView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean favorite(View row) {
		return row.findViewById(R.id.favorite_mark).getVisibility() == View.VISIBLE;
	}

	private static void favour(int localId) {
		ContentValues values = new ContentValues();
		values.put("local_id", localId);
		// Writes straight into the favourite table that the scan reads, before the list opens.
		new DatabaseUtil(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.insert(DatabaseUtil.FAVORITE, null, values);
	}

	@Test
	public void scanListsTheSongsAndQueuesThem() throws Exception {
		ContentValues album = new ContentValues();
		// Album 7 gets art in the albums table; the song links to it by ALBUM_ID, and the scan
		// takes album_art as its logo path.
		album.put("_id", 7);
		album.put("album_art", "/art/7.jpg");
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://media/external/audio/albums"), album);
		Host.addSong("/music/Song.mp3", BIG, "Singer", "Album", 7);
		MusicListActivity list = Host.openList().get();
		View row = row(list, 0);
		assertEquals("Song", text(row, R.id.song_name));
		assertEquals("Singer", text(row, R.id.singer_name));
		MyMusic song = Host.service.getQueue().get(0);
		assertEquals("/art/7.jpg", song.getAlbum_logo());
		assertEquals(1, Host.service.getQueue().size());
		// A scan enqueues the list as the queue of page 100, the local list.
		assertEquals(100, IxlaNo.PLAYING_PAGE);
		// The dialog shown during the scan must be dismissed afterwards.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void scanRules() throws Exception {
		// 0.8 MB is 838860.8 bytes
		Host.addSong("/music/Small.mp3", 838860, "Singer", "Album", 0);
		// 838860 falls under that bound and is dropped, while 838861 is kept; the name containing
		// 转码 is dropped too, which leaves Kept and Untagged in that order.
		int kept = Host.addSong("/music/Kept.mp3", 838861, "Singer", "Album", 0);
		Host.addSong("/music/Song-转码.mp3", BIG, "Singer", "Album", 0);
		Host.addSong("/music/Untagged.mp3", BIG, "<unknown>", "<unknown>", 0);
		favour(kept);
		MusicListActivity list = Host.openList().get();
		assertEquals(2, listView(list).getExpandableListAdapter().getGroupCount());
		View keptRow = row(list, 0);
		View untagged = row(list, 1);
		assertEquals("Kept", text(keptRow, R.id.song_name));
		assertTrue(favorite(keptRow));
		// An <unknown> artist is shown as the none string.
		assertEquals(list.getString(R.string.none), text(untagged, R.id.singer_name));
		assertFalse(favorite(untagged));
	}

	@Test
	public void listFollowsUpdates() throws Exception {
		int first = Host.addSong("/music/A.mp3", BIG, "Singer", "Album", 0);
		ActivityController<MusicListActivity> controller = Host.openList();
		MusicListActivity list = controller.get();
		// Message 10010 carries the local id in arg1 and 1 in arg2 to mark the song as a
		// favourite.
		Message favourite = Message.obtain(MusicListActivity.mlistHandler, 10010, first, 1);
		favourite.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(favorite(row(list, 0)));
		// The remove_favorite broadcast with action 0 clears the mark again.
		list.sendBroadcast(new Intent("com.ixlano.remove_favorite").putExtra("local_id", first)
				.putExtra("action", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(favorite(row(list, 0)));

		for (int i = 0; i < 30; i++) {
			Host.addSong("/music/B" + (10 + i) + ".mp3", BIG, "Singer", "Album", 0);
		}
		// Message 10086 starts a rescan on a background thread.
		MusicListActivity.mlistHandler.sendEmptyMessage(10086);
		shadowOf(Looper.getMainLooper()).idle();
		list.refreshMusicThread.join();
		// the scan thread leaves the shown list to the UI thread
		assertEquals(1, listView(list).getExpandableListAdapter().getGroupCount());
		Host.waitForScan(list);
		assertEquals(31, listView(list).getExpandableListAdapter().getGroupCount());
		// a rescan while the list is hidden keeps its scroll position
		listView(list).setSelection(12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, listView(list).getFirstVisiblePosition());
		// Paused so that the rescan happens while the list is hidden; resuming must restore
		// position 12.
		controller.pause();
		MusicListActivity.mlistHandler.sendEmptyMessage(10086);
		Host.waitForScan(list);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, listView(list).getFirstVisiblePosition());
	}

	@Test
	public void playControlPlaysAndPausesTheSong() throws Exception {
		Host.addSong("/music/A.mp3", BIG, "Singer", "Album", 0);
		int second = Host.addSong("/music/B.mp3", BIG, "Singer", "Album", 0);
		MusicListActivity list = Host.openList().get();
		// Row 1's button plays queue index 1, which the service and PLAYING_LOCAL_ID then report.
		row(list, 1).findViewById(R.id.play_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Host.service.getQueuePosition());
		assertTrue(Host.service.isPlaying());
		assertEquals(second, IxlaNo.PLAYING_LOCAL_ID);
		View playing = row(list, 1);
		assertEquals(list.getString(R.string.pause), text(playing, R.id.play_btn));
		// A second tap on the playing row pauses it, and the button turns back to play.
		playing.findViewById(R.id.play_btn).performClick();
		assertFalse(Host.service.isPlaying());
		assertEquals(list.getString(R.string.play), text(row(list, 1), R.id.play_btn));
	}
}
