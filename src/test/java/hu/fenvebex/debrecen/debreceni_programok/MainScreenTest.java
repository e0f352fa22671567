/*
 * Robolectric tests of the main activity's navigation: drawer rows and toolbar items swap the
 * fragment in content_frame, back first closes the drawer, then pops, then finishes, a recreate
 * keeps the screen and back stack, and connectivity broadcasts swap in the offline screen. Each
 * test launches the activity and drives it by clicking views, then idles the main looper so posted
 * fragment transactions run. Checks go through shows(), which reads the fragment in content_frame
 * and the background of every drawer row. click() chains a click, an idle and that check, so each
 * step asserts both the screen and the single highlighted row.
 */
package hu.fenvebex.debrecen.debreceni_programok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.DashboardFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.favourites.FavoriteFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.offline.OfflineFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesListFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.search.SearchFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.settings.SettingsFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Every drawer row that shows() inspects: exactly the highlighted one must carry
     * rounded_transparent_corner and all others no background, so a row left out here is never
     * checked.
     */
    private static final int[] ROWS = {R.id.nav_prog, R.id.nav_rest, R.id.nav_acc, R.id.nav_settings, R.id.nav_search, R.id.nav_fav};

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void drawerRowsAndToolbarItemsOpenTheirScreens() {
        // The first screen is the dashboard, with the programs row highlighted.
        main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        shows(DashboardFragment.class, R.id.nav_prog);
        click(R.id.nav_rest, PlacesListFragment.class, R.id.nav_rest);
        click(R.id.nav_acc, PlacesListFragment.class, R.id.nav_acc);
        click(R.id.nav_settings, SettingsFragment.class, R.id.nav_settings);
        click(R.id.nav_fav, FavoriteFragment.class, R.id.nav_fav);
        click(R.id.nav_prog, DashboardFragment.class, R.id.nav_prog);
        // The search row opens a dialog instead of replacing the screen, so content_frame and the
        // highlight stay on the dashboard.
        click(R.id.nav_search, DashboardFragment.class, R.id.nav_prog);
        searchDialogShownThenClosed();
        // The result of clickMenuItem is asserted, so the activity must report the favourites
        // toolbar item as handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_fav));
        idle();
        shows(FavoriteFragment.class, R.id.nav_fav);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_search));
        idle();
        searchDialogShownThenClosed();
    }

    @Test
    public void backClosesTheDrawerThenPopsAndFinishesOnTheLastScreen() {
        main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        click(R.id.nav_settings, SettingsFragment.class, R.id.nav_settings);
        // Opened without animation so it is open at once; the back press below closes it with the
        // animation.
        main.drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Capped at 100 frames of 16 ms (1.6 s), so a drawer that never closes fails on the
        // assertion below instead of looping forever.
        for (int frame = 0; frame < 100 && main.drawer.isDrawerOpen(GravityCompat.START); frame++) {
            // the drawer slides on draw, which Robolectric leaves out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.drawer.computeScroll();
        }
        assertFalse(main.drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closed the drawer; the settings screen and its highlight are
        // unchanged.
        shows(SettingsFragment.class, R.id.nav_settings);
        main.onBackPressed();
        idle();
        // The second back press pops settings and returns to the dashboard.
        shows(DashboardFragment.class, R.id.nav_prog);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The third back press, on the last screen, finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void rotationKeepsTheScreenAndTheBackStack() {
        // Built through a controller rather than launched, so that recreate() can be called on it
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        main = controller.get();
        idle();
        click(R.id.nav_settings, SettingsFragment.class, R.id.nav_settings);
        // The helpers read the main field, so it must point at the recreated activity.
        main = controller.recreate().get();
        idle();
        assertTrue(screen() instanceof SettingsFragment);
        // Two back-stack entries after recreate show that the stack was restored rather than
        // started again.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        // Moves the recreated activity out of the resumed state before the test ends.
        controller.pause().stop();
    }

    @Test
    public void offlineScreenFollowsTheConnection() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Remembers the connected network so that it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Disconnected before launch, so the first screen is already offline.
        connect(cm, null);
        main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        shows(OfflineFragment.class, R.id.nav_prog);
        // Each of these rows keeps the offline screen and leaves the programs row highlighted;
        // favourites is not tried here.
        for (int row : new int[]{R.id.nav_prog, R.id.nav_rest, R.id.nav_acc, R.id.nav_settings, R.id.nav_search}) {
            click(row, OfflineFragment.class, R.id.nav_prog);
        }
        connect(cm, online);
        // Reconnecting replaces the offline screen with the dashboard.
        shows(DashboardFragment.class, R.id.nav_prog);
        connect(cm, null);
        assertTrue(screen() instanceof OfflineFragment);
    }

    /** Changes the active network as Android does: the new state, then the broadcast. */
    private static void connect(ConnectivityManager cm, NetworkInfo network) {
        // The state is set before the broadcast so that receivers read the new network, and the
        // idle runs what they post.
        shadowOf(cm).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private void click(int row, Class<? extends Fragment> screen, int highlighted) {
        // The row's click posts the fragment change, which is why the looper is idled before
        // shows() checks it.
        main.findViewById(row).performClick();
        idle();
        shows(screen, highlighted);
    }

    private void searchDialogShownThenClosed() {
        // The search dialog is found under the tag "fragment_edit_name"; dismissing it leaves
        // later steps without it on top.
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(dialog instanceof SearchFragment && ((DialogFragment) dialog).getDialog().isShowing());
        ((DialogFragment) dialog).dismiss();
        idle();
    }

    /** The screen in content_frame and the one highlighted drawer row. */
    private void shows(Class<? extends Fragment> screen, int highlighted) {
        // The failure message names the expected class and the fragment actually found, or null
        // when content_frame is empty.
        assertTrue(screen.getSimpleName() + " expected, found " + screen(), screen.isInstance(screen()));
        for (int row : ROWS) {
            Drawable background = main.findViewById(row).getBackground();
            // A row without a background counts as 0, and getCreatedFromResId gives the resource
            // id its drawable was loaded from.
            assertEquals(row == highlighted ? R.drawable.rounded_transparent_corner : 0,
                    background == null ? 0 : shadowOf(background).getCreatedFromResId());
        }
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void idle() {
        // Runs every task already due on the main looper, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
