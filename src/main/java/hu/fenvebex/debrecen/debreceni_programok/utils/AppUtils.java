/*
 * Static helpers used across screens: a double-tap guard, accent stripping, connectivity,
 * permission and GPS checks, app version lookup, localized date and address formatting, countdown
 * arithmetic, and favourite add/remove through DAOs. Date helpers take Unix timestamps in seconds
 * and multiply them by 1000. They pick Hungarian patterns when lang is "hu" and English ones for
 * any other value, and they format in the device's default time zone. The only mutable state is
 * the last accepted click time, which the double-tap guard shares between all callers.
 */
package hu.fenvebex.debrecen.debreceni_programok.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import hu.fenvebex.debrecen.debreceni_programok.data.dao.FavouriteEventsDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.FavouritePlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.EventPlace;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.TimesModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.PlaceFavourite;

import io.realm.RealmList;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class is a big fix tool for every methods
 * that generating or shortening any strings
 * or sort any date.
 */
public class AppUtils {
    private static final String TAG = AppUtils.class.getCanonicalName();
    /**
     * Window in milliseconds within which a second call counts as a double click.
     */
    private static final int mDoubleClickInterval = 500;
    /**
     * Static, so every caller shares one timestamp; it starts at 0, so the first call is never a
     * double click.
     */
    private static long LAST_CLICK_TIME;


    /**
     * Returns true if called again within the double click interval.
     */
    public static boolean doubleClickHaldler() {
        boolean isDoubleClick;
        long now = System.currentTimeMillis();
        // Only accepted clicks move LAST_CLICK_TIME. For example, calls at 0, 300 and 700 ms give
        // false, true, false: 300 is within 500 of 0, while 700 is 700 after the last accepted
        // click.
        if (now - LAST_CLICK_TIME <= mDoubleClickInterval) {
            isDoubleClick = true;
            Log.d(TAG, "doubleClickHaldler:  TRUE");
        } else {
            isDoubleClick = false;
            Log.d(TAG, "doubleClickHaldler:  FALSE");
            // Updated only here, so repeated rejected taps do not extend the window.
            LAST_CLICK_TIME = System.currentTimeMillis();
        }
        return isDoubleClick;
    }

