package info.solmevel.missedcallpro.service;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import info.solmevel.android.missedcallcore.components.TimePreference;
import info.solmevel.android.missedcallcore.database.dao.AccountDAO;
import info.solmevel.android.missedcallcore.database.dao.CallDAO;
import info.solmevel.android.missedcallcore.database.dao.EmailDAO;
import info.solmevel.android.missedcallcore.database.dao.IgnoreListDAO;
import info.solmevel.android.missedcallcore.database.dao.SmsDAO;
import info.solmevel.android.missedcallcore.log.Logger;
import info.solmevel.android.missedcallcore.utils.DeviceUtil;
import info.solmevel.missedcallpro.R;
import info.solmevel.missedcallpro.activitys.ReminderScreenFragmentActivity;
import info.solmevel.missedcallpro.observers.CallLogContentObserver;
import info.solmevel.missedcallpro.observers.EmailContentObserver;
import info.solmevel.missedcallpro.observers.SmsContentObserver;
import info.solmevel.missedcallpro.receivers.EmailNotificationReceiver;
import info.solmevel.missedcallpro.receivers.MissedCallNotificationReceiver;
import info.solmevel.missedcallpro.receivers.SmsNotificationReceiver;
import info.solmevel.missedcallpro.widget.EmailCountWidget;
import info.solmevel.missedcallpro.widget.LastCallWidget;
import info.solmevel.missedcallpro.widget.LastSmsWidget;
import info.solmevel.missedcallpro.widget.MissedCallCountWidget;
import info.solmevel.missedcallpro.widget.SmsCountWidget;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Bound and started service that watches the call log, SMS and Gmail providers. It arms one
 * repeating alarm per reminder kind and counts the notifications each alarm reports back.
 */
public class NotificationService extends Service {

	/**
	 * Broadcast action used both by sendStopAllReminderBroadcastMessage and by the receiver's
	 * IntentFilter, so the two must stay identical.
	 */
	public static final String STOP_ALL_REMINDER = "stopAllReminder";
	private static final String TOASTMESSAGE = "TOASTMESSAGE";

	private final IBinder binder = new LocalBinder();
	/**
	 * Bound to the main looper, so result receivers, observers and toasts all run on the same
	 * thread as onPostExecute. Counters and flags are therefore never touched concurrently.
	 */
	private final Handler handler = new ServiceHandler(this,
			Looper.getMainLooper());

	private AlarmManager alarmManager;
	private NotificationManager notificationManager;
	private SharedPreferences preferences;
	private TelephonyManager telephonyManager;
	private CallLogContentObserver callLogContentObserver;
	private SmsContentObserver smsContentObserver;
	private EmailContentObserver emailContentObserver;

	private AsyncTask<Void, Void, Boolean> missedCallStartTask;
	private AsyncTask<Void, Void, Boolean> smsStartTask;
	private AsyncTask<Void, Void, Boolean> emailStartTask;

	private IgnoreListDAO ignoreListDAO;
	private CallDAO callDAO;
	private SmsDAO smsDAO;
	private EmailDAO emailDAO;
	private AccountDAO accountDAO;

	// This flags turn to true after run missed call reminder start logic and
	// false if the stop missed call reminder logic run.
	private boolean isRunMissedCallReminder;
	private boolean isRunSmsReminder;
	private boolean isRunEmailReminder;

	/**
	 * Notifications shown since the alarm was last armed. They are compared with the max-count
	 * preferences and reset to 0 by every stop.
	 */
	private int missedCallReminderCounter = 0;
	private int smsReminderCounter = 0;
	private int emailReminderCounter = 0;

	/**
	 * Milliseconds. These are overwritten from the repeat-interval preference each time a reminder
	 * is armed.
	 */
	private int missedCallRepeatInterval = 1 * 60 * 1000; // Default 1 minute
	private int smsRepeatInterval = 1 * 60 * 1000; // Default 1 minute
	private int emailRepeatInterval = 1 * 60 * 1000; // Default 1 minute

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("Start command");

		// The base Service result lets the system restart the service with a null intent, hence
		// the null check below.
		int retVal = super.onStartCommand(intent, flags, startId);

