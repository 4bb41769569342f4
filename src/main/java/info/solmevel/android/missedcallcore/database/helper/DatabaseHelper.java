/*
 * Creates and upgrades "database.db", which holds two tables with identical columns, one per
 * ignore list. An upgrade keeps no rows: it drops both tables and rebuilds them empty through
 * onCreate.
 */
package info.solmevel.android.missedcallcore.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.MessageFormat;

import info.solmevel.android.missedcallcore.database.tables.IgnoreCallContacts;
import info.solmevel.android.missedcallcore.database.tables.IgnoreSmsContacts;

public final class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "database.db";
	private static final int DATABASE_VERSION = 2;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.setVersion(DATABASE_VERSION);
		try {
			db.beginTransaction();

			// Both drops run in one transaction, so a failure leaves neither table dropped, and
			// the exception then skips onCreate.
			db.execSQL(MessageFormat.format("DROP TABLE IF EXISTS {0};", IgnoreCallContacts.TABLENAME));
			db.execSQL(MessageFormat.format("DROP TABLE IF EXISTS {0};", IgnoreSmsContacts.TABLENAME));

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			// Each table gets _id as an autoincrementing key plus number text, contact id integer
			// and display name text; IF NOT EXISTS makes a repeat call harmless.
			db.execSQL(MessageFormat.format("CREATE TABLE IF NOT EXISTS {0} ({1});", IgnoreCallContacts.TABLENAME,
					IgnoreCallContacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IgnoreCallContacts.NUMBER
							+ " TEXT, " + IgnoreCallContacts.CONTACT_ID + " INTEGER, "
							+ IgnoreCallContacts.DISPLAY_NAME + " TEXT"));
			db.execSQL(MessageFormat.format("CREATE TABLE IF NOT EXISTS {0} ({1});", IgnoreSmsContacts.TABLENAME,
					IgnoreSmsContacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IgnoreSmsContacts.NUMBER
							+ " TEXT, " + IgnoreSmsContacts.CONTACT_ID + " INTEGER, " + IgnoreSmsContacts.DISPLAY_NAME + " TEXT"));
			// Without this mark, endTransaction rolls back both CREATE statements.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
