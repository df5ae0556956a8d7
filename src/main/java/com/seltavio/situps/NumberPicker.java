package com.seltavio.situps;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The number picker of NumberPickerDialog, on the framework picker (0 to 99).
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(0);
        setMaxValue(99);
    }

    public void setCurrent(int current) {
        setValue(current);
    }

    public int getCurrent() {
        return getValue();
    }

    /**
     * The framework picker takes a typed value when its text field loses focus.
     */
    public void commitInput() {
        clearFocus();
    }
}
