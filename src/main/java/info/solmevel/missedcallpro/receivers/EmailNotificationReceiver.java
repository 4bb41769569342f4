package info.solmevel.missedcallpro.receivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import info.solmevel.android.missedcallcore.database.dao.EmailDAO;
import info.solmevel.missedcallpro.R;

/**
 * Reached by the Gmail alarm (request code 2): alerts while the chosen labels of the chosen
 * account hold unread conversations. There is no reminder screen for mail.
 */
public class EmailNotificationReceiver extends ReminderAlertReceiver {

    public EmailNotificationReceiver() {
        super(2, "emailIntentServiceResultReceiver", R.string.gmail, R.string.email_ringtone_key,
                R.string.email_vibrate_mode_key, false);
    }

    @Override
    protected int countUnread(Context context, SharedPreferences preferences) {
        Resources resources = context.getResources();
        EmailDAO emailDAO = new EmailDAO(context,
                preferences.getString(resources.getString(R.string.selected_account_key), null));

        return emailDAO.getUnreadedEmailByLabels(preferences.getString(resources.getString(R.string.gmail_labels_key), ""),
                resources.getString(R.string.gmail_labels_separator_key));
    }
}
