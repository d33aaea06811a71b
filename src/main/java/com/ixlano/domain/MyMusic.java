/*
 * A serializable holder of one song's media-store fields; only some of them have getters, and only
 * the favourite flag can change after construction.
 */
package com.ixlano.domain;

import java.io.Serializable;

/**
 * One song of the media store, as the lists and the playback queue keep it.
 */
public class MyMusic implements Serializable {

	/**
	 * Declared explicitly, so the stream identity does not depend on one computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The media store row id; the favourite table and the adapter match songs by it, and
	 * IxlaNo.PLAYING_LOCAL_ID holds the playing song's id.
	 */
	private int local_id;
	private String song_location;
	private String song_name;
	private String artist_name;
	private String album_name;
	private int duration;
	private long size;
	private String display_name;
	private String type;
	private String album_logo;
	private int bitrate;
	// 1 收藏，0 未收藏
	private int isFavorite;

	public MyMusic() {
	}

	public MyMusic(int id, String url, String title, String artist, String album, int duration,
			long size, String display_name, String type, String albumArt, int bitrate) {
		this.local_id = id;
		this.song_location = url;
		this.song_name = title;
		this.artist_name = artist;
		this.album_name = album;
		this.duration = duration;
		this.size = size;
		this.display_name = display_name;
		this.type = type;
		this.album_logo = albumArt;
		this.bitrate = bitrate;
	}

	public int getLocal_id() {
		return local_id;
	}

	public String getSong_location() {
		return song_location;
	}

	public String getSong_name() {
		return song_name;
	}

	public String getArtist_name() {
		return artist_name;
	}

	public String getAlbum_logo() {
		return album_logo;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}
}
