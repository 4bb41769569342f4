/*
 * Runs the reminder screen against rows inserted into the device providers and checks its pages,
 * the intents its buttons start, its reload on a new intent and its close button. The second test
 * checks sampled bitmap decoding on a generated PNG. Each test inserts its own rows after setUp
 * has registered the providers, so what one test inserts does not reach the next.
 */
package info.solmevel.missedcallpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import info.solmevel.android.missedcallcore.database.dao.IgnoreListDAO;
import info.solmevel.android.missedcallcore.utils.bitmap.BitmapUtil;
import info.solmevel.missedcallpro.activitys.ReminderScreenFragmentActivity;
import info.solmevel.missedcallpro.adapters.ReminderScreenPagerAdapter;
import info.solmevel.missedcallpro.service.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class ReminderScreenTest {

	private Application app;

	@Before
	public void setUp() {
		TestDevice.install();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void showsUnreadCallsAndSmsAndActsOnThem() throws Exception {
		// This contact row maps 5550101 to Anna, so the call from that number gets the upper-cased
		// name "ANNA" as its page title.
		TestDevice.insert(app, Phone.CONTENT_URI, "data1", "5550101", "display_name", "Anna", "contact_id", 7);
		// Type 3 is the call log's missed-call type and new 1 marks the call unread; only such
		// calls are expected to get a page.
		TestDevice.insert(app, CallLog.Calls.CONTENT_URI, "number", "5550101", "date", 2000000, "type", 3, "new", 1);
		// "-2" is expected to come out as "Private number", on a page whose buttons are both
		// disabled.
		TestDevice.insert(app, CallLog.Calls.CONTENT_URI, "number", "-2", "date", 1000000, "type", 3, "new", 1);
		TestDevice.insert(app, CallLog.Calls.CONTENT_URI, "number", "5550111", "date", 3000000, "type", 3, "new", 1);
		// read 0 and type 1 make this an unread inbox SMS, and its body "Hello" is checked on its
		// page.
		TestDevice.insert(app, Uri.parse("content://sms"), "address", "5550199", "date", 500000, "body", "Hello", "read", 0, "type", 1);
		ContentValues ignored = new ContentValues();
		ignored.put("data1", "5550111");
		// "ignorecallcontacts" is the ignore-list table for calls, and the row is keyed by its
		// data1 column like the contact rows.
		new IgnoreListDAO(app).insertContactToIgnoreList("ignorecallcontacts", ignored);
		Robolectric.buildService(NotificationService.class).create();

		ActivityController<ReminderScreenFragmentActivity> controller = Robolectric
				.buildActivity(ReminderScreenFragmentActivity.class).setup();
		ReminderScreenFragmentActivity activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		ReminderScreenPagerAdapter adapter = (ReminderScreenPagerAdapter) pager.getAdapter();
		// Three pages: Anna's call, the private call and the SMS. The ignored call from 5550111 is
		// dropped even though it is the newest.
		assertEquals(3, adapter.getCount());
		String[] titles = { "ANNA", "PRIVATE NUMBER", "5550199" };
		String[] numbers = { "5550101", "Private number", "5550199" };
		long[] dates = { 2000000, 1000000, 500000 };
		View[] pages = new View[3];
		for (int i = 0; i < 3; i++) {
			// The page is shown and the main looper idled first, so the fragment has created its
			// view before it is read.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			pages[i] = ((android.support.v4.app.Fragment) adapter.instantiateItem(pager, i)).getView();
			assertEquals(titles[i], adapter.getPageTitle(i));
			assertEquals(numbers[i], text(pages[i], R.id.text3));
			// The expected text is built with the activity's own date and time formats, so the
			// check holds in any locale.
			assertEquals(DateFormat.getMediumDateFormat(activity).format(dates[i]) + " "
					+ DateFormat.getTimeFormat(activity).format(dates[i]), text(pages[i], android.R.id.text2));
			// Only page 1, the private number, has its call and message buttons disabled.
			assertEquals(i != 1, pages[i].findViewById(android.R.id.button2).isEnabled());
			assertEquals(i != 1, pages[i].findViewById(android.R.id.button1).isEnabled());
		}
		assertEquals("Hello", text(pages[2], R.id.text4));

		pages[2].findViewById(android.R.id.button1).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals(Uri.parse("smsto:5550199"), sms.getData());

		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		// On a contact's page button2 places the call directly with ACTION_CALL, not a dialer
		// view.
		pages[0].findViewById(android.R.id.button2).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5550101"), call.getData());

		// Opened again, the screen reloads its pages
		TestDevice.insert(app, Uri.parse("content://sms"), "address", "5550198", "date", 4000000, "body", "Hi", "read", 0, "type", 1);
		// The new SMS at 4000000 is the newest item, yet it lands at index 2, after the two calls.
		// So calls come first and the SMS pages follow newest first, and having no contact, its
		// title is the bare number.
		controller.newIntent(new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, adapter.getCount());
		assertEquals("5550198", adapter.getPageTitle(2));

		// Closing finishes the activity and is expected to show the same toast as stopping all
		// reminders.
		activity.findViewById(android.R.id.closeButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(app.getString(R.string.stop_notification_label), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the text of a TextView on the page; a missing id or another view type fails the test.
	 */
	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void decodesWithTheLargestSampleKeepingBothSides() {
		// A blank 400x300 ARGB PNG gives known source sides for the sample arithmetic below.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

		// For a 90x70 request, a sample of 4 gives 100x75, which still covers both sides. A sample
		// of 8 would give 50x37, so 4 is the largest that fits.
		Bitmap quarter = BitmapUtil.decodeSampledBitmapFromInputStream(new ByteArrayInputStream(png.toByteArray()), 90, 70);
		assertEquals(100, quarter.getWidth());
		assertEquals(75, quarter.getHeight());
		// For a 90x80 request, a sample of 4 would give a height of 75, below 80, so the sample
		// drops to 2 and the width is 200.
		Bitmap half = BitmapUtil.decodeSampledBitmapFromInputStream(new ByteArrayInputStream(png.toByteArray()), 90, 80);
		assertEquals(200, half.getWidth());
		// A null stream yields null instead of an exception.
		assertNull(BitmapUtil.decodeSampledBitmapFromInputStream(null, 90, 80));
	}
}
