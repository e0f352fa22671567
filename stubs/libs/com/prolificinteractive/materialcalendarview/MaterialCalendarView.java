/*
 * Stand-in for material-calendarview 2.x's MaterialCalendarView (the library is not served by the
 * package registry): one month as a grid of day cells under a title with two arrows, limited to a
 * minimum and maximum date, with range selection by taps and decorators applied to each day cell.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    private final ImageView leftArrow;
    private final ImageView rightArrow;
    private final TextView title;
    private final GridLayout grid;
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final List<CalendarDay> selection = new ArrayList<>();
    /**
     * The first day of a range being picked; null when the next tap starts a new selection.
     */
    private CalendarDay anchor;
    /**
     * The first day of the shown month.
     */
    private CalendarDay current;
    private CalendarDay min;
    private CalendarDay max;
    private TitleFormatter titleFormatter;
    private OnDateSelectedListener dateListener;
    private OnRangeSelectedListener rangeListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        leftArrow = new ImageView(context);
        leftArrow.setContentDescription("Previous");
        leftArrow.setOnClickListener(v -> move(-1));
        rightArrow = new ImageView(context);
        rightArrow.setContentDescription("Next");
        rightArrow.setOnClickListener(v -> move(1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(leftArrow);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(rightArrow);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showMonth(CalendarDay.from(Calendar.getInstance()));
    }

    public State state() {
        return new State();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnRangeSelectedListener(OnRangeSelectedListener listener) {
        rangeListener = listener;
    }

    public void setLeftArrow(int icon) {
        leftArrow.setImageResource(icon);
    }

    public void setRightArrow(int icon) {
        rightArrow.setImageResource(icon);
    }

    public void setTitleFormatter(TitleFormatter titleFormatter) {
        this.titleFormatter = titleFormatter;
        showMonth(current);
    }

    /**
     * Shows the month of the given day, or the nearest month within the minimum and maximum.
     */
    public void setCurrentDate(CalendarDay day) {
        showMonth(day);
    }

    /**
     * Selects every day from one to the other, in either order, without calling the listeners.
     */
    public void selectRange(CalendarDay firstDay, CalendarDay lastDay) {
        // A null day throws here, while the library ignores the call when either day is null.
        if (firstDay.isAfter(lastDay)) {
            CalendarDay day = firstDay;
            firstDay = lastDay;
            lastDay = day;
        }
        selection.clear();
        Calendar calendar = firstDay.getCalendar();
        while (!CalendarDay.from(calendar).isAfter(lastDay)) {
            selection.add(CalendarDay.from(calendar));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        anchor = null;
        invalidateDecorators();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidateDecorators();
    }

    public void addDecorators(DayViewDecorator... decorators) {
        this.decorators.addAll(Arrays.asList(decorators));
        invalidateDecorators();
    }

    public void removeDecorator(DayViewDecorator decorator) {
        decorators.remove(decorator);
        invalidateDecorators();
    }

    public void removeDecorators() {
        decorators.clear();
        invalidateDecorators();
    }

    /**
     * Redraws the visible day cells from the selection and the decorators.
     */
    public void invalidateDecorators() {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell instanceof CheckedTextView) {
                decorate((CheckedTextView) cell, (CalendarDay) cell.getTag());
            }
        }
    }

    private void decorate(CheckedTextView cell, CalendarDay day) {
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        SpannableString text = new SpannableString(String.valueOf(day.getDay()));
        for (Object span : facade.spans) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cell.setText(text);
        cell.setChecked(selection.contains(day));
        Drawable background = facade.selectionDrawable;
        if (background != null && background.getConstantState() != null) {
            // Each cell needs its own copy to keep its own drawable state.
            background = background.getConstantState().newDrawable();
        } else if (background == null && cell.isChecked()) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(0x33000000);
            background = circle;
        }
        cell.setBackground(background);
    }

    /**
     * Every tap goes into a range here, since there is no selection mode to set. The library picks
     * ranges by taps only in its range selection mode, and its default mode selects a single day.
     */
    private void onDayClicked(CalendarDay day) {
        if (anchor == null) {
            selection.clear();
            selection.add(day);
            anchor = day;
            invalidateDecorators();
            if (dateListener != null) {
                dateListener.onDateSelected(this, day, true);
            }
        } else {
            selectRange(anchor, day);
            if (rangeListener != null) {
                rangeListener.onRangeSelected(this, new ArrayList<>(selection));
            }
        }
    }

    private void move(int months) {
        CalendarDay month = shift(months);
        if (canShow(month)) {
            showMonth(month);
        }
    }

    private CalendarDay shift(int months) {
        Calendar calendar = current.getCalendar();
        calendar.add(Calendar.MONTH, months);
        return CalendarDay.from(calendar);
    }

    /**
     * Whether the month of the day has at least one day within the minimum and maximum.
     */
    private boolean canShow(CalendarDay day) {
        Calendar last = day.getCalendar();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        return (min == null || !CalendarDay.from(last).isBefore(min))
                && (max == null || !CalendarDay.from(day.getYear(), day.getMonth(), 1).isAfter(max));
    }

    private boolean inRange(CalendarDay day) {
        return (min == null || !day.isBefore(min)) && (max == null || !day.isAfter(max));
    }

    private void showMonth(CalendarDay day) {
        if (!canShow(day)) {
            day = min != null && day.isBefore(min) ? min : max;
        }
        current = CalendarDay.from(day.getYear(), day.getMonth(), 1);
        // With no formatter, the title shows the year and the month number. The library's default
        // formatter shows the month name and the year.
        title.setText(titleFormatter != null ? titleFormatter.format(current)
                : new SimpleDateFormat("yyyy MM", Locale.getDefault()).format(current.getCalendar().getTime()));
        leftArrow.setEnabled(canShow(shift(-1)));
        rightArrow.setEnabled(canShow(shift(1)));
        grid.removeAllViews();
        Calendar calendar = current.getCalendar();
        // Blank cells before the first day, counted from the locale's first day of the week.
        int blanks = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            grid.addView(new Space(getContext()), cellParams());
        }
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= days; i++) {
            CalendarDay cellDay = CalendarDay.from(current.getYear(), current.getMonth(), i);
            CheckedTextView cell = new CheckedTextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTag(cellDay);
            cell.setEnabled(inRange(cellDay));
            cell.setOnClickListener(v -> {
                if (v.isEnabled()) {
                    onDayClicked(cellDay);
                }
            });
            grid.addView(cell, cellParams());
        }
        invalidateDecorators();
    }

    /**
     * One of seven equally wide columns.
     */
    private static GridLayout.LayoutParams cellParams() {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        return params;
    }

    public class State {

        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {

        private CalendarDay minDate = min;
        private CalendarDay maxDate = max;

        public StateBuilder setMinimumDate(CalendarDay day) {
            minDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maxDate = day;
            return this;
        }

        /**
         * Applies the limits, moving the shown month within them.
         */
        public void commit() {
            min = minDate;
            max = maxDate;
            showMonth(current);
        }
    }
}
