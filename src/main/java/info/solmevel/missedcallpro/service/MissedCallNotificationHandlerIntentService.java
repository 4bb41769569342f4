package info.solmevel.missedcallpro.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import info.solmevel.android.missedcallcore.database.dao.CallDAO;
import info.solmevel.android.missedcallcore.database.dao.ContactDAO;
import info.solmevel.android.missedcallcore.log.Logger;
import info.solmevel.android.missedcallcore.utils.DeviceUtil;
import info.solmevel.android.missedcallcore.utils.bitmap.BitmapUtil;
import info.solmevel.missedcallpro.R;
import info.solmevel.missedcallpro.activitys.ReminderScreenFragmentActivity;
import info.solmevel.missedcallpro.receivers.MissedCallNotificationReceiver;

/**
 * <p>
 * Missed call alert notification (sound, led, screen) handler service.
 * Reads the settings and will play the ringtone, led warning ... at the user settings
 * </p>
 */
public class MissedCallNotificationHandlerIntentService extends IntentService {

    /**
     * <p>
     * Missed call {@link android.os.ResultReceiver} key.
     * The {@link MissedCallNotificationHandlerIntentService} will get a {@link android.os.ResultReceiver} by this key.
     * If the {@link android.os.ResultReceiver} is null then it will cancel the alarm
     * and all notifications.
     * </p>
     */
    public static final String MISSED_CALL_RESULT_RECEIVER = "missedCallResultReceiver";

    private SharedPreferences preferences;
    private NotificationManager notificationManager;
    private TelephonyManager telephonyManager;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock screenWakeLock;

    /**
     * Stores the alert interval time.
     */
    private int missedCallRepeatInterval = 60000;
    private Cursor lastMissedCallCursor;

    /**
     * A public no-argument constructor is what the system uses to create the service. The name is
     * used for its worker thread.
     */
    public MissedCallNotificationHandlerIntentService() {
        super("MissedCallNotificationHandlerIntentService");
    }

    public MissedCallNotificationHandlerIntentService(String name) {
        super(name);
    }

