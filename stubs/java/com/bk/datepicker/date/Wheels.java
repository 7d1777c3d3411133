// Part of the stand-in for com.bk.datepicker.date (a date picker library no registry here serves):
// the number wheels the pickers are made of.
package com.bk.datepicker.date;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

final class Wheels {
    static final int MIN_YEAR = 1900;
    static final int MAX_YEAR = 2100;

    private Wheels() {
    }

    static NumberPicker add(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    static int now(int field) {
        return Calendar.getInstance().get(field);
    }

    /** Days in the month, month one-based. */
    static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    static void setValue(NumberPicker picker, int value) {
        if (value < picker.getMinValue()) {
            value = picker.getMinValue();
        } else if (value > picker.getMaxValue()) {
            value = picker.getMaxValue();
        }
        picker.setValue(value);
    }
}
