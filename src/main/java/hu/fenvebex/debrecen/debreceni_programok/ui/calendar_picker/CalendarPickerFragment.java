/*
 * A full-screen dialog lets the user choose a single day or a day range between today and one year
 * ahead. On confirmation it stores the choice as start and end dates on the application object and
 * posts a RefreshListByCalendarEvent on EventBus. The selection lives in the from and to fields: a
 * single tap sets from and clears to, while a range sets both. Opening the dialog preselects the
 * range the application already holds and shows its start month. Weekend days are drawn bold, and
 * range days get the pink selection styling.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.calendar_picker;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventmodels.RefreshListByCalendarEvent;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CalendarPickerFragment extends DialogFragment implements OnDateSelectedListener, OnRangeSelectedListener {

    public static final String TAG = CalendarPickerFragment.class.getName();

    private TextView backBtn;
    private TextView headerNameTv;
    private MaterialCalendarView calendarView;
    private TextView doneBtn;
    private View view;
    private RangeDayDecorator decorator;
    private SimpleDayDecorator simpleDayDecorator;

    /**
     * Bounds of the picked days, built by getDate at hour 0; to stays null after a single-day tap.
     */
    Calendar from = null;
    Calendar to = null;

    DebrecenApplication app;

    public static CalendarPickerFragment newInstance() {

        CalendarPickerFragment fragment = new CalendarPickerFragment();

        return fragment;
    }

    @Override
    public int getTheme() {

        return R.style.DialogFragmentTheme;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Setting MATCH_PARENT on the window in onStart, after the dialog exists, makes it
            // cover the whole screen instead of wrapping its content.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_date_filter, container, false);

        // init must run before actions, because the click listeners use the views and the app
        // reference that init assigns.
        init();
        load();
        actions();

        return view;
    }

    private void init() {

        app = (DebrecenApplication) requireActivity().getApplication();

        backBtn = view.findViewById(R.id.back_btn);
        headerNameTv = view.findViewById(R.id.header_name_tv);
        calendarView = view.findViewById(R.id.calendar_view);
        doneBtn = view.findViewById(R.id.done_btn);

        initializeCalendar();
    }

    private void actions() {

        backBtn.setOnClickListener(view -> dismiss());

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Range case: the start is moved to 00:00:00 and the end to 23:59:59, so the whole
                // last day is included.
                if (from != null && to != null) {

                    from.set(Calendar.HOUR_OF_DAY, 0);
                    from.set(Calendar.MINUTE, 0);
                    from.set(Calendar.SECOND, 0);

                    app.setStartDate(from);

                    to.set(Calendar.HOUR_OF_DAY, 23);
                    to.set(Calendar.MINUTE, 59);
                    to.set(Calendar.SECOND, 59);

                    app.setEndDate(to);

                    EventBus.getDefault().post(new RefreshListByCalendarEvent(true));

                    dismiss();
                } else if (from != null) {

                    from.set(Calendar.HOUR_OF_DAY, 0);
                    from.set(Calendar.MINUTE, 0);
                    from.set(Calendar.SECOND, 0);

                    app.setStartDate(from);

                    // Single-day case: a copy of from is made so the end can be 23:59:59 of the
                    // same day without changing the stored start. This gives a span from 00:00:00
                    // to 23:59:59.
                    Calendar toCalendar = Calendar.getInstance();

                    toCalendar.setTimeInMillis(from.getTimeInMillis());
                    toCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    toCalendar.set(Calendar.MINUTE, 59);
                    toCalendar.set(Calendar.SECOND, 59);

                    app.setEndDate(toCalendar);

                    EventBus.getDefault().post(new RefreshListByCalendarEvent(true));

                    dismiss();
                } else {

                    // Pressing Done with no selection keeps the stored dates as they were and
                    // leaves the dialog open.
                    Toast.makeText(getContext(), getString(R.string.calendar_not_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void load() {

    }

    private void initializeCalendar() {

        decorator = new RangeDayDecorator(requireActivity());

        simpleDayDecorator = new SimpleDayDecorator(requireActivity());

        calendarView.setOnDateChangedListener(this);
        calendarView.setOnRangeSelectedListener(this);

        java.util.Calendar minCalendar = java.util.Calendar.getInstance();

        java.util.Calendar maxCalendar = java.util.Calendar.getInstance();

        // The maximum is the last day of the month one year ahead. Opened on the 10th of a 30-day
        // month, it becomes the 30th of that month next year. The minimum is today.
        maxCalendar.add(Calendar.YEAR, 1);

        maxCalendar.set(Calendar.DAY_OF_MONTH, maxCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        // Calendar months are 0-based and CalendarDay months are 1-based, hence the +1 in each
        // conversion.
        calendarView.state().edit()
                .setMinimumDate(CalendarDay.from(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH) + 1, minCalendar.get(Calendar.DAY_OF_MONTH)))
                .setMaximumDate(CalendarDay.from(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH) + 1, maxCalendar.get(Calendar.DAY_OF_MONTH)))
                .commit();


        // Restores the previously confirmed range, so reopening the dialog shows it selected.
        if (app != null && app.getStartDate() != null && app.getEndDate() != null) {
            calendarView.selectRange(CalendarDay.from(app.getStartDate().get(Calendar.YEAR), app.getStartDate().get(Calendar.MONTH) + 1, app.getStartDate().get(Calendar.DAY_OF_MONTH)), CalendarDay.from(app.getEndDate().get(Calendar.YEAR), app.getEndDate().get(Calendar.MONTH) + 1, app.getEndDate().get(Calendar.DAY_OF_MONTH)));
        }

        calendarView.setLeftArrow(R.drawable.more_reverse);
        calendarView.setRightArrow(R.drawable.more);

        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {

                // A Hungarian preference formats month names in the device's default locale and
                // any other value uses English; the pattern gives the year, a dot and the full
                // month name.
                SimpleDateFormat format = new SimpleDateFormat("yyyy. MMMM", PrefsUtils.getSingleString(requireActivity(), "Accept-Language").equals("hu") ? Locale.getDefault() : Locale.ENGLISH);

                Calendar calendar = Calendar.getInstance();

                // CalendarDay months are 1-based
                calendar.set(day.getYear(), day.getMonth() - 1, day.getDay());

                return format.format(calendar.getTime());
            }
        });

        calendarView.addDecorators(
                new HighlightWeekendsDecorator(),
                decorator
        );

        calendarView.setCurrentDate(CalendarDay.from(app.getStartDate().get(Calendar.YEAR), app.getStartDate().get(Calendar.MONTH) + 1, app.getStartDate().get(Calendar.DAY_OF_MONTH)));

        calendarView.addDecorator(decorator);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        Log.d(TAG, "onDateSelected: ");

        calendarView.removeDecorator(decorator);
        // removeDecorators clears every decorator, including the weekend one, so that one is added
        // back below. The range styling returns only when onRangeSelected re-adds decorator.
        calendarView.removeDecorators();
        calendarView.invalidateDecorators();

        // A single tap restarts the selection: the start becomes the tapped day and any earlier
        // end is dropped.
        from = getDate(date.getYear(), date.getMonth(), date.getDay());

        to = null;

        calendarView.addDecorator(new HighlightWeekendsDecorator());
    }

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {

        Log.d(TAG, "onRangeSelected: ");

        calendarView.addDecorator(decorator);
        // The first and last entries of dates become from and to. The header then shows that span,
        // with millisecond times divided by 1000 into seconds for AppUtils.getDateShort.
        if (dates.size() > 0) {

            decorator.addList(dates);

            from = getDate(dates.get(0).getYear(), dates.get(0).getMonth(), dates.get(0).getDay());

            to = getDate(dates.get(dates.size() - 1).getYear(), dates.get(dates.size() - 1).getMonth(), dates.get(dates.size() - 1).getDay());

            headerNameTv.setText(AppUtils.getDateShort(from.getTimeInMillis() / 1000, to.getTimeInMillis() / 1000, PrefsUtils.getSingleString(getContext(), "Accept-Language")));

            // A redraw is needed because addList changed the decorator's day set after the
            // decorator was attached.
            calendarView.invalidateDecorators();
        }
    }

    /**
     * Builds a Calendar at hour 0 of the given day from a 1-based month, so month 3 becomes
     * Calendar.MONTH 2. Minutes and seconds keep the current time's values until the Done button
     * zeroes them.
     */
    public static Calendar getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }
}
