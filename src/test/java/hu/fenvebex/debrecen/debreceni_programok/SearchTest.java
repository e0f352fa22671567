package hu.fenvebex.debrecen.debreceni_programok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.service.ApiClient;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesFragment;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Launched fresh in each setUp; StandIns.start stops the previous test's activity before this
     * one is made.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Goes through SplashScreenActivity first and returns the MainActivity the splash started.
        main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        // the dashboard fills the store with events and places
        StandIns.idleUntil(() -> !new PlaceDao().getAll().isEmpty() && ((ViewGroup) main.findViewById(R.id.events_rv)).getChildCount() > 0);
        // The dashboard's own requests may still be running once its list has rows, so wait for
        // them too.
        settle();
    }

    @Test
    public void searchFindsEventsAndPlacesIgnoringCaseAndAccents() {
        main.findViewById(R.id.nav_search).performClick();
        View search = dialogView();
        // An upper-case query without accents is expected to find the event whose title has both
        // lower case and accents.
        type(search, "DVORAK");
        assertEquals(Arrays.asList("Kodály Philharmonic: a Dvořák evening"), texts(search.findViewById(R.id.seach_event_rv), R.id.search_tv));
        type(search, "xyzzy");
        // A query with no match shows the empty-list layout instead of rows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_list_lly).getVisibility());

        // Switches the dialog from event results to place results; the query typed next searches
        // places.
        search.findViewById(R.id.place_search_tv).performClick();
        type(search, "foteri");
        assertEquals(View.GONE, search.findViewById(R.id.empty_list_lly).getVisibility());
        ViewGroup places = search.findViewById(R.id.seach_place_rv);
        assertEquals(Arrays.asList("Főtéri Pizzéria"), texts(places, R.id.search_tv));
        // Opening a place result replaces the content frame with PlacesFragment; settle lets that
        // screen's refresh finish first.
        places.getChildAt(0).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PlacesFragment);

        // short input shows the recent queries; picking one searches it again
        main.onOptionsItemSelected(Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.menu_search));
        // The dialog is opened this time from the options menu rather than the navigation button,
        // so both ways must show it.
        search = dialogView();
        search.findViewById(R.id.place_search_tv).performClick();
        // Two characters count as short input, so the recent queries are listed instead of
        // results.
        type(search, "fo");
        assertEquals(View.VISIBLE, search.findViewById(R.id.recently_search_lly).getVisibility());
        ViewGroup recent = search.findViewById(R.id.recent_searched_rv);
        // Only "foteri", the place query whose result was opened, is expected here; the event
        // queries typed earlier are not listed.
        assertEquals(Arrays.asList("foteri"), texts(recent, R.id.recent_search_tv));
        recent.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList("Főtéri Pizzéria"), texts(search.findViewById(R.id.seach_place_rv), R.id.search_tv));
    }

    @Test
    public void aPlaceWithoutPicturesShowsNoOtherPlacesPicture() {
        // Place 12 gets an empty gallery and is saved back to the store; the test relies on it
        // being the place that "bisztro" finds below.
        Place bistro = new PlaceDao().getOneById(12);
        bistro.setGallery(new RealmList<>());
        new PlaceDao().addOne(bistro);
        main.findViewById(R.id.nav_search).performClick();
        View search = dialogView();
        search.findViewById(R.id.place_search_tv).performClick();
        type(search, "foteri");
        ViewGroup places = search.findViewById(R.id.seach_place_rv);
        ImageView icon = places.getChildAt(0).findViewById(R.id.search_icon_iv);
        // Waits until the image loader has put Főtéri Pizzéria's picture into the first row, so
        // that row has a picture when it is reused.
        StandIns.idleUntil(() -> icon.getDrawable() != null);
        type(search, "bisztro");
        assertEquals(Arrays.asList("Nagyerdei Bisztró"), texts(places, R.id.search_tv));
        // The same first row now shows the bistro, which has no pictures, so its icon must be
        // empty rather than the pizzeria's.
        assertNull(((ImageView) places.getChildAt(0).findViewById(R.id.search_icon_iv)).getDrawable());
    }

    @Test
    public void recentQueriesKeepTheLastFiveWithoutRepeats() {
        // Seven queries, each opening its first event result; every one must therefore match at
        // least one event.
        for (String q : new String[] {"jazz", "JAZZ", "kodaly", "munkacsy", "carnival", "children", "DEBRECEN"}) {
            main.findViewById(R.id.nav_search).performClick();
            View search = dialogView();
            type(search, q);
            ((ViewGroup) search.findViewById(R.id.seach_event_rv)).getChildAt(0).performClick();
            settle();
            // Confirms the tap reached the event details screen before the next query.
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventFragment);
        }
        main.findViewById(R.id.nav_search).performClick();
        // The five newest queries are expected in the order they were entered; "jazz" and "JAZZ",
        // the two oldest, are no longer shown.
        assertEquals(Arrays.asList("kodaly", "munkacsy", "carnival", "children", "DEBRECEN"),
                texts(dialogView().findViewById(R.id.recent_searched_rv), R.id.recent_search_tv));
    }

    private View dialogView() {
        // The dialog is added through a fragment transaction, so the looper must run before the
        // fragment can be found.
        idle();
        // requireView throws if the dialog under this tag has not created its view yet.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).requireView();
    }

    private static void type(View search, String q) {
        ((SearchView) search.findViewById(R.id.search)).setQuery(q, false);
        idle();
    }

    /**
     * A RecyclerView has children only for the rows it has laid out, so this reads the visible
     * rows in display order.
     */
    private static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Waits until the back end's answers (the details screen's refresh of the store) have been handled. */
    private static void settle() {
        // StandIns.start makes Retrofit deliver answers on the main looper, so once no OkHttp call
        // is running the answers sit queued there and the idle below handles them.
        StandIns.idleUntil(() -> ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() == 0);
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving its clock forward.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
