package info.solmevel.missedcallpro.receivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import info.solmevel.android.missedcallcore.database.dao.IgnoreListDAO;
import info.solmevel.android.missedcallcore.database.dao.SmsDAO;
import info.solmevel.missedcallpro.R;

/**
 * Reached by the SMS alarm (request code 1): alerts while unread SMS from numbers not on the SMS
 * ignore list remain.
 */
public class SmsNotificationReceiver extends ReminderAlertReceiver {

    public SmsNotificationReceiver() {
        super(1, "smsIntentServiceResultReceiver", R.string.sms, R.string.smsalert_ringtone_key,
                R.string.smsalert_vibrate_mode_key, true);
    }

    @Override
    protected int countUnread(Context context, SharedPreferences preferences) {
        IgnoreListDAO ignoreListDAO = new IgnoreListDAO(context);
        Cursor cursor = new SmsDAO(context).getUnreadedSms();
        int count = 0;

        while (cursor != null && cursor.moveToNext()) {
            if (!ignoreListDAO.isSmsIgnore(cursor.getString(cursor.getColumnIndex("address")))) {
                count++;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        ignoreListDAO.close();

        return count;
    }
}
