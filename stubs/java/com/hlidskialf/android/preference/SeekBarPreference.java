/*
 * STAND-IN for the outside seek bar preference of the same name, which no package registry serves:
 * written here from what the app calls. A dialog preference with a seek bar that stores an int.
 */
package com.hlidskialf.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Reads android:max (default 100) from XML; the stored int is the progress.
 */
public class SeekBarPreference extends DialogPreference {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private SeekBar seekBar;
	private int max;
	private int progress;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax(max);
		seekBar.setProgress(getProgress());
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && callChangeListener(seekBar.getProgress())) {
			setProgress(seekBar.getProgress());
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		progress = restorePersistedValue ? getPersistedInt(progress) : (Integer) defaultValue;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * The stored value, so that it follows changes made elsewhere too.
	 */
	public int getProgress() {
		return getPersistedInt(progress);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		persistInt(progress);
	}
}