    /**
     * Remove accented characters on method call.
     *
     * @param input
     * @return string
     */
    public static String stripAccents(String input) {
        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // then drops those marks. For example, "é" becomes "e"; null passes through as null.
        return input == null ? null
                : Normalizer.normalize(input, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Check if device connected to internet
     *
     * @param context The actual context
     * @return true or false
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context yields false instead of failing on getSystemService.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        boolean isOnline = netInfo != null && netInfo.isConnected();
        return isOnline;
    }

    public static boolean checkLocationPermission(Context context) {
        // Before Android 6.0, location permissions are granted at install time, so no runtime
        // check is needed. From 6.0 on, either fine or coarse permission is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean checkGpsIsenabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location being on still returns
        // false.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }

    }
    /**
     * Get current version number with android get package info.
     * @param context
     * @return String
     */
    public static String getVersionNumber(Context context) {
        // The empty string is returned when the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     * Get version code with android get package info.
     * @param context
     * @return int
     */
    public static int getVersionCode(Context context) {
        // -1 marks a failed package lookup and is never a real version code.
        int code = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Get start/end date and return with good format for app
     *
     * @param start_date
     * @param end_date
     * @param lang
     * @return String
     */
    public static String getDate(long start_date, long end_date, String lang) {
        StringBuilder stringBuilder = new StringBuilder();
        SimpleDateFormat dateFormat;
        // Any lang other than "hu" falls back to English month names and day-first order.
        if (lang.equals("hu")) {
            dateFormat = new SimpleDateFormat("MMMM d.", new Locale("hu"));
        } else {
            dateFormat = new SimpleDateFormat("d. MMMM", Locale.ENGLISH);
        }

        Calendar s = Calendar.getInstance();
        Calendar e = Calendar.getInstance();

        // The inputs are seconds, and the Calendars use the default time zone to decide whether
        // both ends fall on the same calendar day.
        s.setTimeInMillis(start_date * 1000L);
        e.setTimeInMillis(end_date * 1000L);


        // Same day: start date and time plus the end time only, e.g. English 3 May 10:00 to 12:00
        // gives "3. MAY 10:00 - 12:00". Both timestamps being 0 also lands here, because both map
        // to the same epoch day.
        if (s.get(Calendar.YEAR) == e.get(Calendar.YEAR) && s.get(Calendar.DAY_OF_YEAR) == e.get(Calendar.DAY_OF_YEAR)) {

            SimpleDateFormat simpleDateFormat;
            SimpleDateFormat simpleDateFormatTime;
            if (lang.equals("hu")) {
                simpleDateFormat = new SimpleDateFormat("MMMM d. HH:mm ", new Locale("hu"));
                simpleDateFormatTime = new SimpleDateFormat("HH:mm", new Locale("hu"));
            } else {
                simpleDateFormat = new SimpleDateFormat("d. MMMM HH:mm", Locale.ENGLISH);
                simpleDateFormatTime = new SimpleDateFormat("HH:mm ", Locale.ENGLISH);
            }

            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            simpleDateFormatTime.setTimeZone(TimeZone.getDefault());
            // Upper-casing affects the month name only, since digits and separators are unchanged.
            stringBuilder.append(simpleDateFormat.format(new Date(start_date * 1000L)).toUpperCase());
            stringBuilder.append(" - ");
            stringBuilder.append(simpleDateFormatTime.format(new Date(end_date * 1000L)).toUpperCase());

        } else {

            // Zero skips that end of the range, so a start of 0 with a later end gives a string
            // beginning with " - ".
            if (start_date != 0) {
                stringBuilder.append(dateFormat.format(new Date(start_date * 1000L)).toUpperCase());
            }

            if (end_date != 0) {
                stringBuilder.append(" - " + dateFormat.format(new Date(end_date * 1000L)).toUpperCase());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Abbreviated month names without times and without a same-day check, so equal days print
     * twice, e.g. "3. MAY - 3. MAY"; a zero timestamp omits its part.
     */
    public static String getDateShort(long start_date, long end_date, String lang) {
        StringBuilder stringBuilder = new StringBuilder();
        SimpleDateFormat dateFormat;
        if (lang.equals("hu")) {
            dateFormat = new SimpleDateFormat("MMM d.", new Locale("hu"));

        } else {
            dateFormat = new SimpleDateFormat("d. MMM", Locale.ENGLISH);
        }

        dateFormat.setTimeZone(TimeZone.getDefault());
        if (start_date != 0) {
            stringBuilder.append(dateFormat.format(new Date(start_date * 1000L)).toUpperCase());
        }

        if (end_date != 0) {
            stringBuilder.append(" - " + dateFormat.format(new Date(end_date * 1000L)).toUpperCase());
        }
        return stringBuilder.toString();
    }

    /**
     * Get list with times for different dates
     *
     * @param times
     * @param lang
     * @return
     */
    public static LinkedHashMap<String, ArrayList<String>> getTimesForEvent(RealmList<TimesModel> times, String lang) {

        // Collects the time ranges of the current day label until the label changes.
        ArrayList<String> arrayList = new ArrayList<>();
        LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();

        SimpleDateFormat formatOfDay;
        SimpleDateFormat formatOfTime;
        if (lang.equals("hu")) {
            formatOfDay = new SimpleDateFormat("MMMM d.", new Locale("hu"));
            formatOfTime = new SimpleDateFormat("HH:mm", new Locale("hu"));
        } else {
            formatOfDay = new SimpleDateFormat("d. MMMM", Locale.ENGLISH);
            formatOfTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        }

        formatOfDay.setTimeZone(TimeZone.getDefault());
        formatOfTime.setTimeZone(TimeZone.getDefault());
        Calendar s = Calendar.getInstance();
        Calendar e = Calendar.getInstance();

        // Initial value of date
        String lastDate = "";

        // Loop with times
        for (TimesModel mTimesModel : times) {
            // Only the Calendars are used for the same-day test; the day label always comes from
            // the start time.
            s.setTimeInMillis(mTimesModel.getStart_time() * 1000L);
            e.setTimeInMillis(mTimesModel.getEnd_time() * 1000L);
            // The day label serves as the map key, so two entries group together only when their
            // formatted start days match.
            String actualDate = formatOfDay.format(new Date(mTimesModel.getStart_time() * 1000L));

            // Set first iteration date
            if (lastDate.trim().isEmpty()) {
                lastDate = actualDate;
            }

            // Entries whose start and end fall on different days are skipped entirely.
            // DateFormat.format accepts the Long millisecond value directly.
            if (s.get(Calendar.YEAR) == e.get(Calendar.YEAR) && s.get(Calendar.DAY_OF_YEAR) == e.get(Calendar.DAY_OF_YEAR)) {
                // date - String to compare between actualdate
                if (lastDate.equals(actualDate)) {
                    arrayList.add(formatOfTime.format(mTimesModel.getStart_time() * 1000L).concat(" - ")
                            .concat(formatOfTime.format(mTimesModel.getEnd_time() * 1000L)));
                } else {

                    // The finished day is stored when the label changes. Only consecutive entries
                    // are grouped; if a label appears again later, put replaces its earlier list.
                    map.put(lastDate, arrayList);
                    arrayList = new ArrayList<>();
                    arrayList.add(formatOfTime.format(mTimesModel.getStart_time() * 1000L).concat(" - ")
                            .concat(formatOfTime.format(mTimesModel.getEnd_time() * 1000L)));
                    lastDate = actualDate;
                }
            }
        }
        // Stores the last day. For example, English entries 3 May 10:00-12:00, 3 May 14:00-16:00
        // and 4 May 10:00-11:00 give {"3. May": ["10:00 - 12:00", "14:00 - 16:00"], "4. May":
        // ["10:00 - 11:00"]}. An empty list gives one key "" mapped to an empty list.
        map.put(lastDate, arrayList);


        return map;
    }

    /**
     * Get right date format to Event detail
     *
     * @param start_date
     * @param end_date
     * @param lang
     * @return
     */
    public static String getDateForEvent(long start_date, long end_date, String lang) {
        StringBuilder stringBuilder = new StringBuilder();
        SimpleDateFormat dateFormat;
        if (lang.equals("hu")) {
            dateFormat = new SimpleDateFormat("yyyy. MMMM d.", new Locale("hu"));
        } else {
            dateFormat = new SimpleDateFormat("d. MMMM yyyy", Locale.ENGLISH);
        }

        dateFormat.setTimeZone(TimeZone.getDefault());
        Calendar s = Calendar.getInstance();
        Calendar e = Calendar.getInstance();

        s.setTimeInMillis(start_date * 1000L);
        e.setTimeInMillis(end_date * 1000L);

        // Same branching as getDate, but the patterns include the year.
        if (s.get(Calendar.YEAR) == e.get(Calendar.YEAR) && s.get(Calendar.DAY_OF_YEAR) == e.get(Calendar.DAY_OF_YEAR)) {

            SimpleDateFormat simpleDateFormat;
            SimpleDateFormat simpleDateFormatTime;
            if (lang.equals("hu")) {
                simpleDateFormat = new SimpleDateFormat("yyyy MMMM d. HH:mm ", new Locale("hu"));
                simpleDateFormatTime = new SimpleDateFormat("HH:mm", new Locale("hu"));
            } else {
                simpleDateFormat = new SimpleDateFormat("MMMM d. yyyy HH:mm", Locale.ENGLISH);
                simpleDateFormatTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            }

            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            simpleDateFormatTime.setTimeZone(TimeZone.getDefault());
            stringBuilder.append(simpleDateFormat.format(new Date(start_date * 1000L)).toUpperCase());
            stringBuilder.append(" - ");
            stringBuilder.append(simpleDateFormatTime.format(new Date(end_date * 1000L)).toUpperCase());

        } else {

            if (start_date != 0) {
                stringBuilder.append(dateFormat.format(new Date(start_date * 1000L)).toUpperCase());
            }

            if (end_date != 0) {
                stringBuilder.append(" - " + dateFormat.format(new Date(end_date * 1000L)).toUpperCase());
            }
        }
        // The final lower-casing undoes the upper-casing above, so month names come out in lower
        // case.
        return stringBuilder.toString().toLowerCase();
    }

    /**
     * Get format to EVENTPLACE data
     *
     * @param place
     * @return
     */
    public static String getEventPlace(EventPlace place) {
        StringBuilder stringBuilder = new StringBuilder();
        // A zip code of 0 means absent. Town gets ", " even when no address line follows, e.g.
        // "1234 Town, Main St 1" or "1234 Town, ".
        if (place.getZip_code() != 0) {
            stringBuilder.append(place.getZip_code() + " ");
        }

        if (place.getTown() != null) {
            stringBuilder.append(place.getTown() + ", ");
        }

        if (place.getAddress_line() != null) {
            stringBuilder.append(place.getAddress_line());
        }
        return stringBuilder.toString();
    }

    /**
     * Format PLACE data
     *
     * @param place
     * @return
     */
    public static String getPlace(Place place) {
        StringBuilder stringBuilder = new StringBuilder();
        // Same rules as getEventPlace, applied to a Place.
        if (place.getZip_code() != 0) {
            stringBuilder.append(place.getZip_code() + " ");
        }

        if (place.getTown() != null) {
            stringBuilder.append(place.getTown() + ", ");
        }

        if (place.getAddress_line() != null) {
            stringBuilder.append(place.getAddress_line());
        }
        return stringBuilder.toString();
    }

    /**
     * Convert timestamps and return count down date of an event.
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public static long[] printDifference(long startDate, long endDate) {

        // No locale is given, so the pattern uses the default locale; the result is only parsed
        // back below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getDefault());
        format.format(startDate);
        // endDate is in seconds; formatting and parsing it back yields a Date at endDate*1000 ms.
        // If parsing failed, d2 stays at the current time.
        String endD = format.format((endDate * 1000));
        //milliseconds
        Date d1 = new Date();
        Date d2 = new Date();
        try {
            // startDate is applied as epoch milliseconds as given, without the *1000 used for
            // endDate.
            d1.setTime(startDate);
            d2 = format.parse(endD);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A negative diff means the end has passed; integer division then makes every component
        // negative or zero.
        long diff = d2.getTime() - d1.getTime();


        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + diff);

        // Splits diff into a remainder-based clock. For example, 90061000 ms gives 1 day, 1 hour,
        // 1 minute, 1 second.
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                diffDays,
                diffHours,
                diffMinutes,
                diffSeconds);
        // The order is days, hours, minutes, seconds, then the total milliseconds.
        return new long[]{diffDays, diffHours, diffMinutes, diffSeconds, diff};

    }

    /**
     * Date is tomorrow? true/false
     */

    public static boolean isTomorrow(Date date) {
        // Shifting the date back one day and asking whether that is today means, for example,
        // tomorrow 10:00 minus 24 h equals today 10:00, which gives true.
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Favourite management
     * DB manipulation with dao
     **/

    /**
     * Add one event to database
     *
     * @param event
     */
    public static void addEventToFavourite(Event event) {
        // A new DAO is created for each call; the whole Event is passed.
        FavouriteEventsDao favouriteEventsDao = new FavouriteEventsDao();
        favouriteEventsDao.addOne(event);

    }

    /**
     * Remove selected event from database
     *
     * @param event
     */
    public static void removeEventToFavourite(Event event) {
        FavouriteEventsDao favouriteEventsDao = new FavouriteEventsDao();
        // Removal is by the event's id only.
        favouriteEventsDao.deleteOne(event.getId());
    }

    /**
     * Add one place to database
     *
     * @param placeFavourite
     */
    public static void addPlaceToFavourite(PlaceFavourite placeFavourite) {
        FavouritePlaceDao favouritePlaceDao = new FavouritePlaceDao();
        // A new DAO per call here as well; the whole PlaceFavourite is stored.
        favouritePlaceDao.addOne(placeFavourite);
    }

    /**
     * Remove selected place from database
     *
     * @param placeFavourite
     */
    public static void removePlaceToFavourite(PlaceFavourite placeFavourite) {
        FavouritePlaceDao favouritePlaceDao = new FavouritePlaceDao();
        // Removal is by the favourite's id.
        favouritePlaceDao.deleteOne(placeFavourite.getId());
    }
}
