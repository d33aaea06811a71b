/*
 * Opens ixlano.db at version 1 and creates one favourite table keyed by local_id, so a song can be
 * marked at most once. queryIfIsFavorite reads the whole table into a set, then maps a song list
 * to 1 or 0 flags in the same order; an empty list gives an empty result.
 */
package com.ixlano.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlano.domain.MyMusic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's database; its favourite table holds the local id of each favourite song.
 */
public class DatabaseUtil extends SQLiteOpenHelper {

	public static final String FAVORITE = "favorite";

	public DatabaseUtil(Context context) {
		super(context, "ixlano.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + FAVORITE + " (local_id INTEGER PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 按顺序返回每首歌是否收藏：1 收藏，0 未收藏
	public List<Integer> queryIfIsFavorite(List<MyMusic> list) {
		Set<Integer> favorites = new HashSet<Integer>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT local_id FROM " + FAVORITE, null);
		while (cursor.moveToNext()) {
			favorites.add(cursor.getInt(0));
		}
		cursor.close();
		// Closes the helper's database after each query; the next getReadableDatabase call opens
		// it again.
		close();
		List<Integer> result = new ArrayList<Integer>();
		for (MyMusic music : list) {
			result.add(favorites.contains(music.getLocal_id()) ? 1 : 0);
		}
		return result;
	}
}
