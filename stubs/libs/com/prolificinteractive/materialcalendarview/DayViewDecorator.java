/*
 * Stand-in for material-calendarview 2.x's DayViewDecorator: decides which days get decorated and
 * how, through a DayViewFacade.
 */
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
