// Stand-in for the pickerview library's TimePopupWindow, which no registry serves.
package com.bigkoo.pickerview;

import java.util.Date;

/**
 * Holds the picker types and the selection listener; the app's own TimeWindow is the popup.
 */
public class TimePopupWindow {

    /**
     * Which wheels a {@link com.bigkoo.pickerview.lib.WheelTime} shows.
     */
    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
