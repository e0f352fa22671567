/*
 * Gives each day held in its set the calendar_selector drawable and pink text. Callers replace the
 * set with addList or addFirstAndLast, then must invalidate the calendar's decorators so the
 * change is redrawn.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.calendar_picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import hu.fenvebex.debrecen.debreceni_programok.R;

import java.util.HashSet;
import java.util.List;

public class RangeDayDecorator implements DayViewDecorator {

    /**
     * The HashSet gives constant-time lookup in shouldDecorate and ignores duplicate days;
     * matching relies on CalendarDay equality by date.
     */
    private final HashSet<CalendarDay> list = new HashSet<>();
    private Drawable drawable;
    private int colorInt;

    public RangeDayDecorator(Context context) {

        this.drawable = context.getResources().getDrawable(R.drawable.calendar_selector);
        this.colorInt = context.getResources().getColor(R.color.pink);
    }

    @Override
    public boolean shouldDecorate(final CalendarDay day) {

        // Show decorator between first & end selected dates.
        return list.contains(day);
    }

    @Override
    public void decorate(DayViewFacade facade) {

        facade.setSelectionDrawable(this.drawable);
        facade.addSpan(new ForegroundColorSpan(colorInt));
    }

    /**
     * We're changing the internals, so make sure to call {@linkplain MaterialCalendarView#invalidateDecorators()}
     *
     * @param first first day selected
     * @param last  last day selected
     */
    public void addFirstAndLast(@NonNull CalendarDay first, @NonNull CalendarDay last) {

        // Clearing first means only these two ends are marked, not the days between them; if first
        // equals last the set holds one day.
        list.clear();
        list.add(first);
        list.add(last);
    }

    public void addList(List<CalendarDay> list) {

        // Replaces the previous selection rather than adding to it, so the set matches the latest
        // range passed in.
        this.list.clear();
        this.list.addAll(list);
    }

    public Drawable getDrawable() {

        return drawable;
    }

    public void setDrawable(Drawable drawable) {

        this.drawable = drawable;
    }
}
