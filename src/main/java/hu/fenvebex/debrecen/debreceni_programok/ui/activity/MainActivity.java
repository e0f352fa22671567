/*
 * Single host activity: it inflates the drawer layout and toolbar, picks the first screen from the
 * launch intent and the connection state, and swaps every screen into content_frame through
 * FragmentGun. Drawer rows, toolbar menu items, deep-link URLs and notification payloads all end
 * in the start*Fragment helpers, while setCustomMenu keeps exactly one drawer row highlighted.
 * Fragments call back through the public toggle and setNavigationToggleProperties, and EventBus
 * events for network changes and menu selection arrive only between onStart and onStop. Without a
 * connection most entry points go to OfflineFragment instead.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EPackageDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.NetworkStateChanged;
import hu.fenvebex.debrecen.debreceni_programok.data.model.NotificationModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.AppBarEventModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Events;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage.EPackage;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Places;
import hu.fenvebex.debrecen.debreceni_programok.enums.PlaceType;
import hu.fenvebex.debrecen.debreceni_programok.service.ServiceControllers;
import hu.fenvebex.debrecen.debreceni_programok.ui.calendar_picker.CalendarPickerFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.DashboardFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage.EventPackageFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.favourites.FavoriteFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.offline.OfflineFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesListFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.search.SearchFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.settings.SettingsFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.FragmentGun;
import hu.fenvebex.debrecen.debreceni_programok.utils.PermissionManager;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Alap activity.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getCanonicalName();
    private LinearLayout nav_prog, nav_rest, nav_acc, nav_settings, nav_search, nav_fav;
    private FrameLayout contentFrame;
    private LinearLayout app_bar;

    /**
     * Shared with fragments: turning its drawer indicator off makes the toolbar button act as back
     * (see setNavigationItemListenerForToolbarButton).
     */
    public ActionBarDrawerToggle toggle;
    public DrawerLayout drawer;
    private NavigationView navigationView;
    private ImageView toolbarSearchIcon;
    private ImageView toolbarHeartIcon;
    private BroadcastReceiver internetReciever;
    /**
     * Set only when the launch intent carried a NotificationModel under "content"; while it is
     * non-null, reconnect events no longer force the dashboard.
     */
    NotificationModel notificationModel;

    /**
     * Menu item for showing the search button.
     */
    public MenuItem searchMenuItem;

    /**
     * Requests the notification permission unless a rationale should be shown.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void requestPermissionsNotification() {
        // Asks only when no rationale is due; if the system says a rationale should be shown,
        // nothing is requested here.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.POST_NOTIFICATIONS)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                    998);
        }
    }

    /**
     * Called when the activity is starting. This is where most initialization should go: calling setContentView(int) to inflate the activity's UI,
     * using findViewById(int) to programmatically interact with widgets in the UI, calling managedQuery(android.net.Uri, String[], String, String[], String)
     * to retrieve cursors for data being displayed, etc. You can call finish() from within this function, in which case onDestroy() will be immediately
     * called without any of the rest of the activity lifecycle (onStart(), onResume(), onPause(), etc) executing.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first: actions and the start helpers use the views, drawer and
        // navigationView that it looks up.
        init();
        actions();
        // Deep-link lookups are sent before the connection and notification checks below. The
        // fragments they start are opened from their callbacks, so they can replace the screen
        // chosen here. A recreated activity (e.g. after rotation) gets its screens and back stack
        // back from the fragment manager, so neither the lookups nor the first screen run again.
        if (savedInstanceState == null) {
            isDeepLinkDataIsEnable();
        }
        // Picks the first screen: offline when there is no connection; otherwise a notification
        // may pick an event or place, and every other case falls back to the dashboard.
        if (savedInstanceState != null) {
            // Only the notification payload is read again, for the reconnect handling.
            if (AppUtils.isNetworkAvailable(this)) {
                notificationModel = (NotificationModel) getIntent().getSerializableExtra("content");
            }
        } else if (AppUtils.isNetworkAvailable(this)) {
            if (getIntent().getSerializableExtra("content") != null) {
                notificationModel = (NotificationModel) getIntent().getSerializableExtra("content");
                if (notificationModel != null) {
                    // The general topics, English or Hungarian, always open the dashboard,
                    // whatever the target.
                    if (notificationModel.getTopic().equals("general_v1_android_en") || notificationModel.getTopic().equals("general_v1_android_hu")) {
                        startDashboardFragment();
                    } else {
                        // A target id of 0 counts as missing. Example: target_type "place" with id
                        // 42 opens PlacesFragment for 42, while any type other than "event" or
                        // "place" opens the dashboard.
                        if (notificationModel.getTarget_type() != null && notificationModel.getTarget_id() != 0) {
                            if (notificationModel.getTarget_type().equals("event")) {
                                startEventFragment(notificationModel.getTarget_id());
                            } else if (notificationModel.getTarget_type().equals("place")) {
                                startPlaceFragment(notificationModel.getTarget_id());
                            } else {
                                startDashboardFragment();
                            }
                        } else {
                            startDashboardFragment();
                        }
                    }
                } else {
                    startDashboardFragment();
                }
            } else {
                startDashboardFragment();
            }
        } else {
            startOfflineFragment();
        }

        // Highlights the programs row at launch even when the offline screen or a notification
        // target was chosen.
        setCustomMenu(nav_prog);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, which
        // requestPermissionsNotification is annotated to require.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissionsNotification();
        }
    }

    private boolean isOfflineFragmentVisible() {
        // The lookup is by tag, so it depends on startOfflineFragment passing OfflineFragment.TAG;
        // it returns false when the fragment is missing or hidden.
        OfflineFragment offlineFragment = (OfflineFragment) getSupportFragmentManager().findFragmentByTag(OfflineFragment.TAG);
        return offlineFragment != null && offlineFragment.isVisible();
    }

    private void init() {
        setContentView(R.layout.activity_main);
        contentFrame = findViewById(R.id.content_frame);
        nav_prog = findViewById(R.id.nav_prog);
        nav_rest = findViewById(R.id.nav_rest);
        nav_acc = findViewById(R.id.nav_acc);
        nav_settings = findViewById(R.id.nav_settings);
        nav_search = findViewById(R.id.nav_search);
        nav_fav = findViewById(R.id.nav_fav);
        app_bar = findViewById(R.id.app_bar_lly);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before the drawer toggle is built on it, and
        // the toggle must exist before the listener and sync calls that follow.
        setSupportActionBar(toolbar);
        initNavigationDrawer();
        setNavigationItemListenerForToolbarButton();
        setNavigationToggleProperties();

        PermissionManager.checkGpsPermissions(this, 600);

    }

    private void isDeepLinkDataIsEnable() {
        String action = getIntent().getAction();

        Uri data = getIntent().getData();
        Log.d(TAG, "run: " + action);

        // Intents without data, such as plain launches, skip deep-link handling. Matching is a
        // substring test on the whole URI, tried in order, so the first matching branch wins.
        // Hungarian and English event and place paths share a lookup; only the Hungarian package
        // path is matched.
        if (data != null) {
            String eventMainPart = data.toString();

            Log.d(TAG, "run uri data: " + data.toString());
            if (eventMainPart.contains("/hu/turista/esemenyek")) {
                getDeepLinkDatasForEvent(eventMainPart);
            } else if (eventMainPart.contains("/en/tourist/events")) {
                getDeepLinkDatasForEvent(eventMainPart);
            } else if (eventMainPart.contains("/hu/turista/latnivalok")) {
                getDeepLinkDatasForPlaces(eventMainPart);
            } else if (eventMainPart.contains("/en/tourist/places")) {
                getDeepLinkDatasForPlaces(eventMainPart);
            } else if (eventMainPart.contains("/hu/turista/programcsomagok")) {
                getDeepLinkDatasForEventPackage(eventMainPart);
            }
        }
    }

    /**
     * Resolves the URL to event packages and opens the first one's id; when success is false or
     * the list is null or empty, the current screen stays.
     */
    private void getDeepLinkDatasForEventPackage(String url) {
        ServiceControllers.getDeeplinkDatasForEventPackage(getApplicationContext(), url, new ServiceControllers.EventPackagesRequest() {
            @Override
            public void onRequestSuccess(boolean success, List<EPackage> ePackages) {
                if (success) {
                    if (ePackages != null && ePackages.size() > 0) {
                        new EPackageDao().addList(ePackages);
                        startEventPackageListFragment(ePackages.get(0).getId());
                    }
                }
            }
        });
    }

    /**
     * Sends the deep-link URL for lookup and opens EventFragment for the first item returned; null
     * or empty results and failures leave the screen as it is, and failures are only logged.
     */
    private void getDeepLinkDatasForEvent(String url) {

        ServiceControllers.getDeeplinkDatasForEvent(this, url, new ServiceControllers.OnFeaturedRequest() {
            @Override
            public void onRequestSuccess(Events events) {
                if (events != null) {
                    if (events.getItems() != null && events.getItems().size() > 0) {
                        startEventFragment(events.getItems().get(0).getId());
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                Log.d(TAG, "onRequestFailure: " + false);
            }
        });
    }

    private void getDeepLinkDatasForPlaces(String url) {
        // Same flow as the event lookup, but opens PlacesFragment for the first item.
        ServiceControllers.getDeeplinkDatasForPlaces(this, url, new ServiceControllers.OnPlacesRequest() {
            @Override
            public void onRequestSuccess(Places places) {
                if (places != null) {
                    if (places.getItems() != null && places.getItems().size() > 0) {
                        startPlaceFragment(places.getItems().get(0).getId());
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                Log.d(TAG, "onRequestFailure: " + false);
            }
        });
    }

    private void actions() {

        // Every drawer row except favourites works the same way. Offline, it shows OfflineFragment
        // (not added again if it is already visible) and closes the drawer. Online, it highlights
        // the row and starts its screen; setCustomMenu also closes the drawer.
        nav_prog.setOnClickListener(view -> {
            if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
                if (!isOfflineFragmentVisible()) {
                    startOfflineFragment();
                }
                closeDrawer();
            } else {
                setCustomMenu(nav_prog);
                startDashboardFragment();
            }
        });
        nav_rest.setOnClickListener(view -> {
            if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
                if (!isOfflineFragmentVisible()) {
                    startOfflineFragment();
                }
                closeDrawer();
            } else {
                setCustomMenu(nav_rest);
                startPlacesListFragment(PlaceType.RESTAURANTS);
            }
        });
        nav_acc.setOnClickListener(view -> {
            if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
                if (!isOfflineFragmentVisible()) {
                    startOfflineFragment();
                }
                closeDrawer();
            } else {
                startPlacesListFragment(PlaceType.ACCOMODATION);
                setCustomMenu(nav_acc);
            }
        });

        nav_settings.setOnClickListener(view -> {
            if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
                if (!isOfflineFragmentVisible()) {
                    startOfflineFragment();
                }
                closeDrawer();
            } else {
                startSettingsFragment();


                setCustomMenu(nav_settings);
            }
        });

        nav_search.setOnClickListener(view -> {
            if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
                if (!isOfflineFragmentVisible()) {
                    startOfflineFragment();
                }
                closeDrawer();
            } else {
                // Search opens as a dialog over the current screen, so the highlighted row stays
                // as it was.
                showDialog();
                closeDrawer();
            }

        });

        nav_fav.setOnClickListener(view -> {

            // Favourites opens without any connection check.
            showFavouritesDialog();
            closeDrawer();

        });
    }

    private void closeDrawer() {
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    void showDateDialog() {
        FragmentManager fm = getSupportFragmentManager();
        CalendarPickerFragment editNameDialogFragment = CalendarPickerFragment.newInstance();
        // Uses the same "fragment_edit_name" tag as showDialog.
        editNameDialogFragment.show(fm, "fragment_edit_name");

    }

    /**
     * Show Event Package list fragment.
     * @param id id of the EventPackage
     */
    private void startEventPackageListFragment(int id) {
        Bundle arg = new Bundle();
        // The id is passed under the key "event package id", which is the key the fragment side
        // has to read.
        arg.putInt("event package id", id);
        new FragmentGun(Objects.requireNonNull(getSupportFragmentManager())).createFragment(EventPackageFragment.newInstance(arg), EventPackageFragment.TAG, R.id.content_frame);
    }

    /**
     * Show places list fragment.
     */
    private void startPlacesListFragment(PlaceType placeType) {
        Bundle arg = new Bundle();
        // The PlaceType enum is stored as a Serializable under "place type".
        arg.putSerializable("place type", placeType);
        startPlacesListFragment(arg);
    }

    /**
     * Show places list fragment.
     */
    private void startPlacesListFragment(Bundle arg) {
        new FragmentGun(getSupportFragmentManager()).createFragment(PlacesListFragment.newInstance(arg), PlacesListFragment.TAG, R.id.content_frame);
    }

    /**
     * Leaves exactly one row highlighted: all six are cleared first, then the selected one gets
     * the rounded background.
     */
    private void setCustomMenu(LinearLayout selected) {
        setLayoutsNullBackground();
        selected.setBackground(getDrawable(R.drawable.rounded_transparent_corner));
        closeDrawer();
    }

    /**
     * Set the background of layouts to null in the navigation menu.
     */
    private void setLayoutsNullBackground() {
        nav_prog.setBackground(null);
        nav_rest.setBackground(null);
        nav_acc.setBackground(null);
        nav_settings.setBackground(null);
        nav_search.setBackground(null);
        nav_fav.setBackground(null);
    }

    /**
     * Create, init, adds a hamburger menu.
     */
    public void initNavigationDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);

        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Moves the app bar along with the drawer: with a 300 px wide drawer at
                // slideOffset 0.5 the bar shifts 150 px, and at 1.0 it shifts the full width.
                float moveFactor = drawerView.getWidth() * slideOffset;
                app_bar.setTranslationX(moveFactor);
                // Keeps the drawer drawn above the shifted content; the transparent scrim removes
                // the usual dimming.
                drawer.bringChildToFront(drawerView);
                drawer.requestLayout();
                drawer.setScrimColor(getResources().getColor(android.R.color.transparent));
            }
        };
        navigationView = findViewById(R.id.nav_view);
    }

    /**
     * Sets the toolbar navigation button listener: goes back when the drawer indicator is disabled, otherwise toggles the drawer.
     */
    public void setNavigationItemListenerForToolbarButton() {
        // Reads the indicator state at click time, so FragmentParent.changeToolbar can switch
        // between back and drawer behaviour without setting this listener again.
        toggle.setToolbarNavigationClickListener(v -> {
            if (toggle != null && !toggle.isDrawerIndicatorEnabled()) {
                onBackPressed();
            } else {
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    /**
     * Called from init and again by fragments going back to drawer mode; syncState sets the toggle
     * icon to match the drawer's current open state.
     */
    public void setNavigationToggleProperties() {
        toggle.setDrawerIndicatorEnabled(true);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Initialize the contents of the Activity's standard options menu.  You should place your menu items in to menu.
     * @param menu
     * @return You must return true for the menu to be displayed; if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // Stays null until the menu is inflated; kept public so other code can reach the search
        // item afterwards.
        this.searchMenuItem = menu.findItem(R.id.menu_search);

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * This hook is called whenever an item in your options menu is selected. The default implementation simply returns false to have the normal processing happen (calling the item's Runnable or sending a message to its Handler as appropriate). You can use this method for any items for which you would like to do processing without those other facilities.
     * @param item
     * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both items are handled here and return true; a search click is dropped when
        // AppUtils.doubleClickHaldler returns true.
        if (itemId == R.id.menu_fav) {
            showFavouritesDialog();
            return true;
        }
        if (itemId == R.id.menu_search) {
            if (!AppUtils.doubleClickHaldler()) {
                showDialog();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void showFavouritesDialog() {
        // Favourites replaces the content of content_frame like a normal screen, while search
        // opens as a dialog.
        new FragmentGun(getSupportFragmentManager()).createFragment(FavoriteFragment.newInstance(1), FavoriteFragment.TAG, R.id.content_frame);
    }

    void showDialog() {
        FragmentManager fm = getSupportFragmentManager();
        SearchFragment editNameDialogFragment = SearchFragment.newInstance("Some Title");
        editNameDialogFragment.show(fm, "fragment_edit_name");
    }

    /**
     * Show offline fragment.
     */
    public void startOfflineFragment() {
        new FragmentGun(getSupportFragmentManager()).createFragment(OfflineFragment.newInstance(), OfflineFragment.TAG, R.id.content_frame);
    }

    /**
     * Show EventFragment.
     * @param id id of the event
     */
    public void startEventFragment(int id) {
        Bundle args = new Bundle();
        args.putInt("focused event id", id);
        new FragmentGun(getSupportFragmentManager()).createFragment(EventFragment.newInstance(args), EventFragment.TAG, R.id.content_frame);
    }

    /**
     * Show PlacesFragment.
     * @param id id of the place
     */
    public void startPlaceFragment(int id) {
        Bundle args = new Bundle();
        args.putInt("focused place id", id);
        new FragmentGun(getSupportFragmentManager()).createFragment(PlacesFragment.newInstance(args), PlacesFragment.TAG, R.id.content_frame);
    }


    /**
     * Show DashboardFragment.
     */
    private void startDashboardFragment() {
        // Checks the programs item in the NavigationView as well as swapping the fragment.
        navigationView.setCheckedItem(R.id.nav_prog);
        DashboardFragment fragment = new DashboardFragment();
        new FragmentGun(getSupportFragmentManager()).createFragment(fragment, DashboardFragment.TAG, R.id.content_frame);
    }

    /**
     * Show SettingsFragment.
     */
    private void startSettingsFragment() {
        navigationView.setCheckedItem(R.id.nav_settings);
        SettingsFragment settingsFragment = new SettingsFragment();
        new FragmentGun(getSupportFragmentManager()).createFragment(settingsFragment, SettingsFragment.TAG, R.id.content_frame);

    }

    /**
     * Handle network state changes.
     * @param event changed status of the network
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateChanged event) {
        // Losing the connection always swaps in OfflineFragment. Getting it back restores the
        // dashboard only when the activity was not opened from a notification, so a notification
        // target is not replaced.
        if (!event.isInternetConnected()) {
            startOfflineFragment();
        } else if (notificationModel == null){
            startDashboardFragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuChanged(AppBarEventModel event) {
        // Lets fragments keep the drawer highlight in step with what is showing; values not listed
        // leave the highlight unchanged.
        switch (event.getMenuEnums()) {
            case DASHBOARD:
                setCustomMenu(nav_prog);
                break;
            case BARS:
                setCustomMenu(nav_rest);
                break;
            case HOTELS:
                setCustomMenu(nav_acc);
                break;
            case OPTIONS:
                setCustomMenu(nav_settings);
                break;
            case FAVORITES:
                setCustomMenu(nav_fav);
                break;
            default:
                break;
        }
    }

    /**
     * Called when the Activity becomes visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so network and menu events are delivered only while
        // the activity is started.
        EventBus.getDefault().register(this);
    }


    /**
     * Called when the Activity will start interacting with the user.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called when the Activity is no longer visible to the user.
     */
    @Override
    public void onStop() {
        if (internetReciever != null) {
            Log.d(TAG, "onStop:  reciever stopped");
        }
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called when the back button is pressed.
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. When offline with OfflineFragment visible, it finishes
        // the activity. Otherwise it pops the back stack while more than one entry remains and
        // finishes on the last one, so the last entry is never popped.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            if (!AppUtils.isNetworkAvailable(MainActivity.this) && isOfflineFragmentVisible()) {
                finish();
            } else {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack();
                } else {
                    finish();
                }
            }
        }
    }
}
