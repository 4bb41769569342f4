package info.solmevel.missedcallpro.widget;

import android.content.Context;

import info.solmevel.android.missedcallcore.database.dao.CallDAO;
import info.solmevel.missedcallpro.R;

/**
 * Widget showing the number of unread missed calls.
 */
public class MissedCallCountWidget extends BaseWidget {

    /**
     * Redraws every placed instance from the call log now.
     */
    public static void notifyMissedCallCountWidget(Context context) {
        new MissedCallCountWidget().redraw(context);
    }

    @Override
    protected CharSequence[] readLines(Context context) {
        int count = countAndClose(new CallDAO(context).getUnreadedMissedCalls());

        return new CharSequence[] { String.valueOf(count), context.getString(R.string.missedcall) };
    }
}