    /**
     * <p>
     * If the {@link android.os.ResultReceiver} is not null then it will send one of the following values to it.
     * </p>
     * <ul>
     * <li>0 if there is more unreaded missed calls.
     * <li>1 if there is no more unreaded missed calls.
     * </ul>
     *
     * @param intent {@inheritDoc}
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug("MissedCallNotificationHandlerIntentService: onHandleIntent");

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "info.solmevel.missedcall.service.NotificationService.screenWakeLock");


        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        ResultReceiver receiver = intent.getParcelableExtra(MISSED_CALL_RESULT_RECEIVER);

        // If intent result will be null then need to cancel all alarms
        if (receiver == null) {
            cancel();
        } else {
            getLastMissedCall();

            // moveToFirst is false for an empty cursor. In that case everything is cancelled and
            // the caller is told there are no unread calls left.
            if (lastMissedCallCursor != null && lastMissedCallCursor.moveToFirst()) {
                // check for phone call state IDLE (Not in a call)
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    showMissedCallNotification();
                }

                // Result 0 is sent whenever unread calls exist, even during a call when no alert
                // was shown.
                receiver.send(0, null);
            } else {
                cancel();

                receiver.send(1, null);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        if (lastMissedCallCursor != null && !lastMissedCallCursor.isClosed()) {
            lastMissedCallCursor.close();
        }

        // A timed lock may already have expired, so the release is done only while the lock is
        // held and is guarded against exceptions.
        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            try {
                screenWakeLock.release();
            } catch (Exception exception) {
                Logger.error("Wakelock release", exception);
            }
        }

        super.onDestroy();
    }

    /**
     * This method will cancel the alarm and all notifications.
     */
    private void cancel() {
        Intent intentToFire = new Intent(MissedCallNotificationHandlerIntentService.this, MissedCallNotificationReceiver.class);
        // AlarmManager.cancel only removes an alarm whose PendingIntent matches the one it was
        // scheduled with. The target, request code 0 and flags have to stay in step with that.
        PendingIntent broadcast = PendingIntent.getBroadcast(MissedCallNotificationHandlerIntentService.this, 0, intentToFire, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(broadcast);
        // cancelAll also clears the per-call notifications and the LED notification (id -4).
        notificationManager.cancelAll();
    }


    /**
     * Method to get a cursor from the unreaded missed calls
     */
    private void getLastMissedCall() {
        CallDAO callDAO = new CallDAO(this);
        if (lastMissedCallCursor != null) {
            lastMissedCallCursor.close();
        }
        lastMissedCallCursor = callDAO.getUnreadedMissedCalls();
    }


    /**
     * This method handles the missed call alert. Will show a notification in the notification bar,
     * the reminder screen, and will vibrate, play a sound, turn on the led and the screen by the user settings.
     */
    private void showMissedCallNotification() {
        // These steps run in order on the service's single worker thread. playRingtone blocks
        // until the ringtone ends or the cap runs out, so the LED and the screen wake only happen
        // after the sound.
        showDialog();
        showNotification();
        vibrate();
        playRingtone();
        ledOn();
        screenOn();
    }


    /**
     * This method handle the notification if it is enabled by the user.
     */
    private void showNotification() {
        String notificationBarKey = getResources().getString(R.string.notification_bar_key);

        if (preferences.getBoolean(notificationBarKey, false) && notificationManager != null) {
            ContactDAO contactDAO = new ContactDAO(this);

            // The loop reads the current row first, so it relies on the cursor having been
            // positioned with moveToFirst in onHandleIntent. It posts one notification per unread
            // missed call.
            do {
                Long callId = lastMissedCallCursor.getLong(lastMissedCallCursor.getColumnIndex("_id"));
                long callDate = lastMissedCallCursor.getLong(lastMissedCallCursor.getColumnIndex("date"));
                String number = lastMissedCallCursor.getString(lastMissedCallCursor.getColumnIndex("number"));

                Notification notification;

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setWhen(callDate);
                builder.setSmallIcon(R.mipmap.missed_call_icon_notification_white);
                builder.setAutoCancel(true);
                // The contact lookup uses the raw number. This has to come before the
                // private-number check below replaces it with display text.
                Cursor contactDataCursor = contactDAO.getContactByNumber(number);

                // Change the number if private
                if (number.matches("^-[0-9].*")) {
                    number = getResources().getString(R.string.private_num);
                }

                RemoteViews customView = null;

                // The custom view is only created on API 9 and 10, and is null on other versions.
                // Every later use of customView repeats this same check, so the checks must stay
                // identical.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    customView = new RemoteViews(getPackageName(), R.layout.missed_call_notification);
                }

                // Display the number unless a contact is found
                String displayName = number;
                if (contactDataCursor != null && contactDataCursor.moveToFirst()) {
                    displayName = contactDataCursor.getString(contactDataCursor.getColumnIndex("display_name"));
                    long contactId = contactDataCursor.getLong(contactDataCursor.getColumnIndex("contact_id"));

                    Point size = DeviceUtil.getDisplaySize(this);

                    // Target picture size is a sixth of the display width and an eighth of its
                    // height. For example, 1080×1920 gives 180×240.
                    int reqWidth = Math.round(size.x / 6f);
                    int reqHeight = Math.round(size.y / 8f);

                    Bitmap contactPicture = BitmapUtil.decodeSampledBitmapFromInputStream(contactDAO.getContactPicture(contactId), reqWidth, reqHeight);

                    if (contactPicture != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            customView.setImageViewBitmap(android.R.id.icon1, contactPicture);
                        }


                        builder.setLargeIcon(contactPicture)
                                .setStyle(new NotificationCompat.BigPictureStyle()
                                        .bigPicture(contactPicture));
                    }
                }
                if (contactDataCursor != null) {
                    contactDataCursor.close();
                }

                builder.setTicker(getResources().getText(R.string.missedcall) + ": " + displayName);

                Intent stopAllReminderIntent = new Intent(NotificationService.STOP_ALL_REMINDER);
                // Every notification shares this one PendingIntent (request code 1), which
                // broadcasts STOP_ALL_REMINDER when tapped.
                PendingIntent stopAllRemindersIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, stopAllReminderIntent, 0);
                builder.setContentIntent(stopAllRemindersIntent);

                // If under Android Honeycomb
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    customView.setTextViewText(android.R.id.text1, displayName);

                    customView.setTextViewText(android.R.id.text2, number);

                    customView.setTextViewText(R.id.text3, DateFormat.getTimeFormat(this).format(callDate));
                    // Build the final notification
                    notification = builder.build();
                    notification.contentView = customView;
                } else {
                    builder.setContentTitle(displayName);
                    builder.setContentText(number);
                    // Build the final notification
                    notification = builder.build();
                }

