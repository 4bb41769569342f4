package info.solmevel.missedcallpro.widget;

import android.content.Context;
import android.database.Cursor;

import info.solmevel.android.missedcallcore.database.dao.SmsDAO;
import info.solmevel.missedcallpro.R;

/**
 * Widget showing the newest unread SMS: its sender (contact name or number) and text, or a
 * "no unread SMS" text.
 */
public class LastSmsWidget extends BaseWidget {

    /**
     * Redraws every placed instance from the SMS provider now.
     */
    public static void notifyLastSmsWidget(Context context) {
        new LastSmsWidget().redraw(context);
    }

    @Override
    protected CharSequence[] readLines(Context context) {
        CharSequence[] lines = { context.getString(R.string.no_unread_sms), "" };
        // Newest first, so the first row is the last SMS.
        Cursor cursor = new SmsDAO(context).getUnreadedSms();

        if (cursor != null && cursor.moveToFirst()) {
            lines[0] = nameOf(context, cursor.getString(cursor.getColumnIndex("address")));
            lines[1] = cursor.getString(cursor.getColumnIndex("body"));
        }
        if (cursor != null) {
            cursor.close();
        }

        return lines;
    }
}
