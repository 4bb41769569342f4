package info.solmevel.android.missedcallcore.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import info.solmevel.android.missedcallcore.database.helper.DatabaseAdapter;
import info.solmevel.android.missedcallcore.database.tables.IgnoreCallContacts;
import info.solmevel.android.missedcallcore.database.tables.IgnoreContacts;
import info.solmevel.android.missedcallcore.database.tables.IgnoreSmsContacts;
import info.solmevel.android.missedcallcore.log.Logger;

/**
 * Reads and writes the call and SMS ignore tables.
 * <p>
 * The one {@link DatabaseAdapter} is kept open for the life of the DAO: cursors handed out read
 * from its database.
 */
public class IgnoreListDAO {

	/** The columns a list of ignored contacts shows */
	private static final String[] COLUMNS = { IgnoreContacts._ID, IgnoreContacts.NUMBER, IgnoreContacts.DISPLAY_NAME,
			IgnoreContacts.CONTACT_ID };

	private final DatabaseAdapter databaseAdapter;

	public IgnoreListDAO(Context context) {
		databaseAdapter = new DatabaseAdapter(context);
	}

	/**
	 * Opens the database on first use; later calls reuse it.
	 */
	private SQLiteDatabase getDatabase() {
		return databaseAdapter.open().getDatabase();
	}

	/**
	 * Every row of the given ignore table (_id, data1, display_name, contact_id). The caller closes
	 * the cursor.
	 */
	public Cursor getAllContactFromIgnoreList(String table) {
		Logger.debug("IgnoreListDAO: getAllContactFromIgnoreList: " + table);
		return getDatabase().query(table, COLUMNS, null, null, null, null, null);
	}

	/**
	 * @return the row id of the new row, -1 on failure
	 */
	public long insertContactToIgnoreList(String table, ContentValues values) {
		Logger.debug("IgnoreListDAO: insertContactToIgnoreList: " + table);
		return getDatabase().insert(table, null, values);
	}

	/**
	 * @return the number of rows removed
	 */
	public int removeContactFromIgnoreList(String table, long id) {
		Logger.debug("IgnoreListDAO: removeContactFromIgnoreList: " + table + " " + id);
		return getDatabase().delete(table, IgnoreContacts._ID + " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Whether the number is on the call ignore list (the same number text).
	 */
	public boolean isCallIgnore(String number) {
		return isIgnore(IgnoreCallContacts.TABLENAME, number);
	}

	/**
	 * Whether the number is on the SMS ignore list (the same number text).
	 */
	public boolean isSmsIgnore(String number) {
		return isIgnore(IgnoreSmsContacts.TABLENAME, number);
	}

	/**
	 * Closes the database; the DAO is not used after this.
	 */
	public void close() {
		databaseAdapter.close();
	}

	private boolean isIgnore(String table, String number) {
		Cursor cursor = getDatabase().query(table, new String[] { IgnoreContacts._ID }, IgnoreContacts.NUMBER + " = ?",
				new String[] { String.valueOf(number) }, null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

}
