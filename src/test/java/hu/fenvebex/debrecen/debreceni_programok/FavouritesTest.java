/*
 * Robolectric tests of FavoriteFragment. An event and a place liked from their lists appear on its
 * two tabs, and a place row's menu calls the place and removes it. Removing a favourite offline
 * and leaving before the failure is handled ends back on the dashboard. The field main is set by
 * each test and read by the helpers, so a test must assign it before calling them. Row actions go
 * through the first row's menu: pick opens it and performs an item, and menu also waits
 * afterwards.
 */
package hu.fenvebex.debrecen.debreceni_programok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.IsFavourite;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.DashboardFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.favourites.FavoriteFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** The list once its first row is laid out. */
    private RecyclerView list(int id) {
        // A row count above zero means the adapter has bound and laid out at least the first row,
        // which the helpers read.
        StandIns.idleUntil(() -> main.findViewById(id) != null && ((RecyclerView) main.findViewById(id)).getChildCount() > 0);
        return main.findViewById(id);
    }

    private static String name(RecyclerView rv) {
        return ((TextView) rv.getChildAt(0).findViewById(R.id.name_tv)).getText().toString();
    }

    /** Picks an item of the first row's menu. */
    private void menu(RecyclerView rv, int item) {
        pick(rv, item);
        // The condition is always true, so this only gives work queued by the picked action a
        // chance to run before the caller checks.
        StandIns.idleUntil(() -> true);
    }

    private static void pick(RecyclerView rv, int item) {
        rv.getChildAt(0).findViewById(R.id.fav_dot_lly).performClick();
        // Performs the item on the popup menu that the dot opened, as a tap on it would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /** Makes the event and the place favourites of this session on the server. */
    private void favourites(int event, int place) throws Exception {
        String token = PrefsUtils.getSingleString(main, "X-Session-Token");
        // Sent through the API service directly, so the server holds these favourites without
        // going through the app's screens.
        IsFavourite yes = new IsFavourite();
        yes.setIs_favorite(true);
        DebrecenApplication.getApiService().setEventFavourite(token, "en", event, yes).execute();
        DebrecenApplication.getApiService().setFavouritePlace(token, "en", place, yes).execute();
    }

    @Test
    public void likedEventAndPlaceShowInFavouritesAndOneIsRemoved() {
        main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        RecyclerView events = list(R.id.events_rv);
        String event = name(events);
        events.getChildAt(0).findViewById(R.id.heart_iv).performClick();
        // The store counting one favourite event shows that the like was handled.
        StandIns.idleUntil(() -> new EventDao().getAllFavourite().size() == 1);
        // nav_rest opens the places list in program_rv.
        main.findViewById(R.id.nav_rest).performClick();
        RecyclerView places = list(R.id.program_rv);
        String place = name(places);
        places.getChildAt(0).findViewById(R.id.heart_iv).performClick();
        StandIns.idleUntil(() -> new PlaceDao().getAllFavourite().size() == 1);

        // Favourites open on the events tab; place_search_tv below switches to places.
        main.findViewById(R.id.nav_fav).performClick();
        assertEquals(event, name(list(R.id.favourite_rv)));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoriteFragment);
        main.findViewById(R.id.place_search_tv).performClick();
        RecyclerView fav = list(R.id.favourite_rv);
        assertEquals(place, name(fav));

        // calling asks for the phone permission first, and calls on the next tap once granted
        menu(fav, R.id.favourite_call);
        // Without the permission the first call only requests it, which Robolectric records as a
        // REQUEST_PERMISSIONS activity.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        menu(fav, R.id.favourite_call);
        // Once the permission is granted, the same menu item dials the stored phone number of the
        // favourite place.
        assertEquals("tel:" + new PlaceDao().getAllFavourite().get(0).getContact_phone(), shadowOf(main).getNextStartedActivity().getDataString());

        menu(fav, R.id.favourite_delete);
        // The row disappears and the store loses the place.
        StandIns.idleUntil(() -> fav.getChildCount() == 0);
        assertTrue(new PlaceDao().getAllFavourite().isEmpty());
        // the heart of the toolbar opens favourites again on the places tab, now empty on the server
        shadowOf(main).clickMenuItem(R.id.menu_fav);
        // A different favourite_rv view shows that a new screen was built; its empty view shows
        // the server has no favourite place left.
        StandIns.idleUntil(() -> main.findViewById(R.id.favourite_rv) != fav && main.findViewById(R.id.empty_list_lly).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.favourite_rv)).getChildCount());
    }

    @Test
    public void unlikeFailingAfterLeavingFavourites() throws Exception {
        main = DashboardTest.openDashboard();
        // Event 1 and place 11 become favourites on the server, so both tabs have a row.
        favourites(1, 11);
        main.findViewById(R.id.nav_fav).performClick();
        list(R.id.favourite_rv);
        main.findViewById(R.id.place_search_tv).performClick();
        RecyclerView fav = list(R.id.favourite_rv);
        // Uses pick, not menu, so nothing waits before leaveBeforeAnswer captures the loading
        // dialog and presses back.
        StandIns.withoutBackend(() -> EventDetailsTest.leaveBeforeAnswer(main, () -> pick(fav, R.id.favourite_delete)));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
    }
}
