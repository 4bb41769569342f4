/*
 * Starts a phone call or opens the SMS composer for a number. It silently ignores a null context,
 * a null or empty number, and a number starting with a minus followed by a digit. A missing
 * activity to handle the intent is logged, not thrown.
 */
package info.solmevel.android.missedcallcore.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import info.solmevel.android.missedcallcore.log.Logger;

public final class PhoneUtil {

	private PhoneUtil() {
		// Avoid instance this class
	}

	public static void call(Context context, String number) {
		// The regex must match the whole string, so "-1" or "-12ab" are rejected while "+49" or
		// "-x" pass.
		if (context == null || number == null || number.matches("^-[0-9].*") || TextUtils.isEmpty(number)) {
			return;
		}
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// ACTION_CALL places the call directly instead of only opening the dialer.
			callIntent.setData(Uri.parse("tel:" + number));
			context.startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			Logger.error("Call failed", e);
		}
	}

	public static void smsSend(Context context, String number) {
		if (context == null || number == null || number.matches("^-[0-9].*") || TextUtils.isEmpty(number)) {
			return;
		}
		try {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra("address", number);
			smsIntent.putExtra("sms_body", "");
			smsIntent.setData(Uri.parse("smsto:" + number));
			context.startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			Logger.error("SMS send failed", e);
		}
	}
}
