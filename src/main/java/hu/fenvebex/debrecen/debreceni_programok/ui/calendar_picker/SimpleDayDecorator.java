package hu.fenvebex.debrecen.debreceni_programok.ui.calendar_picker;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import hu.fenvebex.debrecen.debreceni_programok.R;

import java.util.Calendar;

/**
 * Draws a circle behind the one day set through addDay.
 */
public class SimpleDayDecorator implements DayViewDecorator {

    private Drawable drawable;
    private CalendarDay day;
    private final Calendar calendar = Calendar.getInstance();

    public SimpleDayDecorator(Context context) {

        drawable = context.getResources().getDrawable(R.drawable.circle_background);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

        // Compares by date, so any CalendarDay of the day passed to addDay matches. Before addDay
        // it is null and nothing is decorated.
        return day.equals(this.day);
    }

    @Override
    public void decorate(DayViewFacade view) {

        view.setSelectionDrawable(drawable);
    }

    public void addDay(CalendarDay day) {

        this.day = day;
    }
}