                // Make it appear in the notification bar
                notificationManager.notify(callId.intValue(), notification);

            } while (lastMissedCallCursor.moveToNext());
        }

    }

    /**
     * This method shows the reminder screen if it is enabled by the user.
     */
    private void showDialog() {
        String notificationDialogKey = getResources().getString(R.string.notification_dialog_key);

        // The reminder screen defaults to enabled, while the other alerts default to disabled.
        if (preferences.getBoolean(notificationDialogKey, true)) {
            Intent intent = new Intent(this, ReminderScreenFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            startActivity(intent);
        }
    }

    /**
     * This method handle the led if it is enabled
     */
    private void ledOn() {
        String ledKey = getResources().getString(R.string.led_notification_missedcall_key);
        if (preferences.getBoolean(ledKey, false)) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setLights(Color.RED, 1000, 1000);
            builder.setSmallIcon(R.mipmap.missed_call_icon_notification_white);
            if (notificationManager != null) {
                // The fixed id -4 means there is never more than one LED notification, and no
                // call's notification (its positive call id) is replaced. The light is red,
                // 1000 ms on and 1000 ms off.
                notificationManager.cancel(-4);
                notificationManager.notify(-4, builder.build());
            }
        }
    }

    /**
     * This method handle the screen
     */
    private void screenOn() {
        String screenOnKey = getResources().getString(R.string.screen_on_missedcall_key);
        if (preferences.getBoolean(screenOnKey, false)) {

            // The timed acquire releases itself after 5000 ms. ON_AFTER_RELEASE keeps the screen
            // on briefly after that.
            if (!powerManager.isScreenOn() && !screenWakeLock.isHeld()) {
                try {
                    screenWakeLock.acquire(5000);
                } catch (Exception exception) {
                    Logger.error("Wakelock acquire", exception);
                }

            }
        }
    }


    /**
     * This method plays the missed call ringtone on the notification stream.
     */
    private void playRingtone() {
        // The ringtone plays only in normal ringer mode. Silent and vibrate modes skip it.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

            String ringtoneUriString = preferences.getString(getResources().getString(R.string.missedcallalert_ringtone_key), null);

            // Falls back to the system default notification sound when no ringtone has been
            // chosen.
            Uri ringtoneResourceUri = Settings.System.DEFAULT_NOTIFICATION_URI;

            if (ringtoneUriString != null) {
                ringtoneResourceUri = Uri.parse(ringtoneUriString);
            }

            Ringtone ringTone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneResourceUri);

            if (ringTone != null) {
                String volumeEnabledKey = getResources().getString(R.string.volume_enabled_missedcall_key);
                boolean volumeEnabled = preferences.getBoolean(volumeEnabledKey, false);

                // The current volume is read before any override so it can be put back after
                // playback.
                int previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                if (volumeEnabled) {
                    String alertVolumeKey = getResources().getString(R.string.volume_missedcall_key);
                    // Without a stored alert volume, the stream's maximum volume is used.
                    int alertVolume = preferences.getInt(alertVolumeKey, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, alertVolume, 0);
                }

                ringTone.setStreamType(AudioManager.STREAM_NOTIFICATION);

                int localRepeatIntervalTimer;
                Logger.debug("Missed call ringtone play start");

                ringTone.play();

                String missedCallRepeatIntervalString = preferences.getString(getResources().getString(R.string.missedcallalert_repeat_interval_key), String.valueOf(60000));
                // The interval is stored as a string, and a non-numeric value makes parseInt
                // throw.
                missedCallRepeatInterval = Integer.parseInt(missedCallRepeatIntervalString);
                localRepeatIntervalTimer = (missedCallRepeatInterval / 1000);
                // The cap counts 500 ms ticks, not seconds. With the default 60000 ms, this gives
                // 60 ticks × 500 ms, so the ringtone is stopped after at most 30 s, or sooner if
                // it finishes by itself. An interval under 1000 ms gives 0 ticks and stops it at
                // once.
                while (ringTone.isPlaying() && localRepeatIntervalTimer > 0) {
                    try {
                        Thread.sleep(500);
                        localRepeatIntervalTimer--;
                    } catch (InterruptedException iex) {
                        Logger.error("Ringtone play interrupted", iex);
                        break;
                    }
                }

                // stop runs after both a normal end and an interrupt, so the volume below is
                // always restored once playback has started.
                ringTone.stop();

                if (volumeEnabled) {
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, previousVolume, 0);
                }

                Logger.debug("Missed call ringtone play stop");
            }
        }
    }

    /**
     * This method handle the vibrate if it is enabled by the users. (always - if the phone is not in silent mode - never)
     */
    private void vibrate() {
        String vibrateMode = preferences.getString(getResources().getString(R.string.missedcallalert_vibrate_mode_key), "2");
        // The default "2" vibrates unless the ringer is silent. Values other than 1 and 2 never
        // vibrate, and a non-numeric value makes parseInt throw.
        int vibrate = Integer.parseInt(vibrateMode);

        boolean shouldVibrate = false;
        switch (vibrate) {
            case 1: // Always
                shouldVibrate = true;
                break;
            case 2:
                if (AudioManager.RINGER_MODE_SILENT != audioManager.getRingerMode()) {
                    shouldVibrate = true;
                }
                break;
        }

        if (shouldVibrate) {
            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(VibratorPattern.pattern, -1);
        }
    }
}
