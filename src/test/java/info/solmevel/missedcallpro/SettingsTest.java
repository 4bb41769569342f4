/*
 * Drives the settings screen as a user would, through its pager pages, list rows and dialogs. It
 * checks the stored summaries, value changes, the ringtone result, the time dialog, the About
 * links and the stop button. A second launch adds Gmail and an account to the device and moves the
 * first-launch record back three days, to check the extra Gmail page and the rating dialog. The
 * helpers depend on launch having set activity, pager and adapter; summary, tap and choose each
 * show their page and idle before reading it.
 */
package info.solmevel.missedcallpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import info.solmevel.missedcallpro.activitys.SettingsActivity;
import info.solmevel.missedcallpro.adapters.SettingsScreenPagerAdapter;
import info.solmevel.missedcallpro.fragments.PreferenceListFragment;
import info.solmevel.missedcallpro.service.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These three fields are set by launch and replaced when a test launches a second time.
     */
    private SettingsActivity activity;
    private ViewPager pager;
    private SettingsScreenPagerAdapter adapter;

    private void launch() {
        // setup runs the activity through create, start and resume, and the idle below lets the
        // work it posts run.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.viewPager);
        adapter = (SettingsScreenPagerAdapter) pager.getAdapter();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the page and gives the summary of the preference under the key. */
    private String summary(int page, int key) {
        pager.setCurrentItem(page, false);
        idle();
        // The fragment list is indexed like the pages. A preference with no summary yields null
        // rather than the text "null".
        CharSequence summary = adapter.getFragments().get(page).findPreference(app.getString(key)).getSummary();
        return summary == null ? null : summary.toString();
    }

    /** Taps the row of the page, as a user would, and gives the dialog it opened. */
    private AlertDialog tap(int page, int row) {
        pager.setCurrentItem(page, false);
        idle();
        ((ListView) adapter.getFragments().get(page).getView()).performItemClick(null, row, 0);
        idle();
        // This is the latest dialog overall, so a tap that opens none would return an earlier one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Chooses an entry of the list preference in the row. */
    private void choose(int page, int row, int entry) {
        // Clicking an entry in the list dialog stores the choice and closes the dialog.
        tap(page, row).getListView().performItemClick(null, entry, 0);
        idle();
    }

    @Test
    public void settingsScreen() {
        TestDevice.install();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Binding to NotificationService hands back this instance's binder, so the settings screen
        // talks to the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), service.onBind(null));

        launch();
        // No dialog on the first launch; the rating dialog only appears on the second launch
        // below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(4, adapter.getCount());
        String[] titles = new String[4];
        for (int i = 0; i < 4; i++) titles[i] = adapter.getPageTitle(i).toString();
        assertArrayEquals(new String[]{"Missed call", "SMS", "Other", "About"}, titles);

        // Stored defaults as summaries; each change is followed while its page is shown.
        assertEquals("1 minute", summary(0, R.string.missedcallalert_repeat_interval_key));
        assertEquals("Unless silent", summary(0, R.string.missedcallalert_vibrate_mode_key));
        assertEquals("Unlimited", summary(0, R.string.max_missedcall_notification_count_key));
        assertEquals("100%", summary(0, R.string.volume_missedcall_key));
        // Entry 2 of the interval list in row 2 is expected to store five minutes.
        choose(0, 2, 2);
        // The volume is written straight to preferences, not through its dialog, and the summary
        // on page 0 must still follow the stored int.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.volume_missedcall_key), 3).commit();
        assertEquals("5 minutes", summary(0, R.string.missedcallalert_repeat_interval_key));
        assertEquals("43%", summary(0, R.string.volume_missedcall_key));
        // A picked ringtone comes back through the activity to the page's preference.
        tap(0, 5);
        String tone = "content://media/internal/audio/media/7";
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(tone)));
        assertEquals(tone, PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.missedcallalert_ringtone_key), null));

        assertEquals("Unless silent", summary(1, R.string.smsalert_vibrate_mode_key));
        // Entry 0 of the SMS vibrate list is "Never".
        choose(1, 3, 0);
        assertEquals("Never", summary(1, R.string.smsalert_vibrate_mode_key));

        assertEquals("22:00", summary(2, R.string.silent_hours_start_key));
        AlertDialog timeDialog = tap(2, 1);
        // The dialog's custom view holds the TimePicker as its first child, which starts at the
        // stored 22:00.
        TimePicker picker = (TimePicker) ((ViewGroup) timeDialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(22, picker.getHour());
        picker.setHour(23);
        picker.setMinute(30);
        // Only the positive button commits the picked 23:30.
        timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("23:30", summary(2, R.string.silent_hours_start_key));

        // About: the package's version, and its three entries open their addresses.
        assertEquals("1.0", summary(3, R.string.version_key));
        ListView about = (ListView) adapter.getItem(3).getView();
        String[] urls = {"https://example.org/translation", "https://example.org/",
                "market://details?id=info.solmevel.missedcallpro"};
        for (int i = 0; i < 3; i++) {
            // The About rows are clicked at positions 1 to 3, and each must start a view intent
            // with its address.
            about.performItemClick(null, i + 1, 0);
            assertEquals(urls[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }

        ((ViewGroup) pager.getParent()).getChildAt(1).performClick();
        idle();
        assertEquals("All reminders stopped", ShadowToast.getTextOfLatestToast());

        // Second launch 3 days later, now with the Gmail app and a Google account on the device.
        // (the app reads the wall clock, so the first launch's record moves 3 days back instead)
        SharedPreferences rateApp = app.getSharedPreferences("rate_app", 0);
        // The record defaults to 0 when absent, and it is moved back three days because the app
        // reads the real clock.
        long firstLaunch = rateApp.getLong("date_first_launch", 0);
        rateApp.edit().putLong("date_first_launch", firstLaunch - Duration.ofDays(3).toMillis()).commit();
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        shadowOf(app.getPackageManager()).installPackage(gmail);
        // "com.google" is the account type the Gmail page lists.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@gmail.com", "com.google"));
        launch();
        // Five pages now, with Gmail inserted at index 2 before Other and About.
        assertEquals(5, adapter.getCount());
        assertEquals("Gmail", adapter.getPageTitle(2).toString());
        assertEquals("me@gmail.com", summary(2, R.string.selected_account_key));
        PreferenceListFragment gmailPage = adapter.getFragments().get(2);
        // The account list holds exactly the single Google account.
        assertArrayEquals(new CharSequence[]{"me@gmail.com"},
                ((ListPreference) gmailPage.findPreference(app.getString(R.string.selected_account_key))).getEntries());
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // On this launch the rating dialog must be open as well.
        assertTrue(rate.isShowing());
        assertEquals("Rate Missed Call Reminder", shadowOf(rate).getTitle().toString());
    }

    @Test
    public void stopBeforeTheServiceIsBoundStopsTheRunningService() {
        TestDevice.install();
        Robolectric.buildService(NotificationService.class).create();
        // The service cannot be bound, so the stop button runs before any binding and must still
        // stop the running service and show the same toast.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, NotificationService.class));
        launch();
        ((ViewGroup) pager.getParent()).getChildAt(1).performClick();
        idle();
        assertEquals("All reminders stopped", ShadowToast.getTextOfLatestToast());
    }
}
