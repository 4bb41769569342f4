package info.solmevel.missedcallpro;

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
}
