/*
 * Presents the app's settings as a swipeable ViewPager of preference pages, each built by
 * PreferenceListFragment from a preference XML resource id; the email page exists only when the
 * Gmail app check passes. When a page's PreferenceScreen is attached, onPreferenceAttached fills
 * in summaries, wires click handlers and loads account choices for that page. After that,
 * onSharedPreferenceChanged keeps the summaries of the currently shown page in step with saved
 * values. The activity also starts and binds NotificationService so the stop button can reach it
 * directly. On API 23 and up it asks for runtime permissions when any listed one is not yet
 * granted. Registrations made in onCreate are undone in onDestroy.
 */
package info.solmevel.missedcallpro.activitys;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.hlidskialf.android.preference.SeekBarPreference;

import info.solmevel.android.missedcallcore.components.TimePreference;
import info.solmevel.android.missedcallcore.database.dao.AccountDAO;
import info.solmevel.android.missedcallcore.log.Logger;
import info.solmevel.android.missedcallcore.utils.AppRateDialogBuilder;
import info.solmevel.android.missedcallcore.utils.DeviceUtil;
import info.solmevel.missedcallpro.R;
import info.solmevel.missedcallpro.adapters.SettingsScreenPagerAdapter;
import info.solmevel.missedcallpro.fragments.PreferenceListFragment;
import info.solmevel.missedcallpro.service.NotificationService;
import info.solmevel.missedcallpro.widget.EmailCountWidget;

import java.io.IOException;

/**
 * Acts as the listener for every key change in the default SharedPreferences and as the callback
 * each preference page calls once its screen is inflated, so both summary paths live here and must
 * agree on defaults and formats.
 */
public class SettingsActivity extends FragmentActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, PreferenceListFragment.OnPreferenceAttachedListener {

	/**
	 * Holds the page fragments in insertion order; the ViewPager index is an index into this list,
	 * which getSelectedFragment relies on.
	 */
	private SettingsScreenPagerAdapter adapter;

