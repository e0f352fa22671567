/*
 * Drives MainActivity under Robolectric to check the dashboard: the week's events and header, the
 * featured pager, the five-day forecast and its caching, the tiles that open other fragments,
 * answers that arrive after the screen is destroyed, and the date range picker. The static helpers
 * wait on laid-out rows, collect texts from the view tree and idle the main looper, and the other
 * tests reuse them. The tests that need the network bring up local HttpServers and point the app
 * at them through system properties.
 */
package hu.fenvebex.debrecen.debreceni_programok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import hu.fenvebex.debrecen.debreceni_programok.data.dao.WeatherDao;
import hu.fenvebex.debrecen.debreceni_programok.enums.PlaceType;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.ProgramListFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage.EventPackageFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesListFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * StandIns is started before each test, so every test begins from the same setup.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /**
     * Returns only once all three dashboard lists have laid-out rows.
     */
    static MainActivity openDashboard() {
        MainActivity main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        waitForDashboard(main);
        return main;
    }

    /**
     * Used after every navigation back to the dashboard as well, since its lists are filled again.
     */
    static void waitForDashboard(MainActivity main) {
        StandIns.idleUntil(() -> rows(main, R.id.events_rv) > 0 && rows(main, R.id.weather_rv) > 0 && rows(main, R.id.package_rv) > 0);
    }

    /**
     * Counts laid-out children, not adapter items; a missing view counts as 0 so the wait can go
     * on.
     */
    static int rows(MainActivity main, int id) {
        RecyclerView rv = main.findViewById(id);
        return rv == null ? 0 : rv.getChildCount();
    }

    /** The texts of the views with the given id inside root, in layout order. */
    static List<String> texts(View root, int id) {
        // Depth-first, parent before children, so the list follows the order of the view tree.
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static Fragment shown(MainActivity main) {
        // Idling first lets pending fragment transactions commit, so the lookup sees the fragment
        // just opened.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void back(MainActivity main) {
        main.getOnBackPressedDispatcher().onBackPressed();
        waitForDashboard(main);
    }

    @Test
    public void dashboardShowsTheWeeksEventsFeaturedPackagesPlacesAndWeather() throws Exception {
        // Seconds divided by 10800 gives the index of the current three-hour slot; it is taken
        // before and after opening, as the slot can change in between.
        long slotBefore = System.currentTimeMillis() / 1000 / 10800;
        MainActivity main = openDashboard();
        long slotAfter = System.currentTimeMillis() / 1000 / 10800;

        // Today to a week later: six events start in the week and one runs through it; five show.
        assertEquals(Arrays.asList("Children's Day in the Nagyerdő", "Flower Carnival – opening concert", "Debrecen Jazz Days",
                "Kodály Philharmonic: a Dvořák evening", "Wine Court on Kossuth Square"), texts(main.findViewById(R.id.events_rv), R.id.name_tv));
        // Seven events fall in the week and five are listed, hence "2 more".
        assertEquals("2 more programs", text(main, R.id.more_program_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_program_lly).getVisibility());
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 7);
        SimpleDateFormat f = new SimpleDateFormat("d. MMMM", Locale.ENGLISH);
        // The header is "d. MMMM - d. MMMM" from today to a week later, lowercased.
        assertEquals((f.format(Calendar.getInstance().getTime()) + " - " + f.format(end.getTime())).toLowerCase(), text(main, R.id.current_date_tv));
        // four featured events, one dot each
        assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabDots)).getTabCount());

        // five days of eight three-hour readings: minimum, maximum and the icon of the warmest slot
        List<String> shown = weatherRows(main);
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.weather_rv)).getAdapter().getItemCount());
        // The rows must match what is expected from either slot, taking only as many as are laid
        // out.
        assertTrue(shown.toString(), expectedWeather(slotBefore).subList(0, shown.size()).equals(shown)
                || expectedWeather(slotAfter).subList(0, shown.size()).equals(shown));
        // the first start asks twice (nothing stored, no expiry): the store still holds five days
        weatherFetched();
        // The store keeps five day entries even though the first start asks twice.
        assertEquals(5, new WeatherDao().getAll().get(0).getList().size());

        // the tiles
        RecyclerView packages = main.findViewById(R.id.package_rv);
        // the package, then the all-programs tile (a picture without a name)
        assertEquals(Arrays.asList("Festival week in Debrecen", ""), texts(packages, R.id.package_name_tv));
        // The second tile opens the list of all programs.
        packages.getChildAt(1).findViewById(R.id.package_root_rly).performClick();
        assertTrue(shown(main) instanceof ProgramListFragment);
        back(main);
        packages = main.findViewById(R.id.package_rv);
        packages.getChildAt(0).findViewById(R.id.package_root_rly).performClick();
        // The package tile passes its id under the "event package id" argument.
        assertEquals(1, shown(main).requireArguments().getInt("event package id"));
        assertTrue(shown(main) instanceof EventPackageFragment);
        back(main);
        main.findViewById(R.id.bars_layout).performClick();
        // The bars tile opens the places list with PlaceType.RESTAURANTS as its argument.
        assertEquals(PlaceType.RESTAURANTS, shown(main).requireArguments().getSerializable("place type"));
        assertTrue(shown(main) instanceof PlacesListFragment);
        back(main);
        main.findViewById(R.id.acc_layout).performClick();
        assertEquals(PlaceType.ACCOMODATION, shown(main).requireArguments().getSerializable("place type"));
    }

    /** "min max icon" of each weather row laid out. */
    static List<String> weatherRows(MainActivity main) {
        // Builds strings comparable with expectedWeather: min and max texts plus the icon code.
        List<String> rows = new ArrayList<>();
        RecyclerView weather = main.findViewById(R.id.weather_rv);
        for (int i = 0; i < weather.getChildCount(); i++) {
            View row = weather.getChildAt(i);
            // The icon is found through the resource id the background drawable was made from.
            int icon = shadowOf(row.findViewById(R.id.weather_type_iv).getBackground()).getCreatedFromResId();
            rows.add(texts(row, R.id.weather_min_tv).get(0) + " " + texts(row, R.id.weather_max_tv).get(0) + " "
                    + main.getResources().getResourceEntryName(icon).substring(1, 3));
        }
        return rows;
    }

    /** Waits until the weather fetches started so far have run, then for their results on the main looper. */
    static void weatherFetched() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
        // every task queued before it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails if the queued work has not finished within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Idling the main looper delivers the finished tasks' results to the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardOpenedAgainWithinTwoHoursShowsTheStoredForecastWithoutAsking() throws Exception {
        MainActivity main = openDashboard();
        List<String> first = weatherRows(main);
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back for the URL.
        HttpServer forecast = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        forecast.createContext("/", ex -> {
            asked.incrementAndGet();
            // Status 200 with an error body that holds no forecast.
            byte[] body = "{\"cod\":\"404\",\"message\":\"city not found\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        forecast.start();
        System.setProperty("weather.base.url", "http://127.0.0.1:" + forecast.getAddress().getPort());
        try {
            main.findViewById(R.id.nav_prog).performClick();
            waitForDashboard(main);
            assertEquals(first, weatherRows(main));
            // No request within the stored time window: the forecast comes from the store.
            assertEquals(0, asked.get());

            // expired, and the answer holds no forecast: the stored one stays, and the next opening asks again
            PrefsUtils.setSingleLong(main, "weather time", 1);
            main.findViewById(R.id.nav_prog).performClick();
            waitForDashboard(main);
            weatherFetched();
            assertEquals(1, asked.get());
            assertEquals(first, weatherRows(main));
            // The failed answer leaves the stored time untouched, so the next opening asks again.
            assertEquals(1, PrefsUtils.getSingleLong(main, "weather time"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            forecast.stop(0);
        }
    }

    @Test
    public void answersArrivingAfterTheDashboardIsGoneAreLetGo() throws Exception {
        // The server below takes the port given by the api.base.url property.
        StandIns.withoutBackend(() -> {
            // a back end that answers only once the screen is closed
            CountDownLatch closed = new CountDownLatch(1);
            HttpServer slow;
            try {
                // Binding to the API port makes the app's requests reach this server.
                slow = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("api.base.url")).getPort()), 0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Each request is held until the activity is destroyed, then answered with 503.
            slow.createContext("/", ex -> {
                try {
                    closed.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                byte[] body = "{\"code\":\"503\"}".getBytes();
                ex.sendResponseHeaders(503, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            // A thread pool lets several held requests wait at once instead of queuing behind one
            // another.
            slow.setExecutor(Executors.newCachedThreadPool());
            slow.start();
            try {
                // The activity goes through its whole lifecycle to destroyed while its requests
                // are still unanswered.
                Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
                closed.countDown();
                // The looper is run for two wall-clock seconds so the late answers arrive; the
                // test passes if nothing fails during them.
                long end = System.currentTimeMillis() + 2000;
                StandIns.idleUntil(() -> System.currentTimeMillis() > end);
            } finally {
                slow.stop(0);
            }
        });
    }

    @Test
    public void pickedRangeIsStoredAndReloadsTheDashboard() {
        MainActivity main = openDashboard();
        // Opens the range picker dialog, found below by its "fragment_edit_name" tag.
        main.findViewById(R.id.programs_date_rly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        View dialog = picker.requireView();
        dialog.findViewById(R.id.done_btn).performClick();
        // Done with no range picked shows a toast and leaves the dialog open.
        assertEquals(main.getString(R.string.calendar_not_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.getDialog().isShowing());

        // The range runs from nine to eleven days ahead, outside the default week.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, 9);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 2);
        tapDay(dialog, from);
        tapDay(dialog, to);
        dialog.findViewById(R.id.done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done with a range closes the dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
        SimpleDateFormat f = new SimpleDateFormat("d. MMMM", Locale.ENGLISH);
        String header = (f.format(from.getTime()) + " - " + f.format(to.getTime())).toLowerCase();
        List<String> expected = Arrays.asList("Basketball final at the Főnix Hall", "The Munkácsy Trilogy – permanent exhibition");
        // Waits until the events list shows exactly the two events of the picked range.
        StandIns.idleUntil(() -> expected.equals(texts(main.findViewById(R.id.events_rv), R.id.name_tv)));
        assertEquals(header, text(main, R.id.current_date_tv));
        // With all events shown, the "more programs" row is gone.
        assertEquals(View.GONE, main.findViewById(R.id.more_program_lly).getVisibility());
    }

    /** Taps the day's cell in the calendar, turning to later months as needed. */
    private static void tapDay(View dialog, Calendar day) {
        // Calendar.MONTH counts from 0 and CalendarDay from 1, hence the +1.
        CalendarDay tag = CalendarDay.from(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        // Clicks the view whose content description is "Next" until a cell tagged with the day is
        // present.
        while (dialog.findViewWithTag(tag) == null) {
            ArrayList<View> next = new ArrayList<>();
            dialog.findViewsWithText(next, "Next", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            next.get(0).performClick();
        }
        dialog.findViewWithTag(tag).performClick();
    }

    /** "min max icon" of each day, from the stand-in's readings for an answer starting in that slot. */
    private static List<String> expectedWeather(long slot) throws Exception {
        // Reads the readings of the first city in the forecast data file the test compares
        // against.
        JsonArray readings = JsonParser.parseString(Files.readString(Path.of("stubs/servers/forecast-data.json")))
                .getAsJsonObject().getAsJsonArray("cities").get(0).getAsJsonObject().getAsJsonArray("readings");
        List<String> days = new ArrayList<>();
        for (int d = 0; d < 5; d++) {
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            String icon = null;
            for (int s = 0; s < 8; s++) {
                // The answer starts at slot % 8 and each day spans eight readings, wrapping at the
                // end: for slot % 8 = 3, day 1, s 0 the index is 11 modulo the count.
                JsonObject r = readings.get((int) ((slot % 8 + d * 8 + s) % readings.size())).getAsJsonObject();
                // Kelvin to Celsius rounded to two decimals: 290.0 gives 16.85.
                double lo = Math.round((r.get("temp_min").getAsDouble() - 273.15) * 100) / 100.0;
                double hi = Math.round((r.get("temp_max").getAsDouble() - 273.15) * 100) / 100.0;
                min = Math.min(min, lo);
                // Strict > keeps the icon of the first reading with the day's highest maximum.
                if (hi > max) {
                    max = hi;
                    icon = r.getAsJsonObject("weather").get("icon").getAsString().substring(0, 2);
                }
            }
            // The int cast drops the fraction toward zero: 16.85 gives 16 and -0.5 gives 0.
            days.add((int) min + " " + (int) max + " " + icon);
        }
        return days;
    }
}
