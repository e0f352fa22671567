/*
 * Stand-in for material-calendarview 2.x's OnDateSelectedListener: told about the first tap of a
 * range selection.
 */
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
