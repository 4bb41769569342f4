package info.solmevel.missedcallpro;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.robolectric.Robolectric;

import standin.DeviceProvider;

/**
 * The host's part: registers the stand-in provider for the device's own providers.
 */
public final class TestDevice {

	/** Authorities of the contacts, call log, SMS and Gmail label providers. */
	public static final String[] AUTHORITIES = { "com.android.contacts", "call_log", "sms", "mms-sms",
			"com.google.android.gm" };

	private TestDevice() {
	}

	public static void install() {
		for (String authority : AUTHORITIES) {
			Robolectric.setupContentProvider(DeviceProvider.class, authority);
		}
	}

	/** A row of the device's providers; numbers go in as numbers, the rest as text. */
	public static void insert(Context context, Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Number) {
				values.put((String) pairs[i], ((Number) pairs[i + 1]).longValue());
			} else {
				values.put((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		context.getContentResolver().insert(uri, values);
	}
}
