/*
 * The contract screens use to drive the playback service. LocalMusicAdapter passes a row position
 * to play(index). The tests show that this picks that queue entry, and that on the entry already
 * playing it switches between pause and play.
 */
package com.ixlano.interfaces;

import com.ixlano.domain.MyMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens ask of the playback service.
 */
public interface IMediaPlaybackService {

	void enqueue(List<MyMusic> list, boolean isReplace, int playPage);

	int percent();

	int getQueuePosition();

	boolean isPlaying();

	boolean isPrepared();

	void stop();

	void pause();

	void play();

	void play(int index);

	void prev();

	void next();

	long duration();

	long position();

	void seek(long pos);

	ArrayList<MyMusic> getQueue();

	int getMediaPlayMode();

	void setMediaPlayMode(int mode);

	int getAudioSessionId();

	MyMusic getPlayMediaFile();

	String getSong_name();

	String getSong_singer();

	ArrayList<MyMusic> getPlayList();
}
