/*
 * Marks Saturdays and Sundays in the calendar view with bold text. It maps each CalendarDay onto
 * one reused Calendar and checks that day's day of week.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.calendar_picker;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

public class HighlightWeekendsDecorator implements DayViewDecorator {

    private static final int color = Color.parseColor("#228BC34A");
    private final Calendar calendar = Calendar.getInstance();
    private final Drawable highlightDrawable = new ColorDrawable(color);

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The shared instance is mutated on each call, so it must not be used from several
        // threads at once.
        calendar.set(Calendar.YEAR, day.getYear());
        // CalendarDay months are 1-based
        calendar.set(Calendar.MONTH, day.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day.getDay());

        // DAY_OF_WEEK is recomputed from the year, month and day set above, so the time of day
        // held by the instance does not affect the result.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Each matching day gets its own new bold StyleSpan.
        view.addSpan(new StyleSpan(Typeface.BOLD));
    }
}
