// Stand-in for com.bk.datepicker.date.YearMonthMixPicker (a date picker library no registry here serves);
// only the members the app calls. A year wheel led by "all" (year -1) and a month wheel led by "whole
// year" (month -1); months are zero-based here, as the callers pass Calendar.MONTH.
package com.bk.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class YearMonthMixPicker extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private int minYear;
    private int minMonth = -1;

    public YearMonthMixPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = Wheels.add(this, 0, 0, 0);
        monthPicker = Wheels.add(this, 0, 12, 0);
        String[] months = new String[13];
        months[0] = "全年";
        for (int i = 1; i <= 12; i++) {
            months[i] = i + "月";
        }
        monthPicker.setDisplayedValues(months);
        yearPicker.setOnValueChangedListener((picker, oldVal, newVal) -> fitMonth());
        monthPicker.setOnValueChangedListener((picker, oldVal, newVal) -> fitMonth());
        setMinMonth(0, 0);
        setSelectedYearMonth(Wheels.now(Calendar.YEAR), Wheels.now(Calendar.MONTH), false);
    }

    /** The earliest year and month (zero-based) offered; a year of 0 or less leaves 20 years back. */
    public void setMinMonth(int year, int month) {
        int[] selected = getSelectedYearMonth();
        int maxYear = Wheels.now(Calendar.YEAR) + 1;
        minYear = year > 0 ? Math.min(year, maxYear) : maxYear - 21;
        minMonth = year > 0 ? month : -1;
        String[] years = new String[maxYear - minYear + 2];
        years[0] = "全部";
        for (int y = minYear; y <= maxYear; y++) {
            years[y - minYear + 1] = y + "年";
        }
        yearPicker.setDisplayedValues(null);
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(years.length - 1);
        yearPicker.setDisplayedValues(years);
        setSelectedYearMonth(selected[0], selected[1], false);
    }

    /** year -1 selects "all", month -1 the whole year. */
    public void setSelectedYearMonth(int year, int month, boolean smoothScroll) {
        if (year < 0) {
            yearPicker.setValue(0);
        } else {
            Wheels.setValue(yearPicker, year - minYear + 1);
            Wheels.setValue(monthPicker, month < 0 ? 0 : month + 1);
        }
        fitMonth();
    }

    private void fitMonth() {
        boolean all = yearPicker.getValue() == 0;
        monthPicker.setEnabled(!all);
        if (all) {
            monthPicker.setValue(0);
        } else if (yearPicker.getValue() == 1 && minMonth >= 0 && monthPicker.getValue() != 0
                && monthPicker.getValue() < minMonth + 1) {
            monthPicker.setValue(minMonth + 1);
        }
    }

    /** {year, month}: month zero-based or -1 for the whole year; both -1 for "all". */
    public int[] getSelectedYearMonth() {
        if (yearPicker == null || yearPicker.getValue() == 0) {
            return new int[]{-1, -1};
        }
        return new int[]{minYear + yearPicker.getValue() - 1, monthPicker.getValue() - 1};
    }
}
