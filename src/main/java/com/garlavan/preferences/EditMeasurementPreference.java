/*
 * Text-input preference whose three constructors each call initPreferenceDetails once the
 * superclass constructor has finished. The hook runs before the subclass's own field initializers
 * and constructor body, so it cannot rely on subclass fields being set.
 */
package com.garlavan.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * 输入测量值的设置项，子类在initPreferenceDetails中设置自己的内容
 */
public abstract class EditMeasurementPreference extends EditTextPreference {

	public EditMeasurementPreference(Context context) {
		super(context);
		initPreferenceDetails();
	}

	public EditMeasurementPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPreferenceDetails();
	}

	public EditMeasurementPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPreferenceDetails();
	}

	protected abstract void initPreferenceDetails();
}
