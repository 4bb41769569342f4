package info.solmevel.android.missedcallcore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Facts about the device: its display and the apps installed on it.
 */
public final class DeviceUtil {

	/**
	 * Package of the Gmail app, whose labels provider the email reminder reads.
	 */
	private static final String GMAIL_PACKAGE_NAME = "com.google.android.gm";

	private DeviceUtil() {
		// Avoid instance this class
	}

	/**
	 * The size of the default display in pixels.
	 */
	@SuppressWarnings("deprecation")
	public static Point getDisplaySize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * True when the Gmail app is installed.
	 */
	public static boolean validateInstalledGmailApp(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GMAIL_PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
