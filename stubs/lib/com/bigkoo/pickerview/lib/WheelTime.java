// Stand-in for the pickerview library's WheelTime, which no registry serves.
package com.bigkoo.pickerview.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.TimePopupWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month, day, hour and minute wheels (platform NumberPickers) added to the given
 * ViewGroup; the type decides which of them are shown. {@link #getTime()} gives the picked time
 * in {@link #dateFormat}; a wheel that is not shown keeps the value set by setPicker.
 */
public class WheelTime {
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private static int START_YEAR = 1990;
    private static int END_YEAR = 2100;

    /**
     * Set by the caller from the screen height; the platform pickers size themselves.
     */
    public int screenheight;

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;

    public WheelTime(View view, TimePopupWindow.Type type) {
        ViewGroup group = (ViewGroup) view;
        year = addWheel(group, type == TimePopupWindow.Type.ALL || type == TimePopupWindow.Type.YEAR_MONTH_DAY
                || type == TimePopupWindow.Type.YEAR_MONTH);
        month = addWheel(group, type != TimePopupWindow.Type.HOURS_MINS);
        day = addWheel(group, type != TimePopupWindow.Type.HOURS_MINS && type != TimePopupWindow.Type.YEAR_MONTH);
        hour = addWheel(group, type == TimePopupWindow.Type.ALL || type == TimePopupWindow.Type.HOURS_MINS
                || type == TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
        minute = addWheel(group, type == TimePopupWindow.Type.ALL || type == TimePopupWindow.Type.HOURS_MINS
                || type == TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
        month.setMaxValue(12);
        month.setMinValue(1);
        day.setMaxValue(31);
        day.setMinValue(1);
        hour.setMaxValue(23);
        minute.setMaxValue(59);
        NumberPicker.OnValueChangeListener daysOfMonth = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        year.setOnValueChangedListener(daysOfMonth);
        month.setOnValueChangedListener(daysOfMonth);
    }

    public static void setSTART_YEAR(int startYear) {
        START_YEAR = startYear;
    }

    public static void setEND_YEAR(int endYear) {
        END_YEAR = endYear;
    }

    /**
     * The month is zero-based, as in Calendar.
     */
    public void setPicker(int year, int month, int day, int h, int m) {
        this.year.setMaxValue(END_YEAR);
        this.year.setMinValue(START_YEAR);
        this.year.setValue(year);
        this.month.setValue(month + 1);
        updateDays();
        this.day.setValue(day);
        hour.setValue(h);
        minute.setValue(m);
    }

    public void setCyclic(boolean cyclic) {
        year.setWrapSelectorWheel(cyclic);
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
        hour.setWrapSelectorWheel(cyclic);
        minute.setWrapSelectorWheel(cyclic);
    }

    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year.getValue(), month.getValue(),
                day.getValue(), hour.getValue(), minute.getValue());
    }

    private NumberPicker addWheel(ViewGroup group, boolean shown) {
        NumberPicker wheel = new NumberPicker(group.getContext());
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
        group.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Keeps the day wheel within the picked month.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
