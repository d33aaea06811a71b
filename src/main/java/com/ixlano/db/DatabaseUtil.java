package com.ixlano.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlano.domain.MyMusic;

import java.util.ArrayList;
import java.util.List;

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
		SQLiteDatabase db = getReadableDatabase();
		List<Integer> result = new ArrayList<Integer>();
		for (MyMusic music : list) {
			Cursor cursor = db.rawQuery("SELECT local_id FROM " + FAVORITE + " WHERE local_id = ?",
					new String[] { String.valueOf(music.getLocal_id()) });
			result.add(cursor.moveToFirst() ? 1 : 0);
			cursor.close();
		}
		return result;
	}
}
