package info.solmevel.android.missedcallcore.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the phone's SMS provider.
 */
public class SmsDAO {

	private static final Uri SMS_URI = Uri.parse("content://sms");
	private static final Uri CONVERSATION_URI = Uri.parse("content://sms/conversations");

	private final Context context;

	public SmsDAO(Context context) {
		this.context = context;
	}

	/**
	 * The unread SMS of the inbox (type 1), newest first, with the columns _id, address, date and
	 * body.
	 */
	public Cursor getUnreadedSms() {
		return this.context.getContentResolver().query(getURI(),
				new String[] { "_id", "address", "date", "body" },
				"read = ? AND type = ?", new String[] { "0", "1" }, "date DESC");
	}

	public Uri getURI() {
		return SMS_URI;
	}

	public Uri getConversationURI() {
		return CONVERSATION_URI;
	}
}
