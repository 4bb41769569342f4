package info.solmevel.android.missedcallcore.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Dialog preference with a 24-hour time picker. The time is stored as a "HH:mm" string; its
 * default is the android:defaultValue of the XML.
 */
public class TimePreference extends DialogPreference {

	private TimePicker picker;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The hour of a "HH:mm" string.
	 */
	public static int getHour(String time) {
		return Integer.parseInt(time.split(":")[0]);
	}

	/**
	 * The minute of a "HH:mm" string.
	 */
	public static int getMinute(String time) {
		return Integer.parseInt(time.split(":")[1]);
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		picker.setIs24HourView(true);
		return picker;
	}

	/**
	 * The picker opens on the stored time.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		String time = getPersistedString("00:00");
		picker.setCurrentHour(getHour(time));
		picker.setCurrentMinute(getMinute(time));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			String time = String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
			if (callChangeListener(time)) {
				persistString(time);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	/**
	 * Stores the XML default when nothing is stored yet.
	 */
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (!restorePersistedValue) {
			persistString((String) defaultValue);
		}
	}
}
