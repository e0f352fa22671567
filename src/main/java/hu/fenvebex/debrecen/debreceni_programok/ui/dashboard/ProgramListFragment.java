/*
 * Shows the events of the application's shared start/end date range as a tabbed screen. The four
 * tabs are a time-ordered list, a distance-ordered list, tag-grouped sections and a map with
 * markers. init wires the views and tabs, takes the toolbar title from an optional "label type"
 * argument, and fills the list once a location is known or not needed. Choosing a tab calls one of
 * four start*Initialization methods; distance, category and map data are loaded in
 * SectionedOperation, whose onPostExecute sets the adapter or builds the map. The device position
 * is kept in currentLatlng and copied to the application object; date changes arrive through
 * EventBus, registered in onStart and unregistered in onStop.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.SearchButtonClickedEvent;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.SectionedEventModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventmodels.RefreshListByCalendarEvent;
import hu.fenvebex.debrecen.debreceni_programok.enums.EventType;
import hu.fenvebex.debrecen.debreceni_programok.enums.ListScreenType;
import hu.fenvebex.debrecen.debreceni_programok.service.ServiceControllers;
import hu.fenvebex.debrecen.debreceni_programok.ui.CustomIndeterminateProgressDialog;
import hu.fenvebex.debrecen.debreceni_programok.ui.FragmentParent;
import hu.fenvebex.debrecen.debreceni_programok.ui.calendar_picker.CalendarPickerFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.AlertUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.FragmentGun;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.SingleShotLocationProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PermissionsListener so the Mapbox PermissionsManager created in enableLocationPlugin
 * reports back through onPermissionResult and onExplanationNeeded.
 */
public class ProgramListFragment extends FragmentParent implements PermissionsListener {
    public static final String TAG = ProgramListFragment.class.getName();
    private MapView mapView;
    private TabLayout tabLayout;
    /**
     * rv is the one RecyclerView that every tab reuses; it is assigned in populateEventsRv, and
     * the tab listener skips its work while rv is still null.
     */
    private RecyclerView rv, leaveRv, startRv;
    private TextView arriveTextView, leaveTextView, enableGpsTv;
    private ImageView currentLocationIcon;
    private PermissionsManager permissionsManager;
    private MapboxMap map;
    private LinearLayout dateLinearLayout, enableGpsLly;
    private RelativeLayout listRelativeLayout, mapFrameLayout;
    private Location originLocation;
    private LocationEngine locationEngine;
    /**
     * Null means no label filter; otherwise it is passed as the last argument of every EventDao
     * query made here.
     */
    private String labelType;
    SectionedProgramAdapter sectionedProgramAdapter;
    private View view, gpsEnablingLayout;
    /**
     * The same value 1 serves as the runtime permission request code and as the request code of
     * the location settings screen; onActivityResult and onRequestPermissionsResult compare
     * against the literal 1.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Last map marker the user tapped; onResume uses it to rebuild the list under the map and draw
     * the highlight again.
     */
    private Marker selectedMarker;
    /**
     * Position of the last tab handled by the listener, re-selected in onResume.
     */
    private int selectedTab = 0;
    /**
     * Pixel bounds and current value used by getActualSize; initMapbox sets them to a fifth and a
     * half of the screen height.
     */
    int startpx, endpx, dynamicHeight;
    /**
     * Options of the current-position marker, replaced by setCameraPosition each time it
     * recentres.
     */
    MarkerOptions marker;
    /**
     * Null until a location fix is obtained or read from the application; only the distance list
     * and the map markers use it.
     */
    LatLng currentLatlng;
    DebrecenApplication app;
    /**
     * Progress dialog shared with SectionedOperation: startCategoryInitialization shows it and
     * onPostExecute hides it.
     */
    private CustomIndeterminateProgressDialog dialog;

    /**
     * Called with the event the user tapped in a list.
     */
    public interface FragmentEventItemInteractionListener {
        void onFragmentInteraction(Event event);
    }


    /**
     * Called with the event and its new liked state when the like toggle changes.
     */
    public interface FragmentEventLikedInteractionListener {
        void onFragmentInteraction(Event event, boolean isCheked);
    }

