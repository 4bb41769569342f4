/*
 * STAND-IN, not part of the app: one small content provider that plays the device's own providers
 * (contacts, call log, SMS, the Gmail app's labels) where there is no phone, as under Robolectric.
 * It keeps what is inserted in an in-memory SQLite database and answers queries from it.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A URI names a table by its authority and its path without the numeric segments; the last
 * numeric segment selects the row with that _id. Tables and columns are made by the first insert
 * that needs them; a table never inserted into answers with no rows.
 */
public class DeviceProvider extends ContentProvider {

	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		database = SQLiteDatabase.create(null);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = tableOf(uri);
		if (!exists(table)) {
			return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
		}
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, selectionArgs, args);
		Cursor cursor = database.query(quote(table), projection, where,
				args.toArray(new String[0]), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = tableOf(uri);
		database.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table)
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		Cursor columns = database.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
		List<String> known = new ArrayList<String>();
		while (columns.moveToNext()) {
			known.add(columns.getString(columns.getColumnIndex("name")));
		}
		columns.close();
		for (String column : values.keySet()) {
			if (!known.contains(column)) {
				// Typed as its first value is, so that numbers match selection arguments given as text.
				Object value = values.get(column);
				String type = value instanceof Number ? "INTEGER" : value instanceof byte[] ? "BLOB" : "TEXT";
				database.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(column) + " " + type);
			}
		}
		long id = database.insert(quote(table), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = tableOf(uri);
		if (!exists(table)) {
			return 0;
		}
		List<String> args = new ArrayList<String>();
		int count = database.update(quote(table), values, where(uri, selection, selectionArgs, args),
				args.toArray(new String[0]));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = tableOf(uri);
		if (!exists(table)) {
			return 0;
		}
		List<String> args = new ArrayList<String>();
		int count = database.delete(quote(table), where(uri, selection, selectionArgs, args),
				args.toArray(new String[0]));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String tableOf(Uri uri) {
		StringBuilder table = new StringBuilder(uri.getAuthority());
		for (String segment : uri.getPathSegments()) {
			if (!TextUtils.isDigitsOnly(segment)) {
				table.append('/').append(segment);
			}
		}
		return table.toString();
	}

	/**
	 * The caller's selection, narrowed to the row of the URI's last numeric segment if it has one.
	 */
	private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
		String id = null;
		for (String segment : uri.getPathSegments()) {
			if (TextUtils.isDigitsOnly(segment)) {
				id = segment;
			}
		}
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				args.add(arg);
			}
		}
		if (id == null) {
			return selection;
		}
		args.add(id);
		return (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + "_id = ?";
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	private boolean exists(String table) {
		return DatabaseUtils.queryNumEntries(database, "sqlite_master", "type = 'table' AND name = ?",
				new String[] { table }) > 0;
	}
}
