/*
 * Extends EditMeasurementPreference and passes each of its three constructors straight to the
 * parent.
 */
package com.garlavan.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class TargetPreference extends EditMeasurementPreference {
    public TargetPreference(Context context) {
        super(context);
    }

    public TargetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty override, so the parent's own version of this hook does not run for this preference.
     */
    @Override
    protected void initPreferenceDetails() {
    }


}
