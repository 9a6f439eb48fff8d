/*
 * Maps the content resolver's calls onto one SQLite database, where the last path segment of a URI
 * names the table. The static matcher gives each table name its index in TABLES, and table() turns
 * a URI back into that name before every query, insert and delete. Queries tie their cursor to the
 * URI, and inserts and deletes notify that URI, so an open cursor on a table can follow later
 * writes.
 */
package bkav.android.vnreview;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's store: saved articles (rss), the category feeds (category) and the signed-in account
 * (account), one table each of one SQLite database.
 */
public class VnReviewProvider extends ContentProvider {
	public static final String AUTHORITY = "bkav.android.vnreview.provider";
	public static final Uri URI_RSS = Uri.parse("content://" + AUTHORITY + "/rss");
	public static final Uri URI_CATEGORY = Uri.parse("content://" + AUTHORITY + "/category");
	public static final Uri URI_ACCOUNT = Uri.parse("content://" + AUTHORITY + "/account");

	private static final String[] TABLES = { "rss", "category", "account" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// The match code is the array index, so a URI ending in /category matches 1, and TABLES[1]
		// gives back "category".
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(AUTHORITY, TABLES[i], i);
		}
	}

	private DatabaseHelper helper;

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// At version 1, onCreate runs only when the database file doesn't exist yet.
			super(context, "vnreview.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE rss (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, date TEXT, image BLOB)");
			db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_link TEXT, category_rss TEXT)");
			// account's _id has no AUTOINCREMENT, so callers choose it, and a repeated _id falls
			// under the replace rule in insert.
			db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY, name TEXT, avatar BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static String table(Uri uri) {
		int match = MATCHER.match(uri);
		// Any path other than the three bare table names is rejected with
		// IllegalArgumentException, including one with an id after the name.
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return TABLES[match];
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection,
				selectionArgs, null, null, sortOrder);
		// Ties the cursor to the requested URI, so a notifyChange on that URI from insert or
		// delete reaches it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/** A row whose _id is already stored replaces it. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the table URI: rss row 7 gives the rss URI ending in /7.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