    /**
     * The bundle may carry a "label type" string that filters the events and replaces the date
     * title in the toolbar.
     */
    public static ProgramListFragment newInstance(Bundle b) {
        ProgramListFragment fragment = new ProgramListFragment();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Mapbox must be initialised before the layout containing the MapView is inflated.
        Mapbox.getInstance(requireActivity(), "YOUR_MAPBOX_ACCESS_TOKEN");
        view = inflater.inflate(R.layout.fragment_program_list, null);
        mapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs onCreate before any other lifecycle call forwarded to it later in this
        // class.
        mapView.onCreate(savedInstanceState);
        init();

        dialog = new CustomIndeterminateProgressDialog(getContext());
        return view;
    }

    private void init(){
        // app must be set first, because initCalendars returns without doing anything while app is
        // null.
        app = (DebrecenApplication) requireActivity().getApplication();
        initCalendars();
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        listRelativeLayout = (RelativeLayout) view.findViewById(R.id.list_rly);
        arriveTextView = (TextView) view.findViewById(R.id.arrive_month_tv);
        leaveTextView = (TextView) view.findViewById(R.id.leaving_tv_month_tv);
        mapFrameLayout = (RelativeLayout) view.findViewById(R.id.map_frame_layout);
        currentLocationIcon = (ImageView) view.findViewById(R.id.location_iv);
        gpsEnablingLayout = view.findViewById(R.id.gps_enabling_layout);
        enableGpsTv = gpsEnablingLayout.findViewById(R.id.enable_gps_tv);
        enableGpsLly = gpsEnablingLayout.findViewById(R.id.enable_gps_inner_lly);

        setupTabLayout();

        if(getArguments()!=null && getArguments().getString("label type") != null) {
            labelType = getArguments().getString("label type");
        }

        // A trimmed "free" shows the localized free label as the title; any other label is shown
        // as it stands.
        if(labelType != null){
            if(labelType.trim().equals("free"))
                changeToolbar(false, false, true, getResources().getString(R.string.label_free), false, true);
            else
                changeToolbar(false, false, true, labelType, false, true);

        }else {
            // With no label the title is the date range; both dates are turned from milliseconds
            // to seconds, e.g. 1700000000123 ms becomes 1700000000 s.
            changeToolbar(false, false, true, AppUtils.getDateShort(app.getStartDate().getTimeInMillis() /1000L, app.getEndDate().getTimeInMillis() /1000L, PrefsUtils.getSingleString(getContext(), "Accept-Language")), true, false);
        }

        // Without permission or GPS the list is filled at once, with no position; with both, a
        // position cached in the application is reused, otherwise the list waits for a single fix.
        if(!AppUtils.checkLocationPermission(getContext()) || !AppUtils.checkGpsIsenabled(getContext())) {
            populateEventsRv();
        }else{
            if(app!=null && app.getCurrentLatlng()!=null) {
                currentLatlng = app.getCurrentLatlng();
                populateEventsRv();
            }else
                getCurrentLat();
        }

        setHasOptionsMenu(true);
    }

    /**
     * Keeps its own progress dialog on screen until the one-shot location callback arrives, and
     * only then fills the list, so currentLatlng is set before the list is built.
     */
    private void getCurrentLat(){
        CustomIndeterminateProgressDialog dialog = new CustomIndeterminateProgressDialog(getContext());
        dialog.showProgressDialog();
        SingleShotLocationProvider.requestSingleUpdate(getContext(),
                location -> {
                    currentLatlng = new LatLng();
                    currentLatlng.setLatitude(location.latitude);
                    currentLatlng.setLongitude(location.longitude);
                    // Stored in the application so later screens and tab switches reuse this fix
                    // instead of asking again.
                    app.setCurrentLatlng(currentLatlng);
                    dialog.hideProgressDialog();
                    populateEventsRv();
                });
    }
    
    /**
     * Must run before any tab handler does work, since it is the only place rv is assigned.
     */
    private void populateEventsRv(){
        //rv setup
        rv = (RecyclerView) view.findViewById(R.id.program_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        // The first list is always the time-ordered one, matching tab 0, which TabLayout selects
        // when it is added.
        initializeEventsAdapter(getEvents(), ListScreenType.TIME);
    }
    
    /**
     * Runs only when neither date is set yet: the range becomes now to one week later; setting
     * WEEK_OF_MONTH past the month's last week is normalised by the lenient Calendar into the next
     * month.
     */
    private void initCalendars(){
        if(app != null && app.getStartDate() == null && app.getEndDate() == null){
            app.setStartDate(Calendar.getInstance());
            app.setEndDate(Calendar.getInstance());
            int week = app.getEndDate().get(Calendar.WEEK_OF_MONTH);
            app.getEndDate().set(Calendar.WEEK_OF_MONTH, week + 1);
        }
    }

    /**
     * Reloads whatever the selected tab shows, so a new date range from the application takes
     * effect. Positions follow the order in setupTabLayout: 0 time, 1 distance, 2 category, 3 map.
     */
    private void getEvents(Calendar startCalendar, Calendar endCalendar) {
        CustomIndeterminateProgressDialog dialog = new CustomIndeterminateProgressDialog(requireActivity());
        dialog.showProgressDialog();
        listRelativeLayout.setVisibility(View.VISIBLE);
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                startTimeInitialization();
                break;
            case 1:
                startDistanceInitialization();
                break;
            case 2:
                startCategoryInitialization();
                break;
            case 3:
                startMapInitialization();
                break;
            default:
        }

        dialog.hideProgressDialog();
    }

