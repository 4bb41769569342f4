package info.solmevel.missedcallpro.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.solmevel.android.missedcallcore.database.dao.EmailDAO;
import info.solmevel.missedcallpro.R;

/**
 * Widget showing the unread Gmail conversations of the selected account, summed over the selected
 * labels; 0 while no account is selected.
 */
public class EmailCountWidget extends BaseWidget {

    /**
     * Redraws every placed instance from the Gmail labels now.
     */
    public static void notifyEmailCountWidget(Context context) {
        new EmailCountWidget().redraw(context);
    }

    @Override
    protected CharSequence[] readLines(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String account = preferences.getString(context.getString(R.string.selected_account_key), null);
        int count = 0;

        if (account != null) {
            count = new EmailDAO(context, account).getUnreadedEmailByLabels(
                    preferences.getString(context.getString(R.string.gmail_labels_key), ""),
                    context.getString(R.string.gmail_labels_separator_key));
        }

        return new CharSequence[] { String.valueOf(count), context.getString(R.string.gmail) };
    }
}