	private ViewPager viewPager;
	private SharedPreferences sharedPreferences;
	private AudioManager audioManager;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; it stays null right
	 * after onCreate until the asynchronous bind completes, which is why onButton1Click falls back
	 * to a broadcast.
	 */
	private NotificationService notificationService;
	/**
	 * The same instance is passed to bindService and unbindService, which Android needs to match
	 * the binding; replacing it per call would make the unbind fail.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast assumes NotificationService returns its LocalBinder from onBind, which
			// holds for a same-process local service.
			notificationService = ((NotificationService.LocalBinder) service)
					.getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			notificationService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_fragment_activity);

		// Runtime permission prompts only exist from Marshmallow on; earlier versions grant
		// manifest permissions at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermission();
		}
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Keeps up to two pages on each side of the current one alive, so with five pages the
		// neighbouring preference screens stay attached and are not rebuilt on every swipe.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setHorizontalFadingEdgeEnabled(false);
		viewPager.setAlwaysDrawnWithCacheEnabled(false);

		// Pages are added in a fixed order (missed call, SMS, optional Gmail, other, about), so
		// the position of later pages shifts by one when the Gmail page is left out: "other" is
		// index 3 with Gmail and 2 without.
		adapter = new SettingsScreenPagerAdapter(getSupportFragmentManager());
		adapter.getFragments().add(
				PreferenceListFragment.newInstance(getResources().getString(
						R.string.missedcall), R.xml.preference_missedcall));
		adapter.getFragments().add(
				PreferenceListFragment.newInstance(getResources().getString(
						R.string.sms), R.xml.preference_sms));
		// Without the Gmail app the email preferences are never shown, so the preference_email
		// branch of onPreferenceAttached never runs.
		if (DeviceUtil.validateInstalledGmailApp(this))
			adapter.getFragments().add(
					PreferenceListFragment.newInstance(getResources()
							.getString(R.string.gmail), R.xml.preference_email));

		adapter.getFragments().add(
				PreferenceListFragment.newInstance(getResources().getString(
						R.string.other), R.xml.preference_other));

		adapter.getFragments().add(
				PreferenceListFragment.newInstance(getResources().getString(
						R.string.about), R.xml.preference_about));

		viewPager.setAdapter(adapter);

		// Registered after the pages are set up, so the activity hears about every key change for
		// as long as it lives; it is unregistered in onDestroy to avoid leaking the activity.
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// Starting the service as well as binding it keeps it running after this activity unbinds;
		// both calls use the application context, and onDestroy unbinds through the same context.
		getApplicationContext().startService(
				new Intent(this, NotificationService.class));
		getApplicationContext().bindService(
				new Intent(this, NotificationService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
		// Needed only to read the notification stream's maximum volume when the volume sliders
		// attach; onPreferenceAttached checks it for null, so a slider attached earlier keeps its
		// own max.
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		AppRateDialogBuilder.maybeShow(this);
	}

	/**
	 * Called only from onCreate behind the Marshmallow check, so the checks and request run only
	 * where runtime permissions apply.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void requestPermission() {
		// Mixes normal and dangerous permissions plus a Gmail provider permission given by its
		// string name; normal ones report as granted, so in practice only the dangerous or
		// not-yet-held ones set showDialog.
		String[] permissionListStrings = {
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.VIBRATE,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.RECEIVE_SMS,
				Manifest.permission.READ_SMS,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.WAKE_LOCK,
				Manifest.permission.RECEIVE_BOOT_COMPLETED,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.SEND_SMS,
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_CALL_LOG,
				Manifest.permission.WRITE_CALL_LOG,
				"com.google.android.gm.permission.READ_CONTENT_PROVIDER",
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE };
		boolean showDialog = false;
		// Stops at the first permission that is not granted, because one missing entry is enough
		// to ask again.
		for (String permissionString : permissionListStrings) {
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					permissionString);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				showDialog = true;
				break;
			}
		}
		if (showDialog) {
			// The whole list is requested, not just the missing entries, with request code 1; this
			// class does not act on the result.
			ActivityCompat.requestPermissions(this, permissionListStrings,
					1);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy makes sure no preference callback reaches a
		// destroyed activity; unbinding here pairs with the bind in onCreate.
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		getApplicationContext().unbindService(serviceConnection);
		super.onDestroy();
	}

	/**
	 * Returns the fragment at the ViewPager's current position from the adapter's list, or null if
	 * onCreate has not yet set up the adapter and pager.
	 */
	private Fragment getSelectedFragment() {
		if (adapter != null && viewPager != null) {
			return adapter.getItem(viewPager.getCurrentItem());
		}
		return null;
	}

