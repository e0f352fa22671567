/*
 * Robolectric tests of the programme list and of EventDao's time, label and distance queries. UI
 * tests open the dashboard, enter the list through more_program_lly and switch tabs: 0 lists by
 * time, 1 by distance with a GPS prompt, 2 in label sections, 3 on a map with a list below. The
 * static helpers read rows, names, labels, hearts and map markers, and they also serve
 * PlacesListTest. The DAO tests store events built from JSON, with plain second values as times,
 * and compare the order of the returned ids. The tall screen qualifier gives the RecyclerView room
 * to lay out many rows, and the helpers read only the rows laid out as its children.
 */
package hu.fenvebex.debrecen.debreceni_programok;

import static hu.fenvebex.debrecen.debreceni_programok.DashboardTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.NotificationModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.calendar_picker.CalendarPickerFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.ProgramListFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ProgramListTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    static void idle() {
        // Runs every task already due on the main looper, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names(MainActivity main) {
        idle();
        // Idles first so pending list updates are laid out; only rows present as children of
        // program_rv count.
        return texts(main.findViewById(R.id.program_rv), R.id.name_tv);
    }

    /** Waits for the list (some screens are built in the background), then compares. */
    static void assertNames(MainActivity main, String... expected) {
        List<String> want = Arrays.asList(expected);
        // When the wait fails with an AssertionError, assertEquals runs once more to fail with
        // both lists in the message.
        try {
            StandIns.idleUntil(() -> want.equals(names(main)));
        } catch (AssertionError e) {
            assertEquals(want, names(main));
        }
    }

    /** The row of the list that shows the name. */
    static View row(MainActivity main, String name) {
        idle();
        RecyclerView rv = main.findViewById(R.id.program_rv);
        // Scans the laid-out children in order and returns the first whose name_tv texts include
        // the name.
        for (int i = 0; ; i++) {
            if (texts(rv.getChildAt(i), R.id.name_tv).contains(name)) return rv.getChildAt(i);
        }
    }

    /** The map once its markers are on it. */
    static MapboxMap map(MainActivity main) {
        // A one-element array, because the callback lambda cannot assign a local variable.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // Waits both for the map callback and for at least one marker, so callers can count or tap
        // markers.
        StandIns.idleUntil(() -> map[0] != null && map[0].getMarkers().size() > 0);
        return map[0];
    }

    /** A tap on the map at the marker of the place. */
    static void tapMarker(MainActivity main, LatLng place) {
        // Called first so the markers are on the map before its screen point is computed.
        map(main);
        MapView mapView = main.findViewById(R.id.mapView);
        PointF p = mapView.toScreenLocation(place);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap at the marker's projected
        // position.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** The event's label with the text. */
    static View label(View root, String text) {
        // Only views with the tagTextView id can match; the search is depth-first and returns null
        // when nothing matches.
        if (root.getId() == R.id.tagTextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = label(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static int heart(View row) {
        // The resource id the heart background was loaded from, such as full_heart for a liked
        // event.
        return shadowOf(row.findViewById(R.id.heart_iv).getBackground()).getCreatedFromResId();
    }

    @Test
    public void programListByTimeCategoryMapAndDistanceLikesOpensAndNarrowsByLabel() {
        MainActivity main = DashboardTest.openDashboard();
        main.findViewById(R.id.more_program_lly).performClick();
        // the week's events by start, then the one that started before and still runs
        assertNames(main, "Children's Day in the Nagyerdő", "Flower Carnival – opening concert", "Debrecen Jazz Days",
                "Kodály Philharmonic: a Dvořák evening", "Wine Court on Kossuth Square", "Open-air cinema at the Water Tower",
                "The Munkácsy Trilogy – permanent exhibition");
        // The list header opens the calendar picker dialog under the tag "fragment_edit_name", and
        // its back button closes it again.
        main.findViewById(R.id.list_header_lly).performClick();
        idle();
        CalendarPickerFragment picker = (CalendarPickerFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        picker.requireView().findViewById(R.id.back_btn).performClick();

        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        // Waits until more than three section headers are laid out, then expects the first four in
        // alphabetical order.
        StandIns.idleUntil(() -> texts(main.findViewById(R.id.program_rv), R.id.section_header).size() > 3);
        List<String> sections = texts(main.findViewById(R.id.program_rv), R.id.section_header);
        assertEquals(Arrays.asList("canceled", "children", "classical", "concert"), sections.subList(0, 4));

        tabs.getTabAt(3).select();
        idle();
        assertEquals(6, map(main).getMarkers().size()); // the Kölcsey Centre holds two events
        // The marker at the Kölcsey Centre lists both of its events below the map.
        tapMarker(main, new LatLng(47.529, 21.6255));
        assertNames(main, "Debrecen Jazz Days", "Kodály Philharmonic: a Dvořák evening");
        View list = main.findViewById(R.id.program_rv); // whole, at the bottom of the screen
        // The list keeps its full layout height, and its bottom is aligned with its parent's
        // bottom.
        assertEquals(list.getLayoutParams().height, list.getHeight());
        assertEquals(((View) list.getParent()).getHeight(), list.getBottom());

        tabs.getTabAt(1).select();
        idle();
        // Without the location permission, the distance tab shows the prompt asking to allow it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.gps_enabling_layout).getVisibility());
        assertEquals(main.getString(R.string.gps_permission_enable), DashboardTest.text(main, R.id.enable_gps_tv));
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // location allowed and GPS turned on in the settings, then back to the tab
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Leaving the tab and coming back makes it check the permission and the provider again.
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        Location here = new Location(LocationManager.GPS_PROVIDER); // Piac utca, by the Kölcsey Centre
        here.setLatitude(47.53);
        here.setLongitude(21.625);
        // After the simulated fix, the events are listed nearest first, and the prompt is gone.
        shadowOf(locations).simulateLocation(here);
        assertNames(main, "Debrecen Jazz Days", "Kodály Philharmonic: a Dvořák evening", "Wine Court on Kossuth Square",
                "The Munkácsy Trilogy – permanent exhibition", "Flower Carnival – opening concert",
                "Open-air cinema at the Water Tower", "Children's Day in the Nagyerdő");
        assertEquals(View.GONE, main.findViewById(R.id.gps_enabling_layout).getVisibility());

        // like: the list rebuilt from the store, then the dashboard refetched from the server, show it
        tabs.getTabAt(0).select();
        row(main, "Flower Carnival – opening concert").findViewById(R.id.heart_iv).performClick();
        StandIns.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the spinner of the request
        tabs.getTabAt(1).select();
        // Waits until the distance list has been rebuilt, so that the heart is read from the new
        // rows.
        StandIns.idleUntil(() -> names(main).get(0).equals("Debrecen Jazz Days"));
        assertEquals(R.drawable.full_heart, heart(row(main, "Flower Carnival – opening concert")));
        main.getOnBackPressedDispatcher().onBackPressed();
        DashboardTest.waitForDashboard(main);
        RecyclerView dashboard = main.findViewById(R.id.events_rv);
        // Back on the dashboard, its row at index 1 must also show the full heart.
        assertEquals(R.drawable.full_heart, heart(dashboard.getChildAt(1)));

        // a tap opens the event, whose "free" label lists the free events of the range
        main.findViewById(R.id.more_program_lly).performClick();
        idle();
        row(main, "Children's Day in the Nagyerdő").performClick();
        EventFragment event = (EventFragment) DashboardTest.shown(main);
        // The row opened event 4, passed to the event screen as "focused event id".
        assertEquals(4, event.requireArguments().getInt("focused event id"));
        View[] free = new View[1];
        StandIns.idleUntil(() -> (free[0] = label(event.requireView(), "free")) != null);
        free[0].performClick();
        assertNames(main, "Children's Day in the Nagyerdő", "Wine Court on Kossuth Square", "Open-air cinema at the Water Tower");
        assertEquals("FREE", DashboardTest.text(main, R.id.list_header_tv));
    }

    @Test
    public void labelOfAnEventOpenedFromANotificationListsTheWeeksEventsWithIt() {
        // an event of a later day, so that it is in the week at any time of day
        NotificationModel push = new Gson().fromJson("{\"topic\":\"event_5_android\",\"target_type\":\"event\",\"target_id\":5}", NotificationModel.class);
        MainActivity main = StandIns.launch(new Intent(Intent.ACTION_MAIN).putExtra("content", push));
        View[] classical = new View[1];
        // The event screen loads after launch, so the test waits until its "classical" label
        // exists before tapping it.
        StandIns.idleUntil(() -> (classical[0] = label(DashboardTest.shown(main).requireView(), "classical")) != null);
        classical[0].performClick();
        assertNames(main, "Kodály Philharmonic: a Dvořák evening");
    }

    @Test
    public void eventsWithoutPicturesOrWithoutAPlaceAreListedSortedAndMapped() {
        MainActivity main = DashboardTest.openDashboard();
        // Times are in seconds: soon is one hour from now, and each event runs until an hour after
        // that.
        long soon = System.currentTimeMillis() / 1000 + 3600;
        // Emptied first so that only these two events are in the store.
        new EventDao().deleteAll();
        new EventDao().addList(Arrays.asList(
                event(1, soon, soon + 3600, 47.6, ",\"name\":\"No pictures\",\"gallery\":[],\"tags\":[\"x\"]"),
                event(2, soon + 60, soon + 3600, 0, ",\"name\":\"No place\",\"tags\":[\"x\"]")));
        main.findViewById(R.id.more_program_lly).performClick();
        assertNames(main, "No pictures", "No place");
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        // Both events carry the single tag x, so there is exactly one section.
        StandIns.idleUntil(() -> texts(main.findViewById(R.id.program_rv), R.id.section_header).equals(Arrays.asList("x")));
        assertNames(main, "No pictures", "No place");
        tabs.getTabAt(3).select();
        // Event 2 is stored with latitude 0, and the map must leave it out.
        assertEquals(1, map(main).getMarkers().size()); // only the one with a place
    }

    @Test
    public void listLeftWhileWaitingForTheFirstPositionClosesQuietly() {
        MainActivity main = DashboardTest.openDashboard();
        // Permission granted and GPS on but no position simulated, so the list is still waiting
        // for a first fix when back leaves it.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.more_program_lly).performClick();
        assertTrue(DashboardTest.shown(main) instanceof ProgramListFragment);
        DashboardTest.back(main);
    }

    /** An event in the store; its place lies on the meridian 21.6 at the given latitude. */
    private static Event event(int id, long start, long end, double latitude, String more) {
        // The event's place always gets longitude 21.6; the extra fields in more are appended to
        // the JSON as they are.
        return new Gson().fromJson("{\"id\":" + id + ",\"start_time\":" + start + ",\"end_time\":" + end
                + ",\"place\":{\"latitude\":" + latitude + ",\"longitude\":21.6}" + more + "}", Event.class);
    }

    private static List<Integer> ids(List<Event> events) {
        List<Integer> ids = new ArrayList<>();
        for (Event e : events) ids.add(e.getId());
        return ids;
    }

    @Test
    public void windowQueriesListEventsStartingInsideByStartThenThoseStillRunning() {
        // Window 1000..2000: 2 (1000), 1 (1500) and 3 (2000) start inside and are ordered by
        // start, then 5 (400..3000) and 4 (500..1000) are still running, ordered by start 400
        // before 500.
        new EventDao().addList(Arrays.asList(
                event(1, 1500, 1600, 47.6, ""), event(2, 1000, 1100, 47.7, ""), event(3, 2000, 2100, 47.7, ""),
                event(4, 500, 1000, 47.7, ""), event(5, 400, 3000, 47.6, ""),
                event(6, 500, 999, 47.6, ""), event(7, 2001, 2100, 47.6, "")));
        // window 1000..2000 with both ends inclusive; ended before it (6) or starting after it (7): left out
        assertEquals(Arrays.asList(2, 1, 3, 5, 4), ids(new EventDao().getAllByTimeSort(1000, 2000, null)));
        // getAllBetweenDate returns the same ids in the same order as the time-sorted query.
        assertEquals(Arrays.asList(2, 1, 3, 5, 4), ids(new EventDao().getAllBetweenDate(1000, 2000)));
        // Only events whose place is at 47.6, 21.6 match: 1 starts inside the window and 5 is
        // still running, while 6 ended before it and 7 starts after it.
        assertEquals(Arrays.asList(1, 5), ids(new EventDao().getAllByNameLatLng(new LatLng(47.6, 21.6), 1000, 2000, null)));
    }

    @Test
    public void labelsNarrowTheWindowAndDistanceOrdersItNearestFirst() {
        new EventDao().addList(Arrays.asList(
                event(1, 1100, 1200, 47.9, ",\"is_free\":true,\"tags\":[\"x\"]"),
                event(2, 1200, 1300, 47.6, ",\"is_canceled\":true,\"tags\":[\"y\"]"),
                event(3, 1300, 1400, 47.7, ",\"tags\":[\"x\",\"y\"]"),
                event(4, 900, 1500, 47.55, ",\"is_free\":true"),
                event(5, 2500, 2600, 47.5, ",\"is_free\":true,\"tags\":[\"x\"]")));
        EventDao dao = new EventDao();
        // "free" selects the is_free events: 1 starts inside the window and 4 (900..1500) is still
        // running, while 5 starts at 2500, after the window.
        assertEquals(Arrays.asList(1, 4), ids(dao.getAllByTimeSort(1000, 2000, "free")));
        // "canceled" selects the one event with is_canceled set.
        assertEquals(Arrays.asList(2), ids(dao.getAllByTimeSort(1000, 2000, "canceled")));
        assertEquals(Arrays.asList(1, 3), ids(dao.getAllByTimeSort(1000, 2000, "x")));
        // Tags are matched with their case, so "X" finds nothing.
        assertEquals(Arrays.asList(), ids(dao.getAllByTimeSort(1000, 2000, "X")));
        LatLng here = new LatLng(47.5, 21.6);
        // Ordered by distance from latitude 47.5: 4 (47.55), 2 (47.6), 3 (47.7), 1 (47.9); event 5
        // lies outside the window.
        assertEquals(Arrays.asList(4, 2, 3, 1), ids(dao.getAllByDistance(here, 1000, 2000, null)));
        assertEquals(Arrays.asList(3, 1), ids(dao.getAllByDistance(here, 1000, 2000, "x")));
        assertEquals(Arrays.asList(4, 1), ids(dao.getAllByDistance(here, 1000, 2000, "free")));
        // Among the events tagged y, only 3 sits at 47.7; 2 has the tag but is at 47.6.
        assertEquals(Arrays.asList(3), ids(dao.getAllByNameLatLng(new LatLng(47.7, 21.6), 1000, 2000, "y")));
    }
}
