/*
 * Places one widget of each kind and checks their text as rows reach the call log, SMS and Gmail
 * label providers and as the Gmail label setting changes. The service is created before the
 * inserts and the looper is idled after them, so updates driven by observers land before the
 * checks. The label count is checked last, after the account is stored, the settings screen is
 * bound to this service and the labels setting is written.
 */
package info.solmevel.missedcallpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import info.solmevel.missedcallpro.activitys.SettingsActivity;
import info.solmevel.missedcallpro.service.NotificationService;
import info.solmevel.missedcallpro.widget.EmailCountWidget;
import info.solmevel.missedcallpro.widget.LastCallWidget;
import info.solmevel.missedcallpro.widget.LastSmsWidget;
import info.solmevel.missedcallpro.widget.MissedCallCountWidget;
import info.solmevel.missedcallpro.widget.SmsCountWidget;

/**
 * Placed widgets follow the call log and SMS observers and the Gmail label setting.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private Context context;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		TestDevice.install();
		context = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(context));
	}

	@Test
	public void placedWidgetsFollowTheProvidersAndTheLabelSetting() {
		// createWidget runs each provider's first update, so the widgets show their empty state
		// before any row exists.
		int callCount = widgets.createWidget(MissedCallCountWidget.class, R.layout.widget);
		int lastCall = widgets.createWidget(LastCallWidget.class, R.layout.widget);
		int smsCount = widgets.createWidget(SmsCountWidget.class, R.layout.widget);
		int lastSms = widgets.createWidget(LastSmsWidget.class, R.layout.widget);
		int emailCount = widgets.createWidget(EmailCountWidget.class, R.layout.widget);
		assertEquals(context.getString(R.string.no_missed_calls), text(lastCall, android.R.id.text1));
		assertEquals("0", text(emailCount, android.R.id.text1));

		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		ContentResolver resolver = context.getContentResolver();
		ContentValues contact = new ContentValues();
		contact.put(Phone.NUMBER, "+3611");
		contact.put(Phone.DISPLAY_NAME, "Anna");
		contact.put(Phone.CONTACT_ID, 7);
		// The contact gives +3611 the name Anna, which the last-call widget is expected to show
		// instead of the number.
		resolver.insert(Phone.CONTENT_URI, contact);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "+3611");
		call.put(CallLog.Calls.DATE, 1000L);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		call.put(CallLog.Calls.NEW, 1);
		resolver.insert(CallLog.Calls.CONTENT_URI, call);
		ContentValues sms = new ContentValues();
		sms.put("address", "+3622");
		sms.put("date", 2000L);
		sms.put("body", "See you at six");
		sms.put("read", 0);
		sms.put("type", 1);
		// read 0 and type 1 make this an unread inbox SMS. Its sender has no contact, so the raw
		// address is shown.
		resolver.insert(Uri.parse("content://sms"), sms);
		// Idling delivers the provider change notifications that drive the widget updates.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1", text(callCount, android.R.id.text1));
		assertEquals("Anna", text(lastCall, android.R.id.text1));
		assertEquals("1", text(smsCount, android.R.id.text1));
		assertEquals("+3622", text(lastSms, android.R.id.text1));
		assertEquals("See you at six", text(lastSms, android.R.id.text2));

		String account = "someone@example.org";
		// Each row is a canonical name, a display name and an unread count; Spam's 9 must never be
		// counted.
		for (String[] label : new String[][] { { "^i", "Inbox", "4" }, { "^t", "Work", "2" }, { "^s", "Spam", "9" } }) {
			ContentValues row = new ContentValues();
			row.put("canonicalName", label[0]);
			row.put("name", label[1]);
			row.put("numUnreadConversations", Integer.parseInt(label[2]));
			resolver.insert(Uri.parse("content://com.google.android.gm/" + account + "/labels"), row);
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.selected_account_key), account).commit();
		// Binding returns this service, so the setting change below reaches the same instance the
		// observers run in.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, NotificationService.class), service.onBind(null));
		Robolectric.buildActivity(SettingsActivity.class).setup();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.gmail_labels_key), "^i,Work").commit();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("6", text(emailCount, android.R.id.text1));
	}

	/**
	 * Reads a TextView from the widget's rendered view.
	 */
	private String text(int widgetId, int viewId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}
}
