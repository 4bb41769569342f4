package info.solmevel.android.missedcallcore.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import info.solmevel.android.missedcallcore.R;

/**
 * Dialog that appear when a condition is performed by the user. Usually this
 * condition is in the launching time of the target activity.
 * 
 */
public final class AppRateDialogBuilder {

	/**
	 * Both limits must be reached: at least 2 counted launches and 3 days since the stored first
	 * launch.
	 */
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCH_UNTIL_PROMPT = 2;

	/**
	 * Filled by maybeShow before showRateDialog reads them for the message, title and store link.
	 */
	private static String APP_TITLE = "";
	private static String APP_PACKAGE_NAME = "";

	private AppRateDialogBuilder() {
		// cant be instance
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String message = String.format(mContext.getResources().getString(R.string.app_rate_text), APP_TITLE);

		builder.setMessage(message)
				.setTitle(String.format(mContext.getResources().getString(R.string.app_rate_title), APP_TITLE))
				.setIcon(mContext.getApplicationInfo().icon).setCancelable(false)
				.setPositiveButton(mContext.getResources().getString(R.string.app_rate_button1), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int item) {
						// Stops all later prompts before the store page is opened.
						editor.putBoolean("dontshowagain", true);
						editor.commit();
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(mContext.getResources().getString(
								R.string.app_rate_url_key), APP_PACKAGE_NAME))));
						d.dismiss();
					}
				})
				.setNeutralButton(mContext.getResources().getString(R.string.app_rate_button2), new DialogInterface.OnClickListener() {
					// Leaves the counters reset by maybeShow, so the wait starts over.
					public void onClick(DialogInterface d, int item) {
						d.dismiss();
					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.app_rate_button3), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int item) {
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
						d.dismiss();
					}
				});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * This method can be called in the 'onResume' method of the activity. This
	 * will show a rate dialog if the user has used the app for at least
	 * DAYS_UNTIL_PROMPT days and launched it at least LAUNCH_UNTIL_PROMPT times
	 */
	public static void maybeShow(final Context mContext) {
		final SharedPreferences prefs = mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE);

		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}// if user asked not to be prompted again

		APP_TITLE = mContext.getResources().getString(R.string.app_name);
		APP_PACKAGE_NAME = mContext.getPackageName();

		SharedPreferences.Editor editor = prefs.edit();
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		long date_firstLaunch = prefs.getLong("date_first_launch", 0);
		// Zero means no first launch is stored yet. This also holds after the reset below, so the
		// next launch starts a new period.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_first_launch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if ((launch_count >= LAUNCH_UNTIL_PROMPT) && (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))) {
			// Resets the counters before showing the dialog. The buttons write through this same
			// editor and commit again themselves.
			editor.putLong("date_first_launch", 0);
			editor.putLong("launch_count", 0);
			showRateDialog(mContext, editor);
		}
		// One commit saves the count, the date and any reset together.
		editor.commit();
	}
}