    /**
     * When labelType is the localized "free" label it is passed on as the fixed "free" key, so
     * only the free events in the date range are returned.
     */
    private List<Event> getEvents(){
        // A null last argument asks the DAO for every event in the range, with no label filter.
        if(labelType == null)
            return new EventDao().getAllByTimeSort(app.getStartDate().getTimeInMillis()/1000L, app.getEndDate().getTimeInMillis()/1000L, null);
        else {
            if(TextUtils.equals(labelType, getString(R.string.label_free)))
                return new EventDao().getAllByTimeSort(app.getStartDate().getTimeInMillis()/1000L, app.getEndDate().getTimeInMillis()/1000L, "free");
            else
                return new EventDao().getAllByTimeSort(app.getStartDate().getTimeInMillis()/1000L, app.getEndDate().getTimeInMillis()/1000L, labelType);
        }
    }

    /**
     * Replaces rv's adapter with a flat list. Only the DISTANCE type receives currentLatlng. A tap
     * opens EventFragment, a like toggle goes to setFavourite with the new state, and the third
     * callback does nothing.
     */
    private void initializeEventsAdapter(List<Event> events, ListScreenType screenType) {
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        EventsAdapter adapter = new EventsAdapter(getContext(), EventType.CUSTOM, events, screenType, TAG, screenType == ListScreenType.DISTANCE ? currentLatlng : null, event -> startEventFragment(event), (event, isLiked) -> {
            if(isLiked){
                setFavourite(event, isLiked);
            }else setFavourite(event, isLiked);
        }, (screenType1, event) -> {

        });
        rv.setAdapter(adapter);
    }

