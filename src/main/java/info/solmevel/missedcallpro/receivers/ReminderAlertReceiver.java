package info.solmevel.missedcallpro.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import info.solmevel.android.missedcallcore.log.Logger;
import info.solmevel.missedcallpro.R;
import info.solmevel.missedcallpro.activitys.ReminderScreenFragmentActivity;
import info.solmevel.missedcallpro.service.NotificationService;
import info.solmevel.missedcallpro.service.VibratorPattern;

/**
 * Base of the receivers the SMS and Gmail alarms reach. While something unread remains, each tick
 * alerts once by the settings of its page and sends 0 to the result receiver of the
 * {@link NotificationService}; when nothing remains, it cancels its own alarm and sends 1.
 */
public abstract class ReminderAlertReceiver extends BroadcastReceiver {

    /** The request code of the alarm, as NotificationService builds it */
    private final int requestCode;

    /** The extra holding the result receiver of NotificationService */
    private final String resultReceiverKey;

    /** The notification title */
    private final int titleId;

    /** The preference keys of the page */
    private final int ringtoneKeyId;
    private final int vibrateModeKeyId;

    /** Whether the reminder screen is shown; it only has pages for calls and SMS */
    private final boolean reminderScreen;

    protected ReminderAlertReceiver(int requestCode, String resultReceiverKey, int titleId,
            int ringtoneKeyId, int vibrateModeKeyId, boolean reminderScreen) {
        this.requestCode = requestCode;
        this.resultReceiverKey = resultReceiverKey;
        this.titleId = titleId;
        this.ringtoneKeyId = ringtoneKeyId;
        this.vibrateModeKeyId = vibrateModeKeyId;
        this.reminderScreen = reminderScreen;
    }

    /**
     * The number of unread items this reminder is about.
     */
    protected abstract int countUnread(Context context, SharedPreferences preferences);

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ResultReceiver resultReceiver = intent.getParcelableExtra(resultReceiverKey);
        int count = countUnread(context, preferences);

        Logger.debug(getClass().getSimpleName() + ": unread " + count);

        if (count > 0) {
            alert(context, preferences, count);

            resultReceiver.send(0, null);
        } else {
            // Matches the alarm's PendingIntent: same receiver and request code (extras do not count)
            PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode,
                    new Intent(context, getClass()), 0);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(sender);

            resultReceiver.send(1, null);
        }
    }

    /**
     * Plays the ringtone (ringer mode normal only), vibrates by the vibrate mode (1 always, 2 unless
     * the ringer is silent, otherwise never), opens the reminder screen and posts the notification,
     * each as the settings say.
     */
    private void alert(Context context, SharedPreferences preferences, int count) {
        Resources resources = context.getResources();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            String ringtoneUriString = preferences.getString(resources.getString(ringtoneKeyId), null);
            Uri ringtoneUri = ringtoneUriString == null ? Settings.System.DEFAULT_NOTIFICATION_URI
                    : Uri.parse(ringtoneUriString);
            Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), ringtoneUri);

            if (ringtone != null) {
                ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
                ringtone.play();
            }
        }

        int vibrateMode = Integer.parseInt(preferences.getString(resources.getString(vibrateModeKeyId), "2"));

        if (vibrateMode == 1
                || (vibrateMode == 2 && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibratorPattern.pattern, -1);
        }

        if (reminderScreen && preferences.getBoolean(resources.getString(R.string.notification_dialog_key), true)) {
            Intent dialogIntent = new Intent(context, ReminderScreenFragmentActivity.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(dialogIntent);
        }

        if (preferences.getBoolean(resources.getString(R.string.notification_bar_key), false)) {
            String title = resources.getString(titleId);
            // A tap stops all reminders, as on the missed call notifications
            PendingIntent stopAllReminderIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1,
                    new Intent(NotificationService.STOP_ALL_REMINDER), 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.missed_call_icon_notification_white)
                    .setAutoCancel(true)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(resources.getString(R.string.unread_count, count))
                    .setContentIntent(stopAllReminderIntent);

            // Negative, so it never meets a missed call notification (their ids are call log ids)
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(-requestCode, builder.build());
        }
    }
}