		if (intent != null) {
			// A missing "type" extra falls through to the default case and does nothing.
			int type = 0;

			if (intent.hasExtra("type")) {
				type = intent.getIntExtra("type", 0);
			}

			switch (type) {
			case 1:
				String phoneState = null;

				if (intent.hasExtra("state")) {
					phoneState = intent.getStringExtra("state");
				}
				if (phoneState != null
						&& TelephonyManager.EXTRA_STATE_RINGING
								.equals(phoneState)) {
					Logger.debug("CallReceiver ringing");
				} else if (phoneState != null
						&& TelephonyManager.EXTRA_STATE_OFFHOOK
								.equals(phoneState)) {
					Logger.debug("CallReceiver offhook");
				} else if (phoneState != null
						&& TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
					Logger.debug("CallReceiver idle");

					/*
					 * - Case: - Type is phone state - State is idle (meaning
					 * that's user is not in call with someone anymore) - Set
					 * new missed call notification repeatable alarm
					 */
					if (telephonyManager != null
							&& telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
						// The idle extra reflects the state at broadcast time. Re-reading the live
						// call state skips the start if a new call has already begun.
						startMissedCallReminder();
					}
				}
				break;
			case 2:
				/* Handle new sms Reminder */
				Logger.debug("New sms");
				startSmsReminder();
				break;
			case 3:
				/* Handle new email Reminder */
				Logger.debug("New email");
				startEmailReminder();
				break;
			default:
				break;
			}
		}

		return retVal;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {
		public NotificationService getService() {
			return NotificationService.this;
		}
	}

	/**
	 * Registers the content observers and the stop receiver. The email observer is registered only
	 * once an account is known and the Gmail app check passes.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();

		this.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

		this.ignoreListDAO = new IgnoreListDAO(this);
		this.callDAO = new CallDAO(this);
		this.smsDAO = new SmsDAO(this);

		this.callLogContentObserver = new CallLogContentObserver(this, handler);
		this.smsContentObserver = new SmsContentObserver(this, handler);
		this.emailContentObserver = new EmailContentObserver(this, handler);

		getContentResolver().registerContentObserver(this.callDAO.getURI(),
				true, this.callLogContentObserver);
		getContentResolver().registerContentObserver(
				this.smsDAO.getConversationURI(), true, this.smsContentObserver);

		// The same SMS observer is registered on both the conversation and message URIs, including
		// descendants.
		getContentResolver().registerContentObserver(this.smsDAO.getURI(),
				true, this.smsContentObserver);

		this.accountDAO = new AccountDAO(this);
		String selectedAccount = preferences.getString(
				getResources().getString(R.string.selected_account_key), null);

		// With no stored account, the first Google account is picked asynchronously and persisted.
		// Until that callback runs, emailDAO stays null. If the lookup fails or returns no
		// accounts, nothing is stored and no email observer is registered.
		if (selectedAccount == null) {
			this.accountDAO
					.getGoogleAccounts(new AccountManagerCallback<Account[]>() {

						@Override
						public void run(AccountManagerFuture<Account[]> future) {
							try {
								Account[] accounts = future.getResult();

								if (accounts != null && accounts.length > 0) {
									String selectedAccount = accounts[0].name;

									NotificationService.this.preferences
											.edit()
											.putString(
													getResources()
															.getString(
																	R.string.selected_account_key),
													selectedAccount).commit();

									NotificationService.this.emailDAO = new EmailDAO(
											NotificationService.this,
											selectedAccount);

									if (DeviceUtil
											.validateInstalledGmailApp(NotificationService.this)) {
										getContentResolver()
												.registerContentObserver(
														NotificationService.this.emailDAO
																.getURI(),
														true,
														NotificationService.this.emailContentObserver);
									}
								}

							} catch (OperationCanceledException | IOException
									| AuthenticatorException e) {
							}
						}
					});
		} else {
			this.emailDAO = new EmailDAO(this, selectedAccount);

			if (DeviceUtil.validateInstalledGmailApp(this)) {
				getContentResolver().registerContentObserver(
						this.emailDAO.getURI(), true,
						this.emailContentObserver);
			}
		}

		// Registered dynamically, so it only receives the implicit STOP_ALL_REMINDER broadcast
		// while the service is alive.
		registerReceiver(this.stopAllReminderReceiver, new IntentFilter(
				STOP_ALL_REMINDER));
	}

	@Override
	public void onDestroy() {
		// Runs first so no alarm stays armed once the service is gone.
		stopAllReminder();

		getContentResolver().unregisterContentObserver(
				this.callLogContentObserver);
		getContentResolver().unregisterContentObserver(
				this.smsContentObserver);
		getContentResolver().unregisterContentObserver(
				this.smsContentObserver);
		getContentResolver().unregisterContentObserver(
				this.emailContentObserver);

		unregisterReceiver(this.stopAllReminderReceiver);

		super.onDestroy();
	}

	/**
	 * Create a static method to send broadcast to this service and call stop
	 * all reminder
	 */
	public static void sendStopAllReminderBroadcastMessage(Context context) {
		// Implicit broadcast, so the dynamically registered receiver gets it
		Intent intent = new Intent(STOP_ALL_REMINDER);
		context.sendBroadcast(intent);
	}

