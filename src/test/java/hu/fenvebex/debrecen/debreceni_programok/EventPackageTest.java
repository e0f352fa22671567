/*
 * Robolectric tests of event packages. A dashboard package tile opens EventPackageFragment with
 * its events and collections, a collection opens EventsCollectionsFragment, and a package link
 * opens the package even on first launch. The tests reuse the view search, click and server
 * helpers of EventDetailsTest. events reads names from whatever fragment is in the content frame,
 * so it works on both the package and the collection screen. The failure test taps a heart with
 * the backend away and leaves by back before the failure is handled, first from a collection and
 * then from a package.
 */
package hu.fenvebex.debrecen.debreceni_programok;

import static hu.fenvebex.debrecen.debreceni_programok.EventDetailsTest.awaitEvent;
import static hu.fenvebex.debrecen.debreceni_programok.EventDetailsTest.click;
import static hu.fenvebex.debrecen.debreceni_programok.EventDetailsTest.content;
import static hu.fenvebex.debrecen.debreceni_programok.EventDetailsTest.find;
import static hu.fenvebex.debrecen.debreceni_programok.EventDetailsTest.serverFavourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.DashboardFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.EventsAdapter;
import hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage.EventPackageFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage.EventsCollectionsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: event packages and collections. */
@RunWith(RobolectricTestRunner.class)
public class EventPackageTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** Names of the events listed by the current screen's events_rv, once it has them. */
    static String events(MainActivity main) {
        // A one-element array lets the lambda hand back the list it found, since a lambda cannot
        // assign to an outer local.
        RecyclerView[] rv = new RecyclerView[1];
        StandIns.idleUntil(() -> (rv[0] = content(main).requireView().findViewById(R.id.events_rv)).getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (Event e : ((EventsAdapter) rv[0].getAdapter()).getEventsList()) names.add(e.getName());
        return names.toString();
    }

    @Test
    public void packageTileShowsEventsAndCollections() throws Exception {
        MainActivity main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        click(main, R.id.package_rv, "Festival week in Debrecen");
        StandIns.idleUntil(() -> content(main) instanceof EventPackageFragment);
        // The package lists five events, in this order.
        assertEquals("[Flower Carnival – opening concert, Debrecen Jazz Days, Children's Day in the Nagyerdő, "
                + "Kodály Philharmonic: a Dvořák evening, Wine Court on Kossuth Square]", events(main));
        RecyclerView collections = content(main).requireView().findViewById(R.id.collection_rv);
        assertEquals(2, collections.getAdapter().getItemCount());

        // Child 1 is the second collection, whose three events are checked next.
        collections.getChildAt(1).performClick();
        StandIns.idleUntil(() -> content(main) instanceof EventsCollectionsFragment);
        assertEquals("[Children's Day in the Nagyerdő, Wine Court on Kossuth Square, Nagyerdő Run]", events(main));

        // like from the collection: server and store
        StandIns.idleUntil(() -> find(main.findViewById(R.id.events_rv), "Nagyerdő Run") != null);
        // The matched text sits inside a row; the loop below climbs to the row's own view, the
        // direct child of the RecyclerView, which holds the heart.
        View row = find(main.findViewById(R.id.events_rv), "Nagyerdő Run");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.heart_iv).performClick();
        // The null check covers a store that does not yet hold event 9.
        StandIns.idleUntil(() -> new EventDao().getOneById(9) != null && new EventDao().getOneById(9).isIs_favorite());
        assertEquals("9", serverFavourites(main));

        // a tap opens the event
        row.performClick();
        awaitEvent(main, "Nagyerdő Run");
        assertTrue(find(main.findViewById(R.id.label_view), "running") != null);
    }

    /** Taps the heart of the named row while the server is down and leaves by back before the failure is handled. */
    static void likeFailsAfterLeaving(MainActivity main, String name) throws Exception {
        StandIns.idleUntil(() -> find(main.findViewById(R.id.events_rv), name) != null);
        View row = find(main.findViewById(R.id.events_rv), name);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        View heart = row.findViewById(R.id.heart_iv);
        // The dialog shown before the taps; a different latest dialog shows that the like's
        // request has started.
        Dialog before = ShadowDialog.getLatestDialog();
        StandIns.withoutBackend(() -> EventDetailsTest.leaveBeforeAnswer(main, () -> {
            // a heart ignores taps within 400 ms of the last one
            while (ShadowDialog.getLatestDialog() == before) heart.performClick();
        }));
    }

    @Test
    public void likeFailingAfterLeavingTheCollectionOrThePackage() throws Exception {
        MainActivity main = DashboardTest.openDashboard();
        click(main, R.id.package_rv, "Festival week in Debrecen");
        StandIns.idleUntil(() -> content(main) instanceof EventPackageFragment);
        // Waits for the package's events to be listed before a collection is tapped.
        events(main);
        ((RecyclerView) main.findViewById(R.id.collection_rv)).getChildAt(1).performClick();
        StandIns.idleUntil(() -> content(main) instanceof EventsCollectionsFragment);
        // Back from the collection is expected to return to the package screen.
        likeFailsAfterLeaving(main, "Nagyerdő Run");
        assertTrue(content(main) instanceof EventPackageFragment);

        // Back to the dashboard, then into the package again, this time liking from the package's
        // own event list.
        DashboardTest.back(main);
        click(main, R.id.package_rv, "Festival week in Debrecen");
        StandIns.idleUntil(() -> content(main) instanceof EventPackageFragment);
        likeFailsAfterLeaving(main, "Debrecen Jazz Days");
        assertTrue(content(main) instanceof DashboardFragment);
    }

    @Test
    public void packageDeepLinkOnFirstLaunch() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.debrecen.example/hu/turista/programcsomagok/1-fesztivalhet"));
        // Only create runs, so the activity is not yet started and the dashboard has not shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).create();
        MainActivity main = controller.get();
        // the link's answer comes before the dashboard has shown (and fetched the packages)
        StandIns.idleUntil(() -> {
            main.getSupportFragmentManager().executePendingTransactions();
            return main.getSupportFragmentManager().findFragmentByTag(EventPackageFragment.TAG) != null;
        });
        // The rest of the lifecycle runs only after the package fragment has been added.
        controller.start().postCreate(null).resume().visible();
        StandIns.idleUntil(() -> content(main) instanceof EventPackageFragment);
        assertTrue(events(main).startsWith("[Flower Carnival"));
        // Two collections, as when opened from the tile, even though the dashboard did not fetch
        // the packages first.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.collection_rv)).getAdapter().getItemCount());
        controller.pause().stop();
    }
}
