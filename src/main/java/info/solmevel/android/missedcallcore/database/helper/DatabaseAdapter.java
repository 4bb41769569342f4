/*
 * Wraps a DatabaseHelper to hand out one writable SQLite connection: open() creates it once,
 * getDatabase() exposes it, and close() releases both the connection and the helper so a later
 * open() reconnects.
 */
package info.solmevel.android.missedcallcore.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import info.solmevel.android.missedcallcore.log.Logger;

public class DatabaseAdapter {

	/**
	 * Null until open() and again after close(), so getDatabase() returns null in those states.
	 */
	private SQLiteDatabase sqLiteDatabase;
	private DatabaseHelper databaseHelper;

	public DatabaseAdapter(Context context) {
		if (context == null) {
			throw new NullPointerException(
					"DatabaseAdapter:DatabaseAdapter:context");
		}
		databaseHelper = new DatabaseHelper(context);
	}

	public DatabaseAdapter open() {
		// Reuses the existing connection, so repeated open() calls don't stack connections.
		if (isOpen() == false) {
			sqLiteDatabase = databaseHelper.getWritableDatabase();
		}
		Logger.debug("DatabaseAdapter: open");
		return this;
	}

	public boolean isOpen() {
		Logger.debug("DatabaseAdapter: isOpen");
		return sqLiteDatabase != null && sqLiteDatabase.isOpen();
	}

	public SQLiteDatabase getDatabase() {
		Logger.debug("DatabaseAdapter: getDatabase: database opened: " + isOpen());

		return sqLiteDatabase;
	}

	/**
	 * Closes the helper's database too, but only while the database is open; the helper stays, so
	 * the adapter can be opened again.
	 */
	public DatabaseAdapter close() {
		if (isOpen()) {
			sqLiteDatabase.close();
			sqLiteDatabase = null;
			if (databaseHelper != null) {
				databaseHelper.close();
			}
		}
		return this;
	}

}
