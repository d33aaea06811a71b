/*
 * Holds only a static handler field with no initialiser, so it is null until something assigns it.
 */
package com.ixlano.activity;

import android.os.Handler;

/**
 * The favourites screen is not part of this program; its handler stays null, which
 * MusicListActivity checks for before it sends the scanned list.
 */
public class FavoriteActivity {
	public static Handler fhandler;
}