	/**
	 * Updates only the page currently on screen: each branch looks the key up in that page's
	 * screen, so a key that lives on another page yields null and is skipped. Pages that are not
	 * showing get their summaries again from onPreferenceAttached when rebuilt.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		PreferenceListFragment preferenceListFragment = (PreferenceListFragment) getSelectedFragment();
		// Keys are resolved from string resources on each call and compared with equals, so the
		// first matching branch wins and the order of branches does not matter as long as the keys
		// are distinct.
		if (getResources().getString(R.string.silent_hours_start_key).equals(
				key)) {

			TimePreference silentHoursStart = (TimePreference) preferenceListFragment
					.findPreference(key);
			if (silentHoursStart != null) {
				// The "22:00" and "06:00" fallbacks must match those in onPreferenceAttached so a
				// page shows the same summary whether it was just attached or just changed.
				silentHoursStart.setSummary(sharedPreferences.getString(key,
						"22:00"));
			}
		} else if (getResources().getString(R.string.silent_hours_stop_key)
				.equals(key)) {

			TimePreference silentHoursStop = (TimePreference) preferenceListFragment
					.findPreference(key);
			if (silentHoursStop != null) {
				silentHoursStop.setSummary(sharedPreferences.getString(key,
						"06:00"));
			}
		} else if (getResources().getString(
				R.string.missedcallalert_repeat_interval_key).equals(key)) {
			ListPreference callRepeatInterval = (ListPreference) preferenceListFragment
					.findPreference(key);
			if (callRepeatInterval != null) {
				// getEntry gives the human-readable label for the stored value, so the summary
				// shows the label (for example "5 minutes") rather than the raw entry value.
				callRepeatInterval.setSummary(callRepeatInterval.getEntry());
			}
		} else if (getResources().getString(R.string.smsalert_repeat_interval_key).equals(key)) {
			ListPreference smsRepeatInterval = (ListPreference) preferenceListFragment.findPreference(key);
			if (smsRepeatInterval != null) {
				smsRepeatInterval.setSummary(smsRepeatInterval.getEntry());
			}
		} else if (getResources().getString(
				R.string.missedcallalert_vibrate_mode_key).equals(key)) {
			ListPreference callVibrateMode = (ListPreference) preferenceListFragment
					.findPreference(key);
			if (callVibrateMode != null) {
				callVibrateMode.setSummary(callVibrateMode.getEntry());
			}
		} else if (getResources().getString(R.string.smsalert_vibrate_mode_key).equals(key)) {
			ListPreference smsVibrateMode = (ListPreference) preferenceListFragment.findPreference(key);
			if (smsVibrateMode != null) {
				smsVibrateMode.setSummary(smsVibrateMode.getEntry());
			}
		} else if (getResources().getString(
				R.string.max_missedcall_notification_count_key).equals(key)) {
			ListPreference maxMissedCallRepetation = (ListPreference) preferenceListFragment
					.findPreference(key);
			if (maxMissedCallRepetation != null) {
				maxMissedCallRepetation.setSummary(maxMissedCallRepetation
						.getEntry());
			}
		} else if (getResources().getString(R.string.max_sms_notification_count_key).equals(key)) {
			ListPreference maxSmsRepetation = (ListPreference) preferenceListFragment.findPreference(key);
			if (maxSmsRepetation != null) {
				maxSmsRepetation.setSummary(maxSmsRepetation.getEntry());
			}
		} else if (getResources().getString(R.string.email_repeat_interval_key).equals(key)) {
			ListPreference emailRepeatInterval = (ListPreference) preferenceListFragment.findPreference(key);
			if (emailRepeatInterval != null) {
				emailRepeatInterval.setSummary(emailRepeatInterval.getEntry());
			}
		} else if (getResources().getString(R.string.email_vibrate_mode_key).equals(key)) {
			ListPreference emailVibrateMode = (ListPreference) preferenceListFragment.findPreference(key);
			if (emailVibrateMode != null) {
				emailVibrateMode.setSummary(emailVibrateMode.getEntry());
			}
		} else if (getResources().getString(R.string.email_notification_count_key).equals(key)) {
			ListPreference maxEmailRepetation = (ListPreference) preferenceListFragment
					.findPreference(key);
			if (maxEmailRepetation != null) {
				maxEmailRepetation.setSummary(maxEmailRepetation.getEntry());
			}
		} else if (getResources().getString(R.string.selected_account_key).equals(key)) {
			ListPreference accountsList = (ListPreference) preferenceListFragment.findPreference(key);
			if (accountsList != null) {
				accountsList.setSummary(accountsList.getEntry());
			}
		} else if (getResources().getString(R.string.missedcallalert_ringtone_key).equals(key)) {
			RingtonePreference missedCallRingtone = (RingtonePreference) preferenceListFragment
					.findPreference(key);
			if (missedCallRingtone != null) {
				// A stored null means no ringtone has been chosen yet, so the system default
				// notification sound is used to produce a title.
				String ringtonePreferencesValue = sharedPreferences.getString(key, null);
				Uri notificationUri = Settings.System.DEFAULT_NOTIFICATION_URI;
				if (ringtonePreferencesValue != null) {
					notificationUri = Uri.parse(ringtonePreferencesValue);
				}
				// getRingtone can return null for an unreadable URI; then the summary is left as
				// it was. stop is called after reading the title only to release the Ringtone
				// object; nothing has been played.
				Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
				if (ringtone != null) {
					missedCallRingtone.setSummary(ringtone
							.getTitle(getApplicationContext()));

					ringtone.stop();
				}
			}
		} else if (getResources().getString(R.string.smsalert_ringtone_key).equals(key)) {
			RingtonePreference smsRingtone = (RingtonePreference) preferenceListFragment.findPreference(key);
			if (smsRingtone != null) {
				String ringtonePreferencesValue = sharedPreferences.getString(key, null);
				Uri notificationUri = Settings.System.DEFAULT_NOTIFICATION_URI;
				if (ringtonePreferencesValue != null) {
					notificationUri = Uri.parse(ringtonePreferencesValue);
				}
				Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
				if (ringtone != null) {
					smsRingtone.setSummary(ringtone
							.getTitle(getApplicationContext()));

					ringtone.stop();
				}
			}
		} else if (getResources().getString(R.string.email_ringtone_key).equals(key)) {
			RingtonePreference emailRingtone = (RingtonePreference) preferenceListFragment.findPreference(key);
			if (emailRingtone != null) {
				String ringtonePreferencesValue = sharedPreferences.getString(key, null);
				Uri notificationUri = Settings.System.DEFAULT_NOTIFICATION_URI;
				if (ringtonePreferencesValue != null) {
					notificationUri = Uri.parse(ringtonePreferencesValue);
				}
				Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
				if (ringtone != null) {
					emailRingtone.setSummary(ringtone
							.getTitle(getApplicationContext()));

					ringtone.stop();
				}
			}
		} else if (getResources().getString(R.string.volume_missedcall_key).equals(key)) {
			// Summary is the slider position as a rounded percentage of its max; with max 7 and
			// progress 5, 5/7 = 0.714, times 100 is 71.4, shown as "71%". The max here is whatever
			// onPreferenceAttached set from the notification stream.
			SeekBarPreference seekBarPreference = (SeekBarPreference) preferenceListFragment.findPreference(key);
			if(seekBarPreference != null){
				int max = seekBarPreference.getMax();
				int progress = seekBarPreference.getProgress();
				seekBarPreference.setSummary(String.valueOf(Math.round(((float) progress / max) * 100)) + "%");
			}
		} else if (getResources().getString(R.string.volume_sms_key).equals(key)) {
			SeekBarPreference seekBarPreference = (SeekBarPreference) preferenceListFragment.findPreference(key);
			if(seekBarPreference != null){
				int max = seekBarPreference.getMax();
				int progress = seekBarPreference.getProgress();
				seekBarPreference.setSummary(String.valueOf(Math.round(((float) progress / max) * 100)) + "%");
			}
		} else if (getResources().getString(R.string.volume_email_key).equals(key)) {
			SeekBarPreference seekBarPreference = (SeekBarPreference) preferenceListFragment.findPreference(key);
			if(seekBarPreference != null){
				int max = seekBarPreference.getMax();
				int progress = seekBarPreference.getProgress();
				seekBarPreference.setSummary(String.valueOf(Math.round(((float) progress / max) * 100)) + "%");
			}
		}else if (getResources().getString(R.string.gmail_labels_key).equals(key)) {
            // Changing the Gmail labels alters what the email count widget should show, so the
            // widget is asked to refresh; no summary is updated for this key.
            EmailCountWidget.notifyEmailCountWidget(this);
		}
	}

	/**
	 * Runs once per page when its PreferenceScreen has been inflated, with xmlId naming the XML
	 * that page was created from; the switch cases therefore map one to one onto the resources
	 * passed to newInstance in onCreate.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onPreferenceAttached(PreferenceScreen root, int xmlId) {
		// A page without a screen gets no setup; inside each case most lookups are dereferenced
		// without a null check, so every key used there must exist in that page's XML.
		if (root != null) {
			switch (xmlId) {
				case R.xml.preference_missedcall:
					// Opens IgnoreListActivity with IgnoreListFlag 1 for the call ignore list; the
					// SMS page below passes 0 for the same activity.
					Preference ignorelistCallPreference = root.findPreference(getResources().getString(R.string.ignore_list_call_key));

					ignorelistCallPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent contactPickerIntent = new Intent(SettingsActivity.this, IgnoreListActivity.class);
                            contactPickerIntent.putExtra("IgnoreListFlag",1);
							startActivity(contactPickerIntent);
							return true;
						}
					});

					// Summaries start from the current saved labels here;
					// onSharedPreferenceChanged refreshes them later when values change.
					ListPreference callRepeatInterval = (ListPreference) root.findPreference(getResources().getString(R.string.missedcallalert_repeat_interval_key));
					callRepeatInterval.setSummary(callRepeatInterval.getEntry());

					ListPreference callVibrateMode = (ListPreference) root.findPreference(getResources().getString(R.string.missedcallalert_vibrate_mode_key));
					callVibrateMode.setSummary(callVibrateMode.getEntry());

					ListPreference maxMissedCallRepetation = (ListPreference) root.findPreference(getResources().getString(R.string.max_missedcall_notification_count_key));
					maxMissedCallRepetation.setSummary(maxMissedCallRepetation
							.getEntry());

					RingtonePreference missedCallRingtonePreference = (RingtonePreference) root.findPreference(getResources().getString(R.string.missedcallalert_ringtone_key));
					String missedCallRingtonePreferencesValue = sharedPreferences
							.getString(getResources().getString(R.string.missedcallalert_ringtone_key), null);
					Uri missedCallNotificationUri = Settings.System.DEFAULT_NOTIFICATION_URI;
					if (missedCallRingtonePreferencesValue != null) {
						missedCallNotificationUri = Uri
								.parse(missedCallRingtonePreferencesValue);
					}
					Ringtone missedCallRingtone = RingtoneManager.getRingtone(
							getApplicationContext(), missedCallNotificationUri);
					if (missedCallRingtone != null) {
						missedCallRingtonePreference.setSummary(missedCallRingtone
								.getTitle(getApplicationContext()));

						missedCallRingtone.stop();
					}

					// The slider max is set to the notification stream's max volume steps, so
					// progress is stored in those steps. Progress is read before setMax; with a
					// stream max of 7 and stored progress 7 the summary shows "100%".
					SeekBarPreference missedCallSeekBarPreference = (SeekBarPreference) root.findPreference(getResources().getString(R.string.volume_missedcall_key));
					if(missedCallSeekBarPreference != null && audioManager != null){
						int max = audioManager
								.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
						int progress = missedCallSeekBarPreference.getProgress();
						missedCallSeekBarPreference.setMax(max);
						missedCallSeekBarPreference.setSummary(String.valueOf(Math.round(((float) progress / max) * 100)) + "%");
					}

					break;
				case R.xml.preference_sms:
					Preference ignorelistSmsPreference = root.findPreference(getResources().getString(R.string.ignore_list_sms_key));

					ignorelistSmsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// This handler launches through the preference's context instead of
							// SettingsActivity.this; both lead to the same ignore list screen with
							// flag 0.
							Intent contactPickerIntent = new Intent(preference.getContext(), IgnoreListActivity.class);
                            contactPickerIntent.putExtra("IgnoreListFlag",0);
							preference.getContext().startActivity(contactPickerIntent);
							return true;
						}
					});

					ListPreference smsRepeatInterval = (ListPreference) root.findPreference(getResources().getString(R.string.smsalert_repeat_interval_key));
					smsRepeatInterval.setSummary(smsRepeatInterval.getEntry());

					ListPreference smsVibrateMode = (ListPreference) root.findPreference(getResources().getString(R.string.smsalert_vibrate_mode_key));
					smsVibrateMode.setSummary(smsVibrateMode.getEntry());

					ListPreference maxSmsRepetation = (ListPreference) root.findPreference(getResources().getString(R.string.max_sms_notification_count_key));
					maxSmsRepetation.setSummary(maxSmsRepetation.getEntry());

					RingtonePreference smsRingtonePreference = (RingtonePreference) root.findPreference(getResources().getString(R.string.smsalert_ringtone_key));
					String smsRingtonePreferencesValue = sharedPreferences.getString(getResources().getString(R.string.smsalert_ringtone_key), null);
					Uri smsNotificationUri = Settings.System.DEFAULT_NOTIFICATION_URI;
					if (smsRingtonePreferencesValue != null) {
						smsNotificationUri = Uri.parse(smsRingtonePreferencesValue);
					}
					Ringtone smsRingtone = RingtoneManager.getRingtone(getApplicationContext(), smsNotificationUri);
					if (smsRingtone != null) {
						smsRingtonePreference.setSummary(smsRingtone.getTitle(getApplicationContext()));

						smsRingtone.stop();
					}

					SeekBarPreference smsSeekBarPreference = (SeekBarPreference) root.findPreference(getResources().getString(R.string.volume_sms_key));
					if(smsSeekBarPreference != null && audioManager != null){
						int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
						int progress = smsSeekBarPreference.getProgress();
						smsSeekBarPreference.setMax(max);
						smsSeekBarPreference.setSummary(String.valueOf(Math.round(((float) progress / max) * 100)) + "%");
					}

					break;
				case R.xml.preference_email:
					ListPreference emailRepeatInterval = (ListPreference) root.findPreference(getResources().getString(R.string.email_repeat_interval_key));
					emailRepeatInterval.setSummary(emailRepeatInterval.getEntry());

					ListPreference emailVibrateMode = (ListPreference) root.findPreference(getResources().getString(R.string.email_vibrate_mode_key));
					emailVibrateMode.setSummary(emailVibrateMode.getEntry());

					ListPreference maxEmailRepetation = (ListPreference) root.findPreference(getResources().getString(R.string.email_notification_count_key));
					maxEmailRepetation.setSummary(maxEmailRepetation.getEntry());

					// Declared final so the asynchronous account callback below can reach it after
					// this method has returned.
					final ListPreference accountsList = (ListPreference) root
							.findPreference(getResources().getString(R.string.selected_account_key));
					if (accountsList != null) {
						AccountDAO accountDAO = new AccountDAO(this);
						// Accounts arrive through AccountManagerCallback, so the entries are
						// filled in later and the list shows its XML entries until then.
						accountDAO.getGoogleAccounts(
								new AccountManagerCallback<Account[]>() {

									@Override
									public void run(AccountManagerFuture<Account[]> future) {
										try {
											Account[] accounts = future.getResult();
											// A null or empty result leaves the list untouched.
											// Otherwise entries and entry values are both the
											// account names, so the stored value is an account
											// name.
											if (accounts != null && accounts.length > 0) {
												String selectedAccount = accounts[0].name;
												// The first account becomes the default value, and
												// the summary shows the stored value if one exists;
												// with accounts "a@x" and "b@x" and nothing saved,
												// the summary reads "a@x".
												accountsList.setDefaultValue(selectedAccount);
												accountsList.setSummary(accountsList.getValue() != null ? accountsList.getValue() : selectedAccount);

												CharSequence[] entries = new CharSequence[accounts.length];
												int index = 0;
												for (Account account : accounts) {
													entries[index++] = account.name;
												}
												accountsList.setEntries(entries);
												accountsList.setEntryValues(entries);
											}
										} catch (OperationCanceledException e) {
										} catch (IOException e) {
										} catch (AuthenticatorException e) {
										}
									}
								});
					}

					RingtonePreference emailRingtonePreference = (RingtonePreference) root.findPreference(getResources().getString(R.string.email_ringtone_key));
					String emailRingtonePreferencesValue = sharedPreferences
							.getString(getResources().getString(R.string.email_ringtone_key), null);
					Uri emailNotificationUri = Settings.System.DEFAULT_NOTIFICATION_URI;
					if (emailRingtonePreferencesValue != null) {
						emailNotificationUri = Uri.parse(emailRingtonePreferencesValue);
					}
					Ringtone emailRingtone = RingtoneManager.getRingtone(getApplicationContext(), emailNotificationUri);
					if (emailRingtone != null) {
						emailRingtonePreference.setSummary(emailRingtone
								.getTitle(getApplicationContext()));

						emailRingtone.stop();
					}

					SeekBarPreference emailSeekBarPreference = (SeekBarPreference) root.findPreference(getResources().getString(R.string.volume_email_key));
					if(emailSeekBarPreference != null && audioManager != null){
						int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
						int progress = emailSeekBarPreference.getProgress();
						emailSeekBarPreference.setMax(max);
						emailSeekBarPreference.setSummary(String.valueOf(Math.round(((float) progress / max) * 100)) + "%");
					}

					break;
				case R.xml.preference_other:
					// Silent hours summaries show the saved "HH:mm" string, or the same fallbacks
					// used in onSharedPreferenceChanged when nothing is saved yet.
					TimePreference silentHoursStart = (TimePreference) root.findPreference(getResources().getString(R.string.silent_hours_start_key));
					silentHoursStart.setSummary(sharedPreferences.getString(getResources().getString(R.string.silent_hours_start_key), "22:00"));

					TimePreference silentHoursStop = (TimePreference) root.findPreference(getResources().getString(R.string.silent_hours_stop_key));
					silentHoursStop.setSummary(sharedPreferences.getString(getResources().getString(R.string.silent_hours_stop_key), "06:00"));

					break;
				case R.xml.preference_about:
					// The version summary comes from this package's own PackageInfo; if the lookup
					// fails the error is logged and the rest of the about page is still set up.
					try {
						PackageManager manager = this.getPackageManager();
						PackageInfo packageInfo = manager.getPackageInfo(this.getPackageName(), 0);

						Preference versionPreference = root.findPreference(this.getResources().getString(R.string.version_key));
						versionPreference.setSummary(packageInfo.versionName);
					} catch (PackageManager.NameNotFoundException e) {
						Logger.error("SettingsActivity: onPreferenceAttached", e);
					}

					Preference sendTranslationPreference = root.findPreference(this.getResources().getString(R.string.send_translation_key));
					sendTranslationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// The target address is a string resource opened with ACTION_VIEW, so
							// whatever app handles that URI scheme receives it.
							String url = preference.getContext().getResources().getString(R.string.send_translation_url_key);
							Intent urlIntent = new Intent(Intent.ACTION_VIEW);
							urlIntent.setData(Uri.parse(url));
							preference.getContext().startActivity(urlIntent);

							return true;
						}
					});

					Preference copyrightPreference = root.findPreference(this.getResources().getString(R.string.copyright_key));
					copyrightPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							String url = preference.getContext().getResources().getString(R.string.url_key);
							Intent urlIntent = new Intent(Intent.ACTION_VIEW);
							urlIntent.setData(Uri.parse(url));
							preference.getContext().startActivity(urlIntent);

							return true;
						}
					});

					Preference appRatePreference = root.findPreference(this.getResources().getString(R.string.app_rate_key));
					appRatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								// The rate URL resource is a format template into which the
								// package name is substituted. Any exception, such as no app able
								// to view the URI, is logged, and the click still counts as
								// handled.
								String url = String.format(preference.getContext().getResources().getString(R.string.app_rate_url_key), preference.getContext().getPackageName());
								Intent urlIntent = new Intent(Intent.ACTION_VIEW);
								urlIntent.setData(Uri.parse(url));
								preference.getContext().startActivity(urlIntent);
							} catch (Exception exception) {
								Logger.error("SettingsActivity: onPreferenceClick", exception);
							}

							return true;
						}
					});
					break;
			}
		}
	}

	/**
	 * Calls the bound service directly; until onServiceConnected has run, or after the service
	 * disconnected, the running service is told through its stop broadcast.
	 */
	public void onButton1Click(View view) {
		if (notificationService != null) {
			notificationService.stopAllReminder();
		} else {
			NotificationService.sendStopAllReminderBroadcastMessage(this);
		}

	}

	/**
	 * Android delivers results to the activity, so they are forwarded to the fragment on the
	 * current page, which is assumed to be the one that started the request; getSelectedFragment
	 * is non-null here because onCreate has already run.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getSelectedFragment().onActivityResult(requestCode, resultCode, data);
	}
}
