package info.solmevel.android.missedcallcore.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the labels the Gmail app publishes for one account.
 */
public class EmailDAO {

	private final Context context;
	private final Uri labelsUri;

	/**
	 * @param account
	 *            the Google account name, e.g. "someone@gmail.com"
	 */
	public EmailDAO(Context context, String account) {
		this.context = context;
		this.labelsUri = Uri.parse("content://com.google.android.gm/" + account + "/labels");
	}

	public Uri getURI() {
		return this.labelsUri;
	}

	/**
	 * Unread conversations of the labels whose name or canonical name (such as "^i" for the inbox)
	 * equals the given label; 0 when none does. The labels are compared here rather than in a
	 * selection, as the Gmail provider answers with all labels of the account.
	 */
	public int getUnreadedEmailByLabel(String label) {
		int count = 0;
		Cursor cursor = this.context.getContentResolver().query(this.labelsUri,
				new String[] { "canonicalName", "name", "numUnreadConversations" }, null, null, null);

		while (cursor != null && cursor.moveToNext()) {
			if (label.equals(cursor.getString(0)) || label.equals(cursor.getString(1))) {
				count += cursor.getInt(2);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return count;
	}

	/**
	 * Unread conversations summed over the labels of one stored string, split by the separator (a
	 * regular expression, as String.split takes it).
	 */
	public int getUnreadedEmailByLabels(String labels, String separator) {
		int count = 0;

		for (String label : labels.split(separator)) {
			count += getUnreadedEmailByLabel(label);
		}

		return count;
	}
}
