// Stand-in for com.bk.datepicker.date.YearPicker (a date picker library no registry here serves);
// only the members the app calls. One wheel of years.
package com.bk.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class YearPicker extends LinearLayout {
    private final NumberPicker yearPicker;

    public YearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = Wheels.add(this, Wheels.MIN_YEAR, Wheels.MAX_YEAR, Wheels.now(Calendar.YEAR));
    }

    public void setSelectedYear(int year, boolean smoothScroll) {
        Wheels.setValue(yearPicker, year);
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }
}