    /**
     * Each call opens its own progress dialog and closes it on both success and failure, so
     * overlapping requests do not close each other's dialog.
     */
    private void setFavourite(Event event, boolean isLiked){
        CustomIndeterminateProgressDialog dialog = new CustomIndeterminateProgressDialog(requireActivity());
        dialog.showProgressDialog();

        ServiceControllers.likeEvent(getContext(), event, isLiked, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess(boolean like) {
                dialog.hideProgressDialog();
            }

            @Override
            public void onLikeFinishedFailure() {
                dialog.hideProgressDialog();
                // getString throws once the fragment is detached, so the failure toast is skipped
                // when the reply arrives after the fragment has left.
                if (!isAdded()) return;
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Time tab: hides the GPS prompt and the map, gives the list the full height, and reloads the
     * time-sorted events on the main thread.
     */
    private void startTimeInitialization() {
        hideGpsEnablingLayout();
        mapFrameLayout.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams paramsRly = rv.getLayoutParams();
        paramsRly.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rv.setLayoutParams(paramsRly);
        initializeEventsAdapter(getEvents(), ListScreenType.TIME);
    }


    /**
     * Set while a permission request started from the GPS prompt is pending. It decides whether
     * onRequestPermissionsResult handles the result itself or forwards it to permissionsManager,
     * and whether a grant restarts the distance tab.
     */
    boolean isGpsEnabledVar = false;

    /**
     * Distance tab: without permission or with GPS off it only shows the prompt and leaves the
     * current list; with both it gets a fix if none is stored, then loads the distance-sorted
     * list.
     */
    private void startDistanceInitialization() {
        if(!AppUtils.checkLocationPermission(getContext()) || !AppUtils.checkGpsIsenabled(getContext()))
            showGpsEnablingLayout();
        else{
            if(currentLatlng == null) {
                CustomIndeterminateProgressDialog dialog1 = new CustomIndeterminateProgressDialog(getContext());
                dialog.showProgressDialog();
                SingleShotLocationProvider.requestSingleUpdate(getContext(),
                        location -> {
                            currentLatlng = new LatLng();
                            currentLatlng.setLatitude(location.latitude);
                            currentLatlng.setLongitude(location.longitude);
                            // Cached in the application like the fix taken in getCurrentLat.
                            app.setCurrentLatlng(currentLatlng);
                            dialog1.hideProgressDialog();
                            distanceInitialization();
                            hideGpsEnablingLayout();
                            isGpsEnabledVar = false;
                        });
            }else{
                hideGpsEnablingLayout();
                distanceInitialization();
            }
        }

    }

    /**
     * Each tab except distance hides the prompt so it does not stay over other content.
     */
    private void hideGpsEnablingLayout(){
        gpsEnablingLayout.setVisibility(View.GONE);
    }

    /**
     * The prompt text is an HTML resource. A tap with permission granted but GPS off opens the GPS
     * alert. A tap without permission sets the flag and requests fine and coarse location. A tap
     * with both already on does nothing.
     */
    private void showGpsEnablingLayout(){
        gpsEnablingLayout.setVisibility(View.VISIBLE);
        enableGpsTv.setText(Html.fromHtml(getString(R.string.gps_permission_enable)));
        enableGpsLly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PermissionsManager.areLocationPermissionsGranted(getContext())) {
                    if(!AppUtils.checkGpsIsenabled(getContext()))
                        buildAlertMessageNoGps();
                }else {
                    isGpsEnabledVar = true;
                    // Fragment.requestPermissions sends the result to this fragment's
                    // onRequestPermissionsResult, where the flag set above routes it.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed with back. The positive button opens the system location
     * settings with request code 1, so returning from there re-enters the distance flow in
     * onActivityResult.
     */
    public void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(getResources().getString(R.string.gps_on_text))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.settings_change_lang_true), (dialog, id) ->
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION))
                .setNegativeButton(getResources().getString(R.string.settings_not), (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears the flag, since the location request has ended, and gives the list the full height
     * before the distance-sorted events load in the background.
     */
    private void distanceInitialization() {
        gpsEnablingLayout.setVisibility(View.GONE);
        isGpsEnabledVar = false;
        mapFrameLayout.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams paramsRv = rv.getLayoutParams();
        paramsRv.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rv.setLayoutParams(paramsRv);
        new SectionedOperation().execute(ListScreenType.DISTANCE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 equals Activity.RESULT_CANCELED. Coming back from the settings screen with code 1
        // retries the distance tab, which checks GPS again.
        if(resultCode == 0){
            switch (requestCode){
                case 1:
                    //open location setting
                    startDistanceInitialization();
                    break;
            }
        }
    }

    /**
     * Map tab: the list starts at height 0 and the map takes the whole screen height; setListInMap
     * later splits the space when a marker is tapped. The markers are built in the background.
     */
    private void startMapInitialization() {
        hideGpsEnablingLayout();
        mapFrameLayout.setVisibility(View.VISIBLE);
        rv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams paramsRly = rv.getLayoutParams();
        paramsRly.height = 0;
        ViewGroup.LayoutParams paramsMapFr = mapFrameLayout.getLayoutParams();
        paramsMapFr.height = getScreenHeight();
        rv.setLayoutParams(paramsRly);
        mapFrameLayout.setLayoutParams(paramsMapFr);
        new SectionedOperation().execute(ListScreenType.MAP);
    }

    /**
     * The shared dialog is shown before the task starts and hidden in its onPostExecute; the
     * layout changes below run while the tags are grouped.
     */
    private void startCategoryInitialization(){
        hideGpsEnablingLayout();
        dialog.showProgressDialog();
        new SectionedOperation().execute(ListScreenType.CATEGORY);
        mapFrameLayout.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams paramsRly = rv.getLayoutParams();
        paramsRly.height = LinearLayout.LayoutParams.MATCH_PARENT;
        rv.setLayoutParams(paramsRly);
    }

    /**
     * Adds the four tabs in the order that getEvents(Calendar, Calendar) relies on. The listener
     * matches tabs by their text, not their position, and records selectedTab only once rv exists.
     */
    private void setupTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_time)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_distance)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_category)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_map)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The listener is added after the tabs. TabLayout selects the first tab added to an empty
        // layout, so no callback fires for it, and init loads the time list itself.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(TextUtils.equals(tab.getText().toString(), getString(R.string.tab_time))){
                    if(rv!=null) {
                        startTimeInitialization();
                        selectedTab = tab.getPosition();
                    }

                }else if(TextUtils.equals(tab.getText().toString(), getString(R.string.tab_distance))){
                    if(rv!=null) {
                        startDistanceInitialization();
                        selectedTab = tab.getPosition();
                    }
                }else if(TextUtils.equals(tab.getText().toString(), getString(R.string.tab_category))){
                    if(rv!=null) {
                        startCategoryInitialization();
                        selectedTab = tab.getPosition();
                    }
                }else if(TextUtils.equals(tab.getText().toString(), getString(R.string.tab_map))){
                    if(rv!=null) {
                        startMapInitialization();
                        selectedTab = tab.getPosition();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i(TAG, "onTabReselected: "+tab.getText().toString());
            }
        });
    }

    /**
     * Height in pixels of the default display; used to size the map and the list.
     */
    private int getScreenHeight() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return height;
    }

    /**
     * Configures the map once it is ready. The style load only logs. Markers are added, and the
     * camera is fitted to the bounds with 30 px padding over one second. With a single marker
     * there are no bounds, so it centres at zoom 12 and tilt 45. The current position is drawn as
     * a purple marker titled "android", which the click listener treats specially.
     */
    private void initMapbox(List<MarkerOptions> markerOptionsList, LatLngBounds latLngBounds){
        mapFrameLayout.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.VISIBLE);
        startpx = getScreenHeight() / 5;
        endpx = getScreenHeight() / 2;
        dynamicHeight = startpx;
        mapView.getMapAsync(mapboxMap -> {
            mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    Log.d(TAG,"'onStyleLoaded");
                }
            });
            // Stored for setCameraPosition, which is reached only through the location icon
            // listener set below, after this assignment.
            map = mapboxMap;
            if(markerOptionsList!=null)
                mapboxMap.addMarkers(markerOptionsList);
            if(latLngBounds!=null)
                mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 30), 1000, null);

            if(markerOptionsList != null && markerOptionsList.size()==1){
                mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(markerOptionsList.get(0).getPosition().getLatitude(), markerOptionsList.get(0).getPosition().getLongitude())) // Sets the new camera position
                        .zoom(12) // Sets the zoom
                        .tilt(45) // Set the camera tilt
                        .build()), 1000);
            }

            if(currentLatlng!=null){
                Icon icon = IconFactory.getInstance(getContext()).fromResource(R.drawable.oval_purple);
                marker = new MarkerOptions().icon(icon).title("android").position(new LatLng(currentLatlng.getLatitude(), currentLatlng.getLongitude()));
                mapboxMap.addMarker(marker);
            }

            mapboxMap.getUiSettings().setAttributionEnabled(false);
            mapboxMap.getUiSettings().setLogoEnabled(false);

            // A tap on the "android" position marker is consumed and changes nothing. Any other
            // tap clears the map, draws the selected icon at the tapped position, re-adds every
            // event marker and the position marker, and shows the events at that place. Returning
            // false lets the map's default marker-click handling run.
            mapboxMap.setOnMarkerClickListener(marker -> {
                if(marker.getTitle() != null && marker.getTitle().trim().equals("android")){
                    return true;
                }
                // clear removes every annotation, including the position marker, which is why the
                // position marker is added again below.
                mapboxMap.clear();
                Icon icon = IconFactory.getInstance(getContext()).fromResource(R.drawable.marker_selected);
                mapboxMap.addMarker(new MarkerOptions().icon(icon).position(marker.getPosition()));
                if(markerOptionsList!=null)
                    mapboxMap.addMarkers(markerOptionsList);
                marker.setIcon(icon);
                setListInMap(marker);

                if(currentLatlng!=null){
                    Icon icon1 = IconFactory.getInstance(getContext()).fromResource(R.drawable.oval_purple);
                    mapboxMap.addMarker(new MarkerOptions().icon(icon1).title("android").position(new LatLng(currentLatlng.getLatitude(), currentLatlng.getLongitude())));
                }

                return false;
            });

            // The location button recentres on the device, asking for permission or a fix first if
            // needed.
            currentLocationIcon.setOnClickListener(v -> {
                enableLocationPlugin();
            });
        });

    }

    /**
     * Queries the events at the marker's position in the date range (once for sizing, once for the
     * adapter) and shares the height between map and list. With a 2000 px screen and 300 px items:
     * one event gives the map 1700 and the list 300; two give 1400 and 600; three or more give
     * 1000 and 1000. With zero events the heights stay unchanged.
     */
    private void setListInMap(Marker marker){
        selectedMarker = marker;
        List<Event> events = new EventDao().getAllByNameLatLng(marker.getPosition(), app.getStartDate().getTimeInMillis()/1000L, app.getEndDate().getTimeInMillis()/1000L, labelType);

        if(rv!=null) {
            rv.setAdapter(null);
            initializeEventsAdapter(new EventDao().getAllByNameLatLng(marker.getPosition(), app.getStartDate().getTimeInMillis() / 1000L, app.getEndDate().getTimeInMillis() / 1000L, labelType), ListScreenType.TIME);

            ViewGroup.LayoutParams layoutParamsMap = mapFrameLayout.getLayoutParams();
            ViewGroup.LayoutParams layoutParamsRv = rv.getLayoutParams();

            if (events.size() == 1) {
                layoutParamsMap.height = getScreenHeight() - app.getItemHeight();
                mapFrameLayout.setLayoutParams(layoutParamsMap);
                // Reduces to app.getItemHeight(), the height of one list row.
                layoutParamsRv.height = getScreenHeight() - (getScreenHeight() - app.getItemHeight());
                rv.setLayoutParams(layoutParamsRv);
            } else if (events.size() == 2) {
                layoutParamsMap.height = getScreenHeight() - (app.getItemHeight()*2);
                mapFrameLayout.setLayoutParams(layoutParamsMap);
                layoutParamsRv.height = getScreenHeight() - (getScreenHeight() - (app.getItemHeight()*2));
                rv.setLayoutParams(layoutParamsRv);
            } else if (events.size() > 2) {
                layoutParamsMap.height = getScreenHeight() - (getScreenHeight() / 2);
                mapFrameLayout.setLayoutParams(layoutParamsMap);
                layoutParamsRv.height = getScreenHeight() / 2;
                rv.setLayoutParams(layoutParamsRv);
            }
        }
    }

    /**
     * Moves dynamicHeight by 40 px within [startpx, endpx]. With startpx 400, endpx 1000 and the
     * value at 400: a grow gives 440, while a shrink would give 360, which is below 400, so it
     * stays 400.
     */
    private int getActualSize(boolean state) {
        if (state && dynamicHeight + 40 <= endpx) {
            dynamicHeight += 40;
        } else if (dynamicHeight - 40 >= startpx) {
            dynamicHeight -= 40;
        }

        return dynamicHeight;
    }

    /**
     * EventFragment receives only the event id, under the "focused event id" key, and is placed
     * into content_frame through FragmentGun.
     */
    private void startEventFragment(Event event){
        Bundle bundle = new Bundle();
        bundle.putInt("focused event id", event.getId());
        FragmentGun fragmentGun = new FragmentGun(requireActivity().getSupportFragmentManager());
        fragmentGun.createFragment(EventFragment.newInstance(bundle), EventFragment.TAG, R.id.content_frame);
    }

    /**
     * Hides the menu_fav item on this screen; the callback runs because init calls
     * setHasOptionsMenu(true).
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_fav);
        searchItem.setVisible(false);
    }


    /**
     * Delivered on the main thread while the fragment is registered; opens the date picker only
     * when the event reports a click.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchButtonClickedEvent event){
        if(event.isClicked())
            showDateDialog();
    }


    /**
     * Does the list and map preparation off the main thread. Results are kept in these fields so
     * onPostExecute, which runs on the main thread, can use them. Only the first argument is read,
     * and it is passed back unchanged to select the result branch.
     */
    private class SectionedOperation extends AsyncTask<ListScreenType, Void, ListScreenType> {
        LatLngBounds latLngBounds;
        List<Event> eventList;
        List<SectionedEventModel> sectionedEventModels = new ArrayList<>();
        List<MarkerOptions> markers = new ArrayList<>();

        @Override
        protected ListScreenType doInBackground(ListScreenType... voids) {
            Log.i(TAG, "doInBackground: "+voids[0]);
            // Distance: with a known position the DAO sorts by distance from it; without one it
            // falls back to the time-sorted list.
            switch (voids[0]){
                case DISTANCE:
                    if(currentLatlng != null)
                        eventList = new EventDao().getAllByDistance(currentLatlng, app.getStartDate().getTimeInMillis()/1000L, app.getEndDate().getTimeInMillis()/1000L, labelType);
                    else eventList = getEvents();
                    break;
                // Category: collects the distinct tags in first-seen order, then builds one
                // section per tag, so an event appears in the section of each of its tags. Free
                // and cancelled sections are added only when non-empty. Each getEvents call runs a
                // new DAO query.
                case CATEGORY:
                    sectionedEventModels = new ArrayList<>();

                    List<String> tags = new ArrayList<>();
                    for (Event event : getEvents()) {
                        for (String str : event.getTags()) {
                            if (!tags.contains(str)) {
                                tags.add(str);
                            }
                        }
                    }

                    for(String tag : tags){
                        List<Event> eventList = new ArrayList<>();
                        for(Event event : getEvents()){
                            for(String str : event.getTags()){
                                if(str.equals(tag))
                                    eventList.add(event);
                            }
                        }

                        SectionedEventModel s = new SectionedEventModel(tag, eventList);
                        sectionedEventModels.add(s);
                    }

                    List<Event> eventListfree = new ArrayList<>();
                    for(Event e : getEvents()){
                        if(e.isIs_free()){
                            eventListfree.add(e);
                        }
                    }
                    if(eventListfree.size() > 0){
                        SectionedEventModel s = new SectionedEventModel(getString(R.string.label_free), eventListfree);
                        sectionedEventModels.add(s);
                    }

                    List<Event> eventListCanceled = new ArrayList<>();
                    for(Event e : getEvents()){
                        if(e.isIs_canceled()){
                            eventListCanceled.add(e);
                        }
                    }
                    if(eventListCanceled.size() > 0){
                        SectionedEventModel s = new SectionedEventModel(getString(R.string.label_canceled), eventListCanceled);
                        sectionedEventModels.add(s);
                    }

                    // Sections, including the free and cancelled ones, are sorted by title with
                    // String.compareTo, which is case-sensitive: "Art" sorts before "music", and
                    // "Zoo" sorts before "art".
                    if(sectionedEventModels.size() > 0)
                        Collections.sort(sectionedEventModels, new Comparator<SectionedEventModel>() {
                            public int compare(SectionedEventModel e1, SectionedEventModel e2) {
                                return e1.getTag().compareTo(e2.getTag());
                            }
                        });
                    break;
                // Map: only events whose latitude and longitude are both non-zero get a marker.
                // The bounds include every such coordinate, and a marker is added unless the list
                // already contains an equal MarkerOptions.
                case MAP:
                    Icon icon = IconFactory.getInstance(getContext()).fromResource(R.drawable.marker_pink);
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (Event e : getEvents()) {
                        if(e.getPlace().getLatitude() != 0.0 && e.getPlace().getLongitude() != 0.0) {
                            LatLng latLng = new LatLng(e.getPlace().getLatitude(), e.getPlace().getLongitude());
                            boundsBuilder.include(latLng);
                            if (!markers.contains(new MarkerOptions().icon(icon).position(latLng)))
                                markers.add(new MarkerOptions().icon(icon).position(latLng));
                        }
                    }

                    // Bounds are built only when there is more than one marker. With exactly one,
                    // initMapbox centres on the single marker with a fixed zoom instead.
                    if (markers.size() > 1)
                        latLngBounds = boundsBuilder.build();
                    break;
            }
            return voids[0];
        }

        @Override
        protected void onPostExecute(ListScreenType s) {
            // Category results need SectionedProgramAdapter for the headers; distance results
            // reuse the flat adapter together with the position; map results go to initMapbox.
            if(s == ListScreenType.CATEGORY){
                rv.setAdapter(null);
                if(rv != null && sectionedEventModels != null)
                    sectionedProgramAdapter = new SectionedProgramAdapter(getContext(), sectionedEventModels, event1 -> startEventFragment(event1), (event12, isLiked) -> {
                        if(isLiked){
                            setFavourite(event12, isLiked);
                        }else setFavourite(event12, isLiked);
                    });
                if(sectionedProgramAdapter!=null)
                    rv.setAdapter(sectionedProgramAdapter);
            }else if(s == ListScreenType.DISTANCE){
                if(eventList != null)
                    initializeEventsAdapter(eventList, ListScreenType.DISTANCE);
            }else if(s == ListScreenType.MAP){
                initMapbox(markers, latLngBounds);
            }

            // Closes the shared dialog that startCategoryInitialization opened.
            dialog.hideProgressDialog();
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Permission granted but GPS off shows the shared GPS alert. With GPS on it centres on the
     * cached position, or on a one-shot fix first. Without permission, Mapbox's PermissionsManager
     * asks; isGpsEnabledVar is false on this path, so onRequestPermissionsResult forwards the
     * result to it.
     */
    private void enableLocationPlugin() {
        if (PermissionsManager.areLocationPermissionsGranted(getContext())) {
            if(!AppUtils.checkGpsIsenabled(getContext())){
                AlertUtils.buildAlertMessageNoGps(getContext());
            }else{
                if(currentLatlng==null) {
                    CustomIndeterminateProgressDialog dialog = new CustomIndeterminateProgressDialog(getContext());
                    dialog.showProgressDialog();
                    SingleShotLocationProvider.requestSingleUpdate(getContext(),
                            location -> {
                                currentLatlng = new LatLng();
                                currentLatlng.setLatitude(location.latitude);
                                currentLatlng.setLongitude(location.longitude);
                                // Cached in the application so the distance tab and later screens
                                // reuse it.
                                app.setCurrentLatlng(currentLatlng);
                                dialog.hideProgressDialog();
                                setCameraPosition(currentLatlng);
                            });
                }else{
                    setCameraPosition(currentLatlng);
                }
            }
        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(requireActivity());
        }
    }

    /**
     * Removes the previous position marker, puts a new purple marker at the given place and
     * animates the camera to zoom 13. It uses map, which is set in initMapbox before the button
     * that leads here is wired.
     */
    private void setCameraPosition(LatLng lng){
        if(marker!=null){
            Marker marker1 = new Marker(marker);
            map.removeMarker(marker1);
        }
        Icon icon = IconFactory.getInstance(getContext()).fromResource(R.drawable.oval_purple);
        marker = new MarkerOptions().icon(icon).position(new LatLng(lng.getLatitude(), lng.getLongitude()));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 13));
        map.addMarker(marker);

    }


    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }

    /**
     * On a grant, resumes the flow that asked: the distance tab when the request came from the GPS
     * prompt, otherwise the map's location button. A refusal does nothing.
     */
    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            if(isGpsEnabledVar){
                startDistanceInitialization();
            }else enableLocationPlugin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For requests started from the GPS prompt only grantResults[0], the fine location entry,
        // is checked. A grant with GPS off opens the GPS alert; otherwise the distance tab loads.
        // All other requests go to Mapbox's PermissionsManager.
        if(isGpsEnabledVar){
            if (requestCode == 1) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(!AppUtils.checkGpsIsenabled(getContext())){
                        buildAlertMessageNoGps();
                    }else{
                        startDistanceInitialization();
                    }
                }
            }
        }else
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Shows CalendarPickerFragment as a dialog under the "fragment_edit_name" tag.
     */
    void showDateDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        CalendarPickerFragment editNameDialogFragment = CalendarPickerFragment.newInstance();
        editNameDialogFragment.show(fragmentManager, "fragment_edit_name");
    }


    /**
     * On a refresh request it reloads the current tab from the application's dates. It then
     * rewrites the toolbar with the new range, which replaces any label title set in init.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RefreshListByCalendarEvent event){
        if(event.isRefresh()){
            getEvents(app.getStartDate(), app.getEndDate());
            changeToolbar(false, false, true, AppUtils.getDateShort(app.getStartDate().getTimeInMillis() /1000L, app.getEndDate().getTimeInMillis() /1000L, PrefsUtils.getSingleString(getContext(), "Accept-Language")), true, false);
        }
    }

    /**
     * Unregisters so EventBus stops delivering to a stopped fragment; registration happens again
     * in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        freeMemory();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks the VM to run pending finalizers and garbage collection; these calls are only requests
     * to the VM.
     */
    public void freeMemory(){
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selecting the already selected tab fires only onTabReselected, which logs, so this
        // reloads the list only when the saved tab differs from the current one.
        if(tabLayout!=null)
            tabLayout.getTabAt(selectedTab).select();
        // Rebuilds the list under the map for the last tapped marker and redraws its highlight, if
        // the map exists yet.
        if(selectedMarker!=null) {
            setListInMap(selectedMarker);
            if(map!=null) {
                Icon icon = IconFactory.getInstance(getContext()).fromResource(R.drawable.marker_selected);
                map.addMarker(new MarkerOptions().icon(icon).position(selectedMarker.getPosition()));
            }
        }
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check if user has granted location permission
        if (locationEngine != null) {
            if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
        }
        mapView.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter lets the RecyclerView release the adapter's views before the
        // fragment goes away.
        if (rv != null) rv.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // MapView belongs to the view hierarchy, so its destroy call is tied to the view's end
        // rather than the fragment's.
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets MapView store its state so the onCreate call in onCreateView can restore it.
        mapView.onSaveInstanceState(outState);
    }
}
