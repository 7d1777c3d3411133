// Stand-in for com.bk.datepicker.date.YearMonthPicker (a date picker library no registry here serves);
// only the members the app calls. Year and month (one-based) wheels.
package com.bk.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class YearMonthPicker extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;

    public YearMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = Wheels.add(this, Wheels.MIN_YEAR, Wheels.MAX_YEAR, Wheels.now(Calendar.YEAR));
        monthPicker = Wheels.add(this, 1, 12, Wheels.now(Calendar.MONTH) + 1);
    }

    /** month is one-based. */
    public void setYearMonth(int year, int month, boolean smoothScroll) {
        Wheels.setValue(yearPicker, year);
        Wheels.setValue(monthPicker, month);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /** One-based. */
    public int getMonth() {
        return monthPicker.getValue();
    }
}
