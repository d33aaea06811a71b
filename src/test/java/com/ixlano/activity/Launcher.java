/*
 * Runs the app on the host instead of asserting anything. The audio files directly in the folder
 * given by the music.dir system property are added to the media store. The list screen is then
 * opened, and every song it shows is printed with its singer.
 */
package com.ixlano.activity;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixlano.R;
import com.ixlano.domain.MyMusic;

import java.io.File;
import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on the host with the audio files of -Dmusic.dir in the media store and prints
 * what the local music list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Host.start();
		for (File file : new File(System.getProperty("music.dir")).listFiles()) {
			String type = URLConnection.guessContentTypeFromName(file.getName());
			// The type comes from the file name alone, so folders and files with unknown
			// extensions are skipped; the real length is passed on, so very small files can fall
			// under the scan's size rule.
			if (file.isFile() && type != null && type.startsWith("audio/")) {
				Host.addSong(file.getAbsolutePath(), file.length(), "<unknown>", "<unknown>", 0);
			}
		}
		ExpandableListAdapter adapter = ((ExpandableListView) Host.openList().get()
				.findViewById(R.id.localmusic_list)).getExpandableListAdapter();
		System.out.println("Local music: " + adapter.getGroupCount() + " songs");
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			MyMusic music = (MyMusic) adapter.getGroup(i);
			System.out.println(music.getSong_name() + " - " + music.getArtist_name());
		}
	}
}
