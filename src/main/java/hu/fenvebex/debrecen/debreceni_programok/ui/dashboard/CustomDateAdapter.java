/*
 * Binds a list of day timestamps to a row of day cells, each showing its two-digit day of month at
 * a fixed width. The cell whose day matches clickedDate gets a circle background and white text,
 * others a white background and black text, and weekend days are set in bold. A tap forwards that
 * day's Calendar to the FragmentCalendarItemInteractionListener and rebinds every cell. The circle
 * moves only once setClickedDate has been given a new date.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CustomDateAdapter extends RecyclerView.Adapter<CustomDateAdapter.DateViewHolder> {

    private int selected_position;
    private Context context;
    /**
     * Millisecond timestamps, one per cell, indexed directly by adapter position; each is turned
     * into a Calendar in the device's default zone when bound.
     */
    private List<Long> calendarsDays;
    /**
     * Day to highlight; null highlights no cell, since isSameDay returns false for null.
     */
    private Calendar clickedDate;
    /**
     * Width in pixels applied to every day's text view, so all cells come out equally wide.
     */
    int width;
    private FragmentCalendarItemInteractionListener itemInteractionListener;

    public CustomDateAdapter(Context context, Calendar clickedDate, List<Long> calendarsDays, int width, FragmentCalendarItemInteractionListener itemInteractionListener) {
        this.context = context;
        this.calendarsDays = calendarsDays;
        this.width = width;
        this.clickedDate = clickedDate;
        this.itemInteractionListener = itemInteractionListener;
    }

    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_date_items, parent, false);
        return new CustomDateAdapter.DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder holder, final int pos) {

        if (calendarsDays != null) {

            // A fresh Calendar per bind, captured by the click listener below, so each cell
            // reports its own day.
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(calendarsDays.get(pos));

            // Two-digit day of month, so the 5th shows as 05.
            SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
            String day = sdf.format(cal.getTime());

            holder.dateTextView.setWidth(width);
            holder.dateTextView.setText(day);

            if (isSameDay(clickedDate, cal)) {
                holder.dateLayout.setBackground(context.getResources().getDrawable(R.drawable.circle_background));
                holder.dateTextView.setTextColor(context.getResources().getColor(R.color.white));

                Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/sourcesanspro_bold.ttf");
                holder.dateTextView.setTypeface(typeface);
            } else {
                holder.dateLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.dateTextView.setTextColor(context.getResources().getColor(R.color.black));

                Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/sourcesanspro_regular.ttf");
                holder.dateTextView.setTypeface(typeface);
            }

            // Runs after the selection styling and replaces its typeface: a selected Wednesday
            // ends up regular and a selected Saturday bold, while the colors chosen for the
            // selection stay.
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/sourcesanspro_bold.ttf");
                holder.dateTextView.setTypeface(typeface);
            } else {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/sourcesanspro_regular.ttf");
                holder.dateTextView.setTypeface(typeface);
            }

            holder.dateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected_position = pos;
                    // Rebinds all cells, but the highlight still follows clickedDate, not this
                    // position.
                    notifyDataSetChanged();
                    itemInteractionListener.onFragmentInteraction(cal);
                }
            });
        }

    }

    /**
     * Matches calendar days by era, year and day of year, ignoring time of day: 08:00 and 23:30 on
     * the same date match, while the same date a year apart does not.
     */
    public boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null)
            return false;

        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    public int getItemCount() {
        return calendarsDays.size();
    }

    public void setClickedDate(Calendar clickedDate) {
        this.clickedDate = clickedDate;
    }

    static class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView dateTextView;
        private LinearLayout dateLayout;

        DateViewHolder(View view) {
            super(view);
            init();
        }

        private void init() {
            dateTextView = itemView.findViewById(R.id.date_day_tv);
            dateLayout = itemView.findViewById(R.id.date_lly);
        }
    }
}