	private final BroadcastReceiver stopAllReminderReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (STOP_ALL_REMINDER.equals(intent.getAction())) {
				stopAllReminder();
			}
		}
	};

	/**
	 * Cancels all three alarms and any pending checks, clears every notification of this app, then
	 * shows a toast through the handler.
	 */
	public void stopAllReminder() {
		Logger.debug("Stop all reminder");

		stopSmsReminder();
		stopMissedCallReminder();
		stopEmailReminder();

		if (this.notificationManager != null) {
			this.notificationManager.cancelAll();
		}

		showToastMessage(getResources().getString(R.string.stop_notification_label));
	}

	private void stopEmailReminder() {
		if (this.notificationManager != null) {
			// The Gmail notification's id is -2, minus its request code.
			this.notificationManager.cancel(-2);
		}

		if (this.emailStartTask != null
				&& !Status.FINISHED.equals(this.emailStartTask.getStatus())) {
			this.emailStartTask.cancel(true);

			Logger.debug("Email task cancelled");
		}

		Intent broadcastIntent = new Intent(this, EmailNotificationReceiver.class);
		// Request code 2 and the EmailNotificationReceiver component must match the PendingIntent
		// built in startEmailReminder. AlarmManager matches on these, not on extras, so the cancel
		// hits the armed alarm.
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 2, broadcastIntent, 0);

		this.alarmManager.cancel(sender);

		this.emailReminderCounter = 0;
		this.isRunEmailReminder = false;

		Logger.debug("Stop email reminder");
	}

	private void stopSmsReminder() {
		if (this.notificationManager != null) {
			// The SMS notification's id is -1, minus its request code.
			this.notificationManager.cancel(-1);
		}

		if (this.smsStartTask != null
				&& !Status.FINISHED.equals(this.smsStartTask.getStatus())) {
			this.smsStartTask.cancel(true);

			Logger.debug("Sms task cancelled");
		}

		Intent broadcastIntent = new Intent(this, SmsNotificationReceiver.class);
		// Request code 1 pairs with the one used in startSmsReminder.
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 1, broadcastIntent, 0);

		this.alarmManager.cancel(sender);

		this.smsReminderCounter = 0;
		this.isRunSmsReminder = false;

		Logger.debug("Stop sms reminder");
	}

	private void stopMissedCallReminder() {
		if (this.notificationManager != null) {
			this.notificationManager.cancelAll();
		}

		if (this.missedCallStartTask != null
				&& !Status.FINISHED
						.equals(this.missedCallStartTask.getStatus())) {
			this.missedCallStartTask.cancel(true);

			Logger.debug("Missed call task cancelled");
		}

		Intent broadcastIntent = new Intent(this,
				MissedCallNotificationReceiver.class);
		// Request code 0 pairs with the one used in startMissedCallReminder.
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 0, broadcastIntent, 0);

		this.alarmManager.cancel(sender);

		this.missedCallReminderCounter = 0;
		this.isRunMissedCallReminder = false;

		Logger.debug("Stop missed call reminder");
	}

	/**
	 * Returns now, or the end of the silent hours if now falls inside them. Only the first trigger
	 * is delayed; the repeating alarm then fires every interval.
	 */
	private long calculateNotificationStartTime() {
		long triggerStartTime = System.currentTimeMillis();

		if (this.preferences.getBoolean(
				getResources().getString(R.string.silent_hours_enable_key),
				false)) {
			Calendar nowAlarmTime = Calendar.getInstance();
			Calendar startNotificationAlarmTime = Calendar.getInstance();
			Calendar stopNotificationAlarmTime = Calendar.getInstance();

			// Get start time
			String startTime = this.preferences.getString(
					getResources()
							.getString(R.string.silent_hours_start_key),
					"22:00");

			// Get stop time
			String stopTime = this.preferences.getString(
					getResources().getString(
							R.string.silent_hours_stop_key), "06:00");

			int startHour = TimePreference.getHour(startTime);
			int startMin = TimePreference.getMinute(startTime);

			int stopHour = TimePreference.getHour(stopTime);
			int stopMin = TimePreference.getMinute(stopTime);

			startNotificationAlarmTime.set(Calendar.HOUR_OF_DAY, startHour);
			startNotificationAlarmTime.set(Calendar.MINUTE, startMin);

			stopNotificationAlarmTime.set(Calendar.HOUR_OF_DAY, stopHour);
			stopNotificationAlarmTime.set(Calendar.MINUTE, stopMin);

			// A start later than the stop means the window crosses midnight. With 22:00–06:00 at
			// 03:00, start moves to yesterday 22:00 and the result is today 06:00. At 23:00, stop
			// moves to tomorrow 06:00, which becomes the result. At 12:00, stop also moves to
			// tomorrow, but now is before 22:00, so the result is now.
			if (startNotificationAlarmTime.after(stopNotificationAlarmTime)) {
				if (nowAlarmTime.before(stopNotificationAlarmTime)) {
					startNotificationAlarmTime.add(Calendar.DATE, -1); // add
																		// last
																		// day
				} else {
					stopNotificationAlarmTime.add(Calendar.DATE, 1); // add next
																		// day
				}
			}

			// Strict comparisons: a time exactly on either boundary counts as outside the window.
			if (nowAlarmTime.after(startNotificationAlarmTime)
					&& nowAlarmTime.before(stopNotificationAlarmTime)) {
				triggerStartTime = stopNotificationAlarmTime.getTimeInMillis();

				Logger.debug("Next notification start: "
						+ stopNotificationAlarmTime.getTime().toString());
			} else {
				triggerStartTime = nowAlarmTime.getTimeInMillis();
			}
		}

		return triggerStartTime;

	}

	/**
	 * The limit is stored as a string, and "-1" means unlimited. With a limit of 3, the third
	 * successful notification makes this true. A non-numeric value throws NumberFormatException.
	 */
	private boolean isStopMissedCallReminders() {
		return (Integer.parseInt(preferences.getString(
				getResources()
						.getString(
								R.string.max_missedcall_notification_count_key),
				"-1")) != -1)
				&& (Integer
						.parseInt(preferences
								.getString(
										getResources()
												.getString(
														R.string.max_missedcall_notification_count_key),
										"-1")) <= this.missedCallReminderCounter);
	}

	private boolean isStopSmsReminders() {
		return (Integer.parseInt(preferences.getString(getResources()
				.getString(R.string.max_sms_notification_count_key), "-1")) != -1)
				&& (Integer
						.parseInt(preferences
								.getString(
										getResources()
												.getString(
														R.string.max_sms_notification_count_key),
										"-1")) <= this.smsReminderCounter);
	}

	private boolean isStopEmailReminders() {
		return (Integer
				.parseInt(preferences.getString(getResources().getString(
						R.string.email_notification_count_key), "-1")) != -1)
				&& (Integer
						.parseInt(preferences
								.getString(
										getResources()
												.getString(
														R.string.email_notification_count_key),
										"-1")) <= this.emailReminderCounter);
	}

	public int getMissedCallReminderCounter() {
		return missedCallReminderCounter;
	}

	public int getSmsReminderCounter() {
		return smsReminderCounter;
	}

	public int getEmailReminderCounter() {
		return emailReminderCounter;
	}

	/**
	 * Always stops first, so the counter resets and the old alarm is cancelled even if the new
	 * check finds nothing. Nothing is armed while no account, and so no emailDAO, is known.
	 */
	public void startEmailReminder() {
		stopEmailReminder();

		if (this.emailDAO != null && this.preferences.getBoolean(
				getResources().getString(R.string.email_enabled_key), true)) {
			if (this.emailStartTask != null
					&& !Status.FINISHED.equals(this.emailStartTask.getStatus())) {
				this.emailStartTask.cancel(true);

				Logger.debug("Email task cancelled");
			}

			this.emailStartTask = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					boolean retVal = false;
					// Counts are summed over all selected labels.
					int countEmail = emailDAO.getUnreadedEmailByLabels(
							preferences.getString(getResources().getString(
									R.string.gmail_labels_key), ""),
							getResources().getString(
									R.string.gmail_labels_separator_key));

					if (countEmail > 0) {
						retVal = true;
					}

					return retVal;
				}

				@Override
				protected void onPostExecute(final Boolean result) {
					if (result) {
						// Cancels the alarm and resets the counter again before arming the new
						// alarm.
						stopEmailReminder();

						Logger.debug("Email reminder start");

						isRunEmailReminder = true;

						emailRepeatInterval = Integer.parseInt(preferences
								.getString(
										getResources().getString(
												R.string.email_repeat_interval_key),
										"60000"));

						Intent broadcastIntent = new Intent(NotificationService.this,
								EmailNotificationReceiver.class);
						// The ResultReceiver travels as a Parcelable extra, so the notification
						// receiver can report each result back into this service.
						broadcastIntent
								.putExtra(
										"emailIntentServiceResultReceiver",
										emailIntentServiceResultReceiver);

						// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the alarm
						// carries the current extras.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(
								getApplicationContext(), 2, broadcastIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						// The first fire is one interval after the computed start. For example,
						// from 12:00 with 300000 ms it fires at 12:05. Inexact repeating lets the
						// system shift the exact moments.
						alarmManager
								.setInexactRepeating(
										AlarmManager.RTC_WAKEUP,
										(calculateNotificationStartTime() + emailRepeatInterval),
										emailRepeatInterval, pendingIntent);
					}
				}

			};

			this.emailStartTask.execute();
		}

		// Widgets are refreshed whether or not reminders are enabled.
		EmailCountWidget.notifyEmailCountWidget(this);
	}

	public void startSmsReminder() {
		stopSmsReminder();

		if (this.preferences.getBoolean(
				getResources().getString(R.string.smsalert_enabled_key), true)) {
			if (smsStartTask != null
					&& !Status.FINISHED.equals(smsStartTask.getStatus())) {
				smsStartTask.cancel(true);

				Logger.debug("SMS task cancelled");
			}

			smsStartTask = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					Cursor cursor;
					boolean retVal = false;

					cursor = smsDAO.getUnreadedSms();

					// Stops at the first unread item whose sender is not on the ignore list. A
					// null cursor yields false.
					while (cursor != null && cursor.moveToNext()) {
						String address = cursor.getString(cursor
								.getColumnIndex("address"));

						if (!ignoreListDAO.isSmsIgnore(address)) {
							retVal = true;
							break;
						}
					}

					if (cursor != null) {
						cursor.close();
					}

					return retVal;
				}

				@Override
				protected void onPostExecute(final Boolean result) {
					if (result) {
						stopSmsReminder();

						Logger.debug("SMS reminder start");

						isRunSmsReminder = true;

						smsRepeatInterval = Integer
								.parseInt(preferences
										.getString(
												getResources()
														.getString(
																R.string.smsalert_repeat_interval_key),
												"60000"));

						Intent broadcastIntent = new Intent(NotificationService.this,
								SmsNotificationReceiver.class);
						broadcastIntent.putExtra("smsIntentServiceResultReceiver",
								smsIntentServiceResultReceiver);

						PendingIntent pendingIntent = PendingIntent.getBroadcast(
								getApplicationContext(), 1, broadcastIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						alarmManager.setInexactRepeating(
								AlarmManager.RTC_WAKEUP,
								(calculateNotificationStartTime() + smsRepeatInterval),
								smsRepeatInterval, pendingIntent);

						// Show reminder dialog
						showDialog();
					}
				}

			};

			smsStartTask.execute();
		}

		LastSmsWidget.notifyLastSmsWidget(this);
		SmsCountWidget.notifySmsCountWidget(this);
	}

	/**
	 * Unlike the SMS and email paths, the existing alarm and counter are kept until the background
	 * check finds an unignored missed call.
	 */
	public void startMissedCallReminder() {
		if (this.preferences.getBoolean(
				getResources().getString(R.string.missedcallalert_enabled_key),
				true)) {
			if (missedCallStartTask != null
					&& !Status.FINISHED
							.equals(missedCallStartTask.getStatus())) {
				missedCallStartTask.cancel(true);

				Logger.debug("Missed call task cancelled");
			}

			missedCallStartTask = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					Cursor cursor;
					boolean retVal = false;

					cursor = callDAO.getUnreadedMissedCalls();

					while (cursor != null && cursor.moveToNext()) {
						String number = cursor.getString(cursor
								.getColumnIndex("number"));

						if (!ignoreListDAO.isCallIgnore(number)) {
							retVal = true;
							break;
						}
					}

					if (cursor != null) {
						cursor.close();
					}

					return retVal;
				}

				@Override
				protected void onPostExecute(final Boolean result) {
					if (result) {
						stopMissedCallReminder();

						Logger.debug("Missed call reminder start");

						isRunMissedCallReminder = true;

						missedCallRepeatInterval = Integer
								.parseInt(preferences
										.getString(
												getResources()
														.getString(
																R.string.missedcallalert_repeat_interval_key),
												"60000"));

						Intent broadcastIntent = new Intent(NotificationService.this,
								MissedCallNotificationReceiver.class);
						broadcastIntent
								.putExtra(
										MissedCallNotificationHandlerIntentService.MISSED_CALL_RESULT_RECEIVER,
										missedCallIntentServiceResultReceiver);

						PendingIntent pendingIntent = PendingIntent.getBroadcast(
								getApplicationContext(), 0, broadcastIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						alarmManager
								.setInexactRepeating(
										AlarmManager.RTC_WAKEUP,
										(calculateNotificationStartTime() + missedCallRepeatInterval),
										missedCallRepeatInterval, pendingIntent);

						// Show reminder dialog
						showDialog();
					}
				}

			};

			missedCallStartTask.execute();
		}

		LastCallWidget.notifyLastCallWidget(this);
		MissedCallCountWidget.notifyMissedCallCountWidget(this);
	}

	/**
	 * Result code 0 means a notification was shown: it is counted and the limit is checked. Any
	 * other code resets the counter and running flag but leaves the alarm armed.
	 */
	private final ResultReceiver missedCallIntentServiceResultReceiver = new ResultReceiver(
			handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			switch (resultCode) {
			case 0:
				missedCallReminderCounter += 1;

				if (isStopMissedCallReminders()) {
					stopMissedCallReminder();
				}
				break;
			default:
				missedCallReminderCounter = 0;
				isRunMissedCallReminder = false;

				break;
			}

			Logger.debug("Missed call notification count: "
					+ missedCallReminderCounter);
		}

	};

	private final ResultReceiver smsIntentServiceResultReceiver = new ResultReceiver(
			handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			switch (resultCode) {
			case 0:
				smsReminderCounter += 1;

				if (isStopSmsReminders()) {
					stopSmsReminder();
				}
				break;
			default:
				smsReminderCounter = 0;
				isRunSmsReminder = false;

				break;
			}

			Logger.debug("Sms notification count: " + smsReminderCounter);
		}

	};

	private final ResultReceiver emailIntentServiceResultReceiver = new ResultReceiver(
			handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			switch (resultCode) {
			case 0:
				emailReminderCounter += 1;

				if (isStopEmailReminders()) {
					stopEmailReminder();
				}
				break;
			default:
				emailReminderCounter = 0;
				isRunEmailReminder = false;

				break;
			}

			Logger.debug("Email notification count: " + emailReminderCounter);
		}

	};

	public boolean isRunEmailReminder() {
		return isRunEmailReminder;
	}

	public boolean isRunSmsReminder() {
		return isRunSmsReminder;
	}

	public boolean isRunMissedCallReminder() {
		return isRunMissedCallReminder;
	}

	/**
	 * The reminder screen opens only if the dialog preference is on and no call is in progress.
	 */
	private void showDialog() {
		if (this.preferences.getBoolean(
				getResources().getString(R.string.notification_dialog_key),
				true) && this.telephonyManager != null
				&& this.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			Intent dialogIntent = new Intent(this,
					ReminderScreenFragmentActivity.class);

			// NEW_TASK is required to start an activity from a service context. SINGLE_TOP with
			// CLEAR_TOP reuses an open reminder screen instead of stacking another.
			dialogIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(dialogIntent);
		}
	}

	/**
	 * Posted through the handler so the Toast is created on the main looper whatever thread calls
	 * this.
	 */
	private void showToastMessage(String msg) {
		Message message = new Message();
		Bundle data = new Bundle();

		data.putString(TOASTMESSAGE, msg);

		message.setData(data);

		this.handler.sendMessage(message);
	}

	/**
	 * Static with a weak reference, so queued messages do not keep the service alive. Messages
	 * arriving after it is collected are dropped.
	 */
	static class ServiceHandler extends Handler {

		private final WeakReference<Context> contextReference;

		public ServiceHandler(final Context context, final Looper looper) {
			super(looper);

			this.contextReference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg != null && this.contextReference.get() != null
					&& msg.getData() != null) {

				if (msg.getData().containsKey(TOASTMESSAGE)) {
					Toast.makeText(this.contextReference.get()
							.getApplicationContext(),
							msg.getData().getString(TOASTMESSAGE),
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}
}
