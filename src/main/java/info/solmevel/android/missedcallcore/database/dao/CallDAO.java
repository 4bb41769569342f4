package info.solmevel.android.missedcallcore.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Reads the missed calls of the phone's call log.
 */
public class CallDAO {

	private final Context context;

	public CallDAO(Context context) {
		this.context = context;
	}

	/**
	 * The missed calls the user has not seen yet, newest first, with the columns _id, date and
	 * number.
	 */
	public Cursor getUnreadedMissedCalls() {
		return this.context.getContentResolver().query(getURI(),
				new String[] { CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.NUMBER },
				CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" },
				CallLog.Calls.DATE + " DESC");
	}

	public Uri getURI() {
		return CallLog.Calls.CONTENT_URI;
	}
}
