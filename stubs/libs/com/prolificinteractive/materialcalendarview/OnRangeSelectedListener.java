/*
 * Stand-in for material-calendarview 2.x's OnRangeSelectedListener: told about a completed range,
 * its days in ascending order.
 */
package com.prolificinteractive.materialcalendarview;

import java.util.List;

public interface OnRangeSelectedListener {

    void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates);
}
