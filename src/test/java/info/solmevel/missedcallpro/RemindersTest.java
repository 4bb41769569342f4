/*
 * Tests reminder alarms end to end. Rows go into the providers, a broadcast is sent, the service
 * the receivers start is run by hand, alarms are fired through the AlarmManager shadow, and then
 * the armed alarms and posted notifications are checked. armMissedCall and armSmsAndTick insert a
 * row, broadcast, idle and pass the started intent to runStartedService. That method sends every
 * intent in a test to the one NotificationService held in the service field, so its counters carry
 * across steps. fire and armed identify an alarm by the receiver class of its saved intent.
 */
package info.solmevel.missedcallpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import info.solmevel.android.missedcallcore.database.dao.IgnoreListDAO;
import info.solmevel.missedcallpro.activitys.ReminderScreenFragmentActivity;
import info.solmevel.missedcallpro.receivers.EmailNotificationReceiver;
import info.solmevel.missedcallpro.receivers.MissedCallNotificationReceiver;
import info.solmevel.missedcallpro.receivers.SmsNotificationReceiver;
import info.solmevel.missedcallpro.service.MissedCallNotificationHandlerIntentService;
import info.solmevel.missedcallpro.service.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Null until runStartedService builds it from the first started intent, or until a test
     * creates it directly; later intents then reuse this instance.
     */
    private NotificationService service;

    @Before
    public void setUp() {
        TestDevice.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the start checks finish before the next idle
        // Written with commit, so the value is stored before any receiver or service in the test
        // reads it.
        prefs.edit().putBoolean(app.getString(R.string.notification_bar_key), true).commit();
        TestDevice.insert(app, Uri.parse("content://com.android.contacts/data/phones"), "data1", "555", "display_name", "Ann", "contact_id", 1);
    }

    @Test
    public void missedCallArmsRemindsAndStopsAtMaxCount() {
        // The limit is stored as a string. With "2", the first tick posts a notification and sets
        // the counter to 1, and the second tick leaves no alarm armed.
        prefs.edit().putString(app.getString(R.string.max_missedcall_notification_count_key), "2").commit();
        armMissedCall("555");
        // The missed call arms only its own receiver's alarm and also opens the reminder screen.
        assertEquals(List.of(MissedCallNotificationReceiver.class.getName()), armed());
        assertEquals(ReminderScreenFragmentActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        missedCallTick();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Ann", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The counter is read from the same service instance that handled the tick, which is why
        // the test keeps a single instance.
        assertEquals(1, service.getMissedCallReminderCounter());

        missedCallTick();
        // Once the limit is reached the alarm is cancelled, not just skipped.
        assertEquals(List.of(), armed());
    }

    @Test
    public void ignoredCallerAloneArmsNothing() {
        ContentValues ignored = new ContentValues();
        ignored.put("data1", "555");
        // With 555 ignored and no other unread call, the idle phone state must arm nothing.
        new IgnoreListDAO(app).insertContactToIgnoreList("ignorecallcontacts", ignored);
        armMissedCall("555");
        assertEquals(List.of(), armed());
    }

    @Test
    public void newSmsArmsSmsAlarmAndItsTickNotifies() {
        Notification notification = armSmsAndTick();
        assertEquals(List.of(SmsNotificationReceiver.class.getName()), armed());
        assertEquals("SMS", notification.extras.getString(Notification.EXTRA_TITLE));
        // One unread SMS is expected to read "1 unread".
        assertEquals("1 unread", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, service.getSmsReminderCounter());
    }

    @Test
    public void unreadGmailLabelArmsGmailAlarm() {
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        shadowOf(app.getPackageManager()).installPackage(gmail);
        // "^i" is a canonical label name. It is listed with "Work" so the inbox row inserted below
        // is among the watched labels.
        prefs.edit().putString(app.getString(R.string.selected_account_key), "me@example.org")
                .putString(app.getString(R.string.gmail_labels_key), "Work,^i").commit();
        service = Robolectric.buildService(NotificationService.class).create().get(); // as the settings start it

        // The provider notifies on insert, so this row with two unread conversations reaches the
        // observer the service registered.
        TestDevice.insert(app, Uri.parse("content://com.google.android.gm/me@example.org/labels"),
                "canonicalName", "^i", "name", "Inbox", "numUnreadConversations", 2);
        idle(); // the observer tells EmailReceiver
        runStartedService();
        assertEquals(List.of(EmailNotificationReceiver.class.getName()), armed());
    }

    @Test
    public void gmailChangeBeforeAnyAccountIsKnownArmsNothing() {
        service = Robolectric.buildService(NotificationService.class).create().get(); // no account stored or on the device
        // The start intent carries type 3 while no account is stored or on the device, so no Gmail
        // alarm may be armed.
        service.onStartCommand(new Intent(app, NotificationService.class).putExtra("type", 3), 0, 1);
        idle();
        assertEquals(List.of(), armed());
    }

    @Test
    public void tappedNotificationStopsAllReminders() throws Exception {
        armMissedCall("555");
        // Sending the SMS notification's content intent must clear both the missed-call and the
        // SMS alarm, cancel every notification and show the stop toast.
        armSmsAndTick().contentIntent.send();
        idle();
        assertEquals(List.of(), armed());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(app.getString(R.string.stop_notification_label), ShadowToast.getTextOfLatestToast());
    }

    /** An unread missed call from the number, then the phone goes idle. */
    private void armMissedCall(String number) {
        TestDevice.insert(app, Uri.parse("content://call_log/calls"), "number", number, "date", 1000L, "type", 3, "new", 1);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        runStartedService();
    }

    /** An unread SMS arrives, then its alarm fires once; gives the notification posted. */
    private Notification armSmsAndTick() {
        TestDevice.insert(app, Uri.parse("content://sms"), "address", "555", "date", 2000L, "body", "Hi", "read", 0, "type", 1);
        // The broadcast carries no message data; the row inserted above is what the app is
        // expected to read.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle();
        runStartedService();
        fire(SmsNotificationReceiver.class.getName());
        // The SMS tick's notification is looked up under id -1.
        return shadowOf(notifications).getNotification(-1);
    }

    /** The missed call alarm fires and its receiver's service runs. */
    private void missedCallTick() {
        fire(MissedCallNotificationReceiver.class.getName());
        // The receiver only starts the intent service, so the test builds that service from the
        // started intent and handles it synchronously.
        Robolectric.buildIntentService(MissedCallNotificationHandlerIntentService.class,
                shadowOf(app).getNextStartedService()).create().handleIntent();
        idle();
    }

    /** Runs the intent the receivers started on the one service of the test. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) {
            // Building from the intent runs onCreate only. onStartCommand below still has to be
            // called to deliver the intent, including on the first call.
            service = Robolectric.buildService(NotificationService.class, intent).create().get();
        }
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    private void fire(String receiver) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Every scheduled alarm aimed at the receiver is fired, so a duplicate alarm would be
            // fired twice.
            if (receiver.equals(target(alarm))) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        // Idling lets the broadcasts from the fired alarms reach their receivers.
        idle();
    }

    /** The receivers the armed alarms reach. */
    private List<String> armed() {
        // Gives an empty list when nothing is scheduled, which is how "armed nothing" is checked.
        return shadowOf(alarms).getScheduledAlarms().stream().map(this::target).toList();
    }

    private String target(ScheduledAlarm alarm) {
        // The target is the component class of the intent saved in the alarm's PendingIntent.
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
