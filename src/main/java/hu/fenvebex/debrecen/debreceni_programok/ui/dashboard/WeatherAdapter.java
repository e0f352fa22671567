/*
 * Shows a daily forecast as at most five rows. Each row gets a day label ("today", "tomorrow", or
 * a formatted date that many days ahead), the minimum and maximum temperatures truncated to whole
 * numbers, and an icon picked from the forecast's icon code. For three night codes, isInTime
 * switches to day artwork during daytime hours. The last shown row gets a separator in the
 * background color instead of grey.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ViewHolder> {
    private Context context;
    /**
     * This empty list is replaced by the constructor's list, which is kept by reference.
     */
    private List<hu.fenvebex.debrecen.debreceni_programok.data.model.weather.List> weatherList = new ArrayList<>();

    public WeatherAdapter(Context context, List<hu.fenvebex.debrecen.debreceni_programok.data.model.weather.List> weatherList) {
        this.context = context;
        this.weatherList = weatherList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.weather_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (weatherList != null) {
            hu.fenvebex.debrecen.debreceni_programok.data.model.weather.List list = weatherList.get(position);
            Calendar calendar = Calendar.getInstance();

            // Labels depend only on position, so row 0 is always "today" and row 1 "tomorrow",
            // whatever the entry's own time.
            if (position == 0) {
                viewHolder.dateTextView.setText(context.getResources().getString(R.string.date_today));
            } else if (position == 1) {
                viewHolder.dateTextView.setText(context.getResources().getString(R.string.date_tomorrow));
            } else {
                // The date is position days after now. For example, position 3 gives the date
                // three days ahead, formatted as "MMMM dd." and upper-cased.
                calendar.add(Calendar.DAY_OF_YEAR, position);
                SimpleDateFormat sdf;
                // "hu" uses the device's default locale for the month name; any other value uses
                // English.
                if(PrefsUtils.getSingleString(context, "Accept-Language").equals("hu")){
                    sdf = new SimpleDateFormat("MMMM dd.", Locale.getDefault());
                }else {
                    sdf = new SimpleDateFormat("MMMM dd.", Locale.ENGLISH);
                }

                viewHolder.dateTextView.setText(sdf.format(calendar.getTime()).toUpperCase());
            }

            // Compares against getItemCount, so when the list is capped, row 4 counts as last and
            // its separator blends into the background.
            if (position == (getItemCount() - 1)) {
                viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.main_background_color));
            } else {
                viewHolder.separator.setBackgroundColor(context.getResources().getColor(R.color.separator_grey));
            }

            // The int cast truncates toward zero: 21.7 shows "21" and -3.6 shows "-3".
            viewHolder.temperatureMin.setText("" + (int)list.getMain().getTempMin());
            viewHolder.temperatureMax.setText("" + (int)list.getMain().getTempMax());

            if (list.getWeather() != null && list.getWeather().size() > 0) {
                String icon = list.getWeather().get(0).getIcon();
                // Day codes map straight to their drawables. Night codes 01n, 02n and 10n use day
                // artwork while isInTime is true. The other night codes always use night artwork.
                switch (icon) {
                    case "01d":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._01d));
                        break;
                    case "02d":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._02d));
                        break;
                    case "03d":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._03d));
                        break;
                    case "04d":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._04d));
                        break;
                    case "09d":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._09d));
                        break;
                    case "10d":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._10d));
                        break;
                    case "11d":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._11d));
                        break;
                    case "13d":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._13d));
                        break;
                    case "50d":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._50d));
                        break;

                    case "01n":
                        if(isInTime()){
                            viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._01d));
                        }else {
                            viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._01n));
                        }

                        break;
                    case "02n":
                        if(isInTime()){
                            viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._02d));
                        }else {
                            viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._02n));
                        }
                        break;
                    case "03n":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._03n));
                        break;
                    case "04n":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._04n));
                        break;
                    case "09n":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._09n));
                        break;
                    case "10n":
                        if(isInTime()){
                            viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._10d));
                        }else {
                            viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._10n));
                        }
                        break;
                    case "11n":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._11n));
                        break;
                    case "13n":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._13n));
                        break;
                    case "50n":
                        viewHolder.weatherIcon.setBackground(context.getDrawable(R.drawable._50n));
                        break;
                    default:
                        viewHolder.weatherIcon.setBackground(context.getDrawable(0));
                        break;
                }
            } else {
                // Clears the icon so a recycled row does not keep the previous forecast's image.
                viewHolder.weatherIcon.setBackground(null);
            }
        }
    }

    // True between 6:00 and 18:00 today, when night icons are shown as day icons.
    private boolean isInTime(){
        // Only HOUR_OF_DAY is changed, so minutes, seconds and milliseconds follow the current
        // time, and the test comes down to the hour. For example, at 17:45 the current time is
        // compared with 18:45 and is before it, giving true. At 18:05 it is compared with 18:05,
        // created a moment earlier, and is not before it, giving false.
        Calendar timeMin = Calendar.getInstance();
        Calendar timeMax = Calendar.getInstance();
        Calendar timeToEvaluate = Calendar.getInstance();
        timeMin.set(Calendar.HOUR_OF_DAY, 6);
        timeMax.set(Calendar.HOUR_OF_DAY, 18);
        if (timeToEvaluate.after(timeMin) && timeToEvaluate.before(timeMax)) {
            return true;
        }
        return false;
    }
    @Override
    public int getItemCount() {
        // Caps the list at five rows: 8 entries give 5, and 3 entries give 3. Entries past index 4
        // are never bound.
        if (weatherList.size() <= 5) {
            return weatherList.size();
        } else {
            return 5;
        }
    }

    /**
     * Caches the five row views once per inflation through init.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTextView;
        private TextView temperatureMin;
        private ImageView weatherIcon;
        private TextView temperatureMax;
        private View separator;

        ViewHolder(View view) {
            super(view);
            init();
        }

        private void init() {
            dateTextView = itemView.findViewById(R.id.weather_day_tv);
            weatherIcon = itemView.findViewById(R.id.weather_type_iv);
            temperatureMax = itemView.findViewById(R.id.weather_max_tv);
            separator = itemView.findViewById(R.id.separator_view);
            temperatureMin = itemView.findViewById(R.id.weather_min_tv);
        }
    }
}
