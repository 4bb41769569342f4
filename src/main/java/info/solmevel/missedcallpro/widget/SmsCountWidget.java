package info.solmevel.missedcallpro.widget;

import android.content.Context;

import info.solmevel.android.missedcallcore.database.dao.SmsDAO;
import info.solmevel.missedcallpro.R;

/**
 * Widget showing the number of unread SMS.
 */
public class SmsCountWidget extends BaseWidget {

    /**
     * Redraws every placed instance from the SMS provider now.
     */
    public static void notifySmsCountWidget(Context context) {
        new SmsCountWidget().redraw(context);
    }

    @Override
    protected CharSequence[] readLines(Context context) {
        int count = countAndClose(new SmsDAO(context).getUnreadedSms());

        return new CharSequence[] { String.valueOf(count), context.getString(R.string.sms) };
    }
}
