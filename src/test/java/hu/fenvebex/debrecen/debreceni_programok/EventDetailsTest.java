/*
 * Robolectric tests of the event and place detail screens of MainActivity and of their image
 * gallery, plus helpers that EventPackageTest and FavouritesTest reuse. Most checks find views by
 * id or by exact text, click them, and wait through StandIns.idleUntil for the expected fragment
 * or text before asserting. Buttons that leave the app are checked by the intent they start, read
 * from the Robolectric shadow of the activity. leaveBeforeAnswer keeps the order the failure tests
 * need: start a request, capture its loading dialog, press back, then wait for the dialog to
 * close.
 */
package hu.fenvebex.debrecen.debreceni_programok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;

import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.DashboardFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.EventsAdapter;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.ProgramListFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 7 (event details) and job 14 (gallery). */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    static final String NAME = "Flower Carnival – opening concert";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** The first shown view under root whose text is text, or null. */
    static TextView find(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search does not descend into
        // it; the match is exact and case-sensitive, unlike DeepLinkTest.shows.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view with that text under the view of that id, or its nearest clickable parent. */
    static void click(MainActivity main, int id, String text) {
        // Waits for the text to appear first, since the list or screen may still be loading.
        StandIns.idleUntil(() -> find(main.findViewById(id), text) != null);
        // The match is often a plain label; the loop below climbs to the first ancestor that has a
        // click listener and clicks that.
        View v = find(main.findViewById(id), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Waits for the event screen showing that name. */
    static void awaitEvent(MainActivity main, String name) {
        // Compares the header title too, so an earlier event screen still in the frame does not
        // satisfy the wait.
        StandIns.idleUntil(() -> content(main) instanceof EventFragment && name.equals(text(main, R.id.header_title_tv)));
    }

    /** Clicks the view of that id and returns the intent it started. */
    static Intent started(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Returns the next intent the shadow recorded as started, or null if the click started
        // none.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Ids of the favourite events that the server holds for this session. */
    static String serverFavourites(MainActivity main) throws Exception {
        // Asks the server for this session's favourite events, using the session token kept in
        // prefs under "X-Session-Token".
        List<Event> items = DebrecenApplication.getApiService()
                .getFavouritedEvents(PrefsUtils.getSingleString(main, "X-Session-Token"), "en", true).execute().body().getItems();
        StringBuilder ids = new StringBuilder();
        // Ids are joined with no separator: event 1 alone gives "1", none gives "", and events 1
        // and 9 would give "19".
        for (Event e : items) ids.append(e.getId());
        return ids.toString();
    }

    @Test
    public void eventDetailsFromDashboardRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so that neither the distance line nor the ACTION_CALL from the phone
        // row waits on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS provider whose fix is simulated once the event screen is open.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        click(main, R.id.events_rv, NAME);
        awaitEvent(main, NAME);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.52);
        here.setLongitude(21.629);
        // The fix lies about 0.033 degrees of latitude south of the event's point in the road link
        // (47.553, 21.628); the screen is expected to show that as "3 km".
        shadowOf(lm).simulateLocation(here);
        // Waits for the distance to be filled in before reading it.
        StandIns.idleUntil(() -> text(main, R.id.distance_tv).length() > 0);
        assertEquals("3 km", text(main, R.id.distance_tv));

        LocalDate day = LocalDate.now().plusDays(1);
        // The date line is tomorrow in English, written as month name, day with a dot and year,
        // all in lower case, followed by the hour range.
        assertEquals(day.format(DateTimeFormatter.ofPattern("MMMM d. yyyy", Locale.ENGLISH)).toLowerCase() + " 18:00 - 21:00", text(main, R.id.date_tv));
        assertEquals("4032 Debrecen, Nagyerdei park 1.", text(main, R.id.address_tv));
        assertEquals("+36 30 500 1010", text(main, R.id.phone_tv));
        assertEquals("Debreceni Művelődési Központ", text(main, R.id.company_tv));
        assertTrue(text(main, R.id.description_tv).startsWith("The opening concert"));
        assertNotNull(find(main.findViewById(R.id.label_view), "concert"));

        // like and unlike: server, store and the event's push topic
        main.findViewById(R.id.like_btn).performClick();
        // Liking subscribes to the event's push topic; waiting for that makes sure the like has
        // been handled before the store and the server are checked.
        StandIns.idleUntil(() -> FirebaseMessaging.getInstance().getSubscribedTopics().contains("event_1_android"));
        assertTrue(new EventDao().getOneById(1).isIs_favorite());
        assertEquals("1", serverFavourites(main));
        main.findViewById(R.id.like_btn).performClick();
        StandIns.idleUntil(() -> !FirebaseMessaging.getInstance().getSubscribedTopics().contains("event_1_android"));
        assertFalse(new EventDao().getOneById(1).isIs_favorite());
        assertEquals("", serverFavourites(main));

        // The share button starts a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT
        // extra, as does the mail intent further down.
        Intent share = started(main, R.id.share_lly).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.debrecen.example/en/tourist/events/1-flower-carnival-opening-concert", share.getStringExtra(Intent.EXTRA_TEXT));
        Intent calendar = started(main, R.id.calendar_lly);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals(NAME, calendar.getStringExtra("title"));
        // Epoch milliseconds of tomorrow at 18:00 in the device zone; the end is three hours (3 ×
        // 3 600 000 ms) later, matching 18:00 - 21:00.
        long start = day.atTime(18, 0).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000;
        assertEquals(start, calendar.getLongExtra("beginTime", 0));
        assertEquals(start + 3 * 3600000, calendar.getLongExtra("endTime", 0));
        assertEquals("http://maps.google.com/maps?q=loc:47.553,21.628 (" + NAME + ")", started(main, R.id.road_lly).getDataString());
        assertEquals("https://www.karneval.example", started(main, R.id.web_rly).getDataString());
        Intent call = started(main, R.id.phone_rly);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+36 30 500 1010", call.getDataString());
        Intent mail = started(main, R.id.mail_rly).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@karneval.example", mail.getData().getSchemeSpecificPart());
        assertEquals("https://www.facebook.example/viragkarneval", started(main, R.id.facebook_rly).getDataString());

        // a label opens the program list narrowed by it: a tag, and "free" on a free event
        click(main, R.id.label_view, "festival");
        // The "festival" tag narrows the program list to the opening concert alone.
        assertEquals("[" + NAME + "]", programList(main));
        // Opens event 6 directly, without going through a dashboard row.
        main.startEventFragment(6);
        awaitEvent(main, "Wine Court on Kossuth Square");
        // Tapping the calendar row reveals one row per time span; the third of the three covers
        // 12:00 - 22:00.
        main.findViewById(R.id.calendar_rly).performClick();
        ViewGroup times = main.findViewById(R.id.times_container_layout);
        assertEquals(View.VISIBLE, times.getVisibility());
        assertEquals(3, times.getChildCount());
        assertEquals("12:00 - 22:00", ((TextView) times.getChildAt(2).findViewById(R.id.hours_tv)).getText().toString());
        click(main, R.id.label_view, "free");
        // The "free" label lists the free Wine Court but not the concert.
        assertTrue(programList(main).contains("Wine Court on Kossuth Square"));
        assertFalse(programList(main).contains(NAME));
    }

    /**
     * Runs request, which starts a call behind a loading dialog, leaves the screen by back before
     * the answer is handled, then lets the answer come.
     */
    static void leaveBeforeAnswer(MainActivity main, Runnable request) {
        request.run();
        // Runs the fragment transaction now, so the loading dialog is shown before it is captured
        // as the latest dialog.
        main.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Back is pressed while the request is still open, so the answer arrives after the screen
        // has gone.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // The dialog closing marks the answer as handled; the callers then check which fragment
        // remains.
        StandIns.idleUntil(() -> !loading.isShowing());
    }

    @Test
    public void leavingBeforeTheEventArrivesOffline() throws Exception {
        MainActivity main = DashboardTest.openDashboard();
        // With the backend away the request fails, and that failure is handled after back has
        // returned to the dashboard.
        StandIns.withoutBackend(() -> leaveBeforeAnswer(main, () -> main.startEventFragment(1)));
        assertTrue(content(main) instanceof DashboardFragment);
    }

    /** Names of the events that the program list shows. */
    static String programList(MainActivity main) {
        // Waits for the adapter too, as the fragment can be in place before its list is bound.
        StandIns.idleUntil(() -> content(main) instanceof ProgramListFragment && ((RecyclerView) main.findViewById(R.id.program_rv)).getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (Event e : ((EventsAdapter) ((RecyclerView) main.findViewById(R.id.program_rv)).getAdapter()).getEventsList()) names.add(e.getName());
        // List.toString gives "[a, b]", which the assertions compare or search.
        return names.toString();
    }

    @Test
    public void galleryGridAndSliderOfEventAndPlace() {
        MainActivity main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        main.startEventFragment(1);
        awaitEvent(main, NAME);
        // Event 1 has three gallery images; place 11 below has two.
        assertGallery(main, NAME, 3);
        main.startPlaceFragment(11);
        // Waits on the header title, which the event screen also has, so the name must change to
        // the place's.
        StandIns.idleUntil(() -> "Csokonai Kisvendéglő".equals(text(main, R.id.header_title_tv)));
        assertGallery(main, "Csokonai Kisvendéglő", 2);
    }

    /** "Show all" opens the grid of count images; a tap on the last opens the slider there. */
    static void assertGallery(MainActivity main, String name, int count) {
        main.findViewById(R.id.show_all_tv).performClick();
        // Dialogs are found by tag in the fragment manager; the wait covers the transaction that
        // adds them.
        StandIns.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_gallery_dialog") != null);
        DialogFragment gallery = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_gallery_dialog");
        assertEquals(name, ((TextView) gallery.requireView().findViewById(R.id.gallery_name_tv)).getText().toString());
        GridView grid = gallery.requireView().findViewById(R.id.gridView);
        assertEquals(count, grid.getAdapter().getCount());
        // Clicks the last image, at position count - 1; for three images that is position 2, where
        // the slider must open.
        grid.performItemClick(grid.getAdapter().getView(count - 1, null, grid), count - 1, count - 1);
        StandIns.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") != null);
        DialogFragment slider = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        ViewPager pager = slider.requireView().findViewById(R.id.pager);
        assertEquals(count, pager.getAdapter().getCount());
        assertEquals(count - 1, pager.getCurrentItem());
        slider.dismiss();
        // Both dialogs are closed and the gallery's removal awaited, so the next call finds a new
        // dialog under the tag rather than this one.
        gallery.dismiss();
        StandIns.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_gallery_dialog") == null);
    }
}
