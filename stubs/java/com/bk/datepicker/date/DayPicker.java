// Stand-in for com.bk.datepicker.date.DayPicker (a date picker library no registry here serves);
// only the members the app calls. One wheel of days of the month.
package com.bk.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DayPicker extends LinearLayout {
    private final NumberPicker dayPicker;

    public DayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dayPicker = Wheels.add(this, 1, 31, Wheels.now(Calendar.DAY_OF_MONTH));
    }

    public void setSelectedDay(int day, boolean smoothScroll) {
        Wheels.setValue(dayPicker, day);
    }

    public void setMaxDay(int maxDay) {
        dayPicker.setMaxValue(maxDay);
    }

    public int getSelectedDay() {
        return dayPicker.getValue();
    }
}
