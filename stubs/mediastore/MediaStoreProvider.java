package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the device's media store (authority "media") where no device runs: it keeps the
 * rows inserted into content://media/external/audio/media and .../audio/albums in an in-memory
 * SQLite database and answers queries on them, one album by its id included.
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
				+ " title TEXT, title_key TEXT, artist TEXT, album TEXT, album_id INTEGER,"
				+ " duration INTEGER, _size INTEGER, mime_type TEXT)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_art TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() > 3) {
			// An id in the path replaces any selection the caller passed, whereas the platform
			// media store applies the id together with it.
			selection = "_id = ?";
			selectionArgs = new String[] { path.get(3) };
		}
		return db.query(path.get(2), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(2), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns 0, whereas the platform media store updates the matching
		// rows and returns their count.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
