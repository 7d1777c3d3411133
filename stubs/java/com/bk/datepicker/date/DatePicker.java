// Stand-in for com.bk.datepicker.date.DatePicker (a date picker library no registry here serves);
// only the members the app calls. Year, month (one-based) and day wheels.
package com.bk.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DatePicker extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = Wheels.add(this, Wheels.MIN_YEAR, Wheels.MAX_YEAR, Wheels.now(Calendar.YEAR));
        monthPicker = Wheels.add(this, 1, 12, Wheels.now(Calendar.MONTH) + 1);
        dayPicker = Wheels.add(this, 1, 31, Wheels.now(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener fitDays = (picker, oldVal, newVal) -> updateMaxDay();
        yearPicker.setOnValueChangedListener(fitDays);
        monthPicker.setOnValueChangedListener(fitDays);
        updateMaxDay();
    }

    private void updateMaxDay() {
        dayPicker.setMaxValue(Wheels.daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
    }

    /** month is one-based. */
    public void setDate(int year, int month, int day, boolean smoothScroll) {
        Wheels.setValue(yearPicker, year);
        Wheels.setValue(monthPicker, month);
        updateMaxDay();
        Wheels.setValue(dayPicker, day);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /** One-based. */
    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDay() {
        return dayPicker.getValue();
    }
}
