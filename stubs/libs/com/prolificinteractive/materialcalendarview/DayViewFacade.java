/*
 * Stand-in for material-calendarview 2.x's DayViewFacade: collects what the decorators set for one
 * day cell; MaterialCalendarView applies the spans to the cell's text and the selection drawable as
 * its background.
 */
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {

    Drawable selectionDrawable;
    final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }

    /**
     * @param span a text span set over the whole day label
     */
    public void addSpan(Object span) {
        spans.add(span);
    }
}
