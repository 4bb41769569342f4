package info.solmevel.missedcallpro.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import info.solmevel.android.missedcallcore.database.dao.CallDAO;
import info.solmevel.missedcallpro.R;

/**
 * Widget showing the newest unread missed call: the caller's name (or number) and its date and
 * time, or a "no missed calls" text.
 */
public class LastCallWidget extends BaseWidget {

    /**
     * Redraws every placed instance from the call log now.
     */
    public static void notifyLastCallWidget(Context context) {
        new LastCallWidget().redraw(context);
    }

    @Override
    protected CharSequence[] readLines(Context context) {
        CharSequence[] lines = { context.getString(R.string.no_missed_calls), "" };
        // Newest first, so the first row is the last call.
        Cursor cursor = new CallDAO(context).getUnreadedMissedCalls();

        if (cursor != null && cursor.moveToFirst()) {
            long date = cursor.getLong(cursor.getColumnIndex("date"));

            lines[0] = nameOf(context, cursor.getString(cursor.getColumnIndex("number")));
            // Same format as the reminder screen.
            lines[1] = DateFormat.getMediumDateFormat(context).format(date) + " "
                    + DateFormat.getTimeFormat(context).format(date);
        }
        if (cursor != null) {
            cursor.close();
        }

        return lines;
    }
}
