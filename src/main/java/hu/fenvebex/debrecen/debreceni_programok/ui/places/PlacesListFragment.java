/*
 * Places counterpart of ProgramListFragment: lists the stored places of one PlaceType, optionally
 * narrowed to one tag, as a plain list, by distance, in tag sections or on the map. The places come
 * from the store that the dashboard fills; liking goes through ServiceControllers.likePlaces and a
 * tap opens PlacesFragment.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.places;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.AppBarEventModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.SectionedPlaceModel;
import hu.fenvebex.debrecen.debreceni_programok.enums.EventType;
import hu.fenvebex.debrecen.debreceni_programok.enums.MenuEnums;
import hu.fenvebex.debrecen.debreceni_programok.enums.PlaceType;
import hu.fenvebex.debrecen.debreceni_programok.service.ServiceControllers;
import hu.fenvebex.debrecen.debreceni_programok.ui.FragmentParent;
import hu.fenvebex.debrecen.debreceni_programok.utils.AlertUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.FragmentGun;
import hu.fenvebex.debrecen.debreceni_programok.utils.SingleShotLocationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlacesListFragment extends FragmentParent {
    public static final String TAG = PlacesListFragment.class.getName();
    /**
     * Request code that links onRequestPermissionsResult to the permission request made from the
     * enabling prompt.
     */
    private static final int LOCATION_REQUEST = 1;
    private View view, gpsEnablingLayout;
    private TabLayout tabLayout;
    private RecyclerView rv;
    private MapView mapView;
    private View mapFrameLayout;
    private PlaceType placeType;
    /**
     * Null when no tag filter was given, in which case every place of the type is shown and the
     * type's name becomes the header.
     */
    private String labelType;
    /**
     * Copied from the application at start and written back after a fresh fix, so other screens
     * can reuse the position.
     */
    private LatLng currentLatlng;
    /**
     * The marker now drawn with the selected icon; it is put back to the plain icon when another
     * marker is tapped.
     */
    private Marker selectedMarker;
    private DebrecenApplication app;

    /**
     * Recognised arguments: "place type", a PlaceType, and "label type", a tag filter.
     */
    public static PlacesListFragment newInstance(Bundle b) {
        PlacesListFragment fragment = new PlacesListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Mapbox must be initialised before the layout containing MapView is inflated.
        Mapbox.getInstance(requireActivity(), getString(R.string.access_token_mapbox));
        // Reuses the program list layout, which is why its location button is hidden below; with
        // no parent given, the root's layout attributes are not applied against the container.
        view = inflater.inflate(R.layout.fragment_program_list, null);
        mapView = view.findViewById(R.id.mapView);
        // From here on the MapView needs each lifecycle step passed on; the overrides at the end
        // forward the remaining callbacks.
        mapView.onCreate(savedInstanceState);
        init();
        return view;
    }

    private void init() {
        app = (DebrecenApplication) requireActivity().getApplication();
        tabLayout = view.findViewById(R.id.tabs);
        rv = view.findViewById(R.id.program_rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        mapFrameLayout = view.findViewById(R.id.map_frame_layout);
        // The places map has no position button.
        view.findViewById(R.id.location_iv).setVisibility(View.GONE);
        gpsEnablingLayout = view.findViewById(R.id.gps_enabling_layout);
        // A missing place type leaves this null, and every type check below then treats it as
        // accommodation; requireArguments throws if no argument bundle was set at all.
        placeType = (PlaceType) requireArguments().getSerializable("place type");
        labelType = requireArguments().getString("label type");
        currentLatlng = app.getCurrentLatlng();

        // The drawer highlights the row of the shown type.
        EventBus.getDefault().post(new AppBarEventModel(placeType == PlaceType.RESTAURANTS ? MenuEnums.BARS : MenuEnums.HOTELS));
        // A given tag filter takes the place of the type name, so a list filtered to one tag is
        // headed by that tag.
        String header = labelType != null ? labelType
                : getString(placeType == PlaceType.RESTAURANTS ? R.string.nav_restaurants : R.string.nav_accommodation);
        changeToolbar(false, false, true, header, false, true);

        // The order of these tabs must match the positions showTab switches on: list, distance,
        // category, map.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_list)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_distance)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_category)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_map)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Only a change of tab reloads content; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab was already selected when it was added, before the listener existed, so no
        // callback fires for it and it is shown directly.
        showTab(0);
    }

    /**
     * The Place.type string of each PlaceType, as the server sends it.
     */
    private String getType() {
        // Any type other than RESTAURANTS, null included, maps to accommodation.
        return placeType == PlaceType.RESTAURANTS ? "restaurant" : "accommodation";
    }

    /**
     * 0 is the plain list, 1 is distance, 2 is category and 3 is map, the order of the tabs.
     */
    private void showTab(int position) {
        // Hidden on every switch, so the prompt from the distance tab does not stay over the other
        // tabs.
        gpsEnablingLayout.setVisibility(View.GONE);
        mapFrameLayout.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = rv.getLayoutParams();
        // On the map the list starts empty and gets half the screen once a marker is tapped.
        params.height = position == 3 ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
        rv.setLayoutParams(params);
        ViewGroup.LayoutParams mapParams = mapFrameLayout.getLayoutParams();
        // Back to full height, undoing the split that a marker tap may have made during an earlier
        // visit to the map.
        mapParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mapFrameLayout.setLayoutParams(mapParams);
        switch (position) {
            case 0:
                // A null position is passed, so this list gets no location to measure against.
                setPlacesAdapter(new PlaceDao().getAllByType(getType(), labelType), null);
                break;
            case 1:
                startDistanceInitialization();
                break;
            case 2:
                setSectionedAdapter();
                break;
            case 3:
                initMap();
                break;
            default:
        }
    }

    /**
     * Without location permission or GPS the enabling prompt shows instead of the list; without a
     * cached position the list waits for a single fix.
     */
    private void startDistanceInitialization() {
        // Permission is checked before GPS; if either is missing, the list is cleared and the
        // prompt shown instead.
        if (!AppUtils.checkLocationPermission(getContext()) || !AppUtils.checkGpsIsenabled(getContext())) {
            rv.setAdapter(null);
            gpsEnablingLayout.setVisibility(View.VISIBLE);
            TextView enableGpsTv = gpsEnablingLayout.findViewById(R.id.enable_gps_tv);
            enableGpsTv.setText(Html.fromHtml(getString(R.string.gps_permission_enable)));
            // Each tap deals with one missing piece: it asks for permission first, and once that
            // is granted it shows the no-GPS alert.
            gpsEnablingLayout.findViewById(R.id.enable_gps_inner_lly).setOnClickListener(v -> {
                if (!AppUtils.checkLocationPermission(getContext()))
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
                else
                    AlertUtils.buildAlertMessageNoGps(getContext());
            });
        } else if (currentLatlng == null) {
            // The fix may arrive after the user has left this tab; it is still cached, but the
            // list is rebuilt only while the distance tab is selected, and the repeat call then
            // reaches the last branch.
            SingleShotLocationProvider.requestSingleUpdate(getContext(), location -> {
                currentLatlng = new LatLng(location.latitude, location.longitude);
                app.setCurrentLatlng(currentLatlng);
                if (tabLayout.getSelectedTabPosition() == 1)
                    startDistanceInitialization();
            });
        } else {
            // The same position goes both to the distance query and to the adapter.
            setPlacesAdapter(new PlaceDao().getAllByDistance(currentLatlng, getType(), labelType), currentLatlng);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is the fine-location permission, listed first in
        // the request; a denial leaves the prompt showing.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startDistanceInitialization();
    }

    private void setPlacesAdapter(List<Place> places, LatLng latLng) {
        // Every list on this screen sends taps to startPlaceFragment and like toggles to
        // setFavourite.
        rv.setAdapter(new PlacesAdapter(getContext(), places, EventType.CUSTOM, latLng,
                this::startPlaceFragment, this::setFavourite, null));
    }

    /**
     * One section per tag, ordered by name; a place shows in every section whose tag it carries.
     */
    private void setSectionedAdapter() {
        // Example: places A with tags pub and bar and B with tag pub give the tags bar and pub, so
        // the sections are bar with A and pub with A and B; a place with no tags shows in no
        // section.
        List<Place> places = new PlaceDao().getAllByType(getType(), labelType);
        List<String> tags = new ArrayList<>();
        for (Place place : places) {
            for (String tag : place.getTags()) {
                if (!tags.contains(tag)) tags.add(tag);
            }
        }
        Collections.sort(tags);
        List<SectionedPlaceModel> sections = new ArrayList<>();
        for (String tag : tags) {
            List<Place> tagged = new ArrayList<>();
            for (Place place : places) {
                if (place.getTags().contains(tag)) tagged.add(place);
            }
            sections.add(new SectionedPlaceModel(tag, tagged));
        }
        rv.setAdapter(new SectionedPlaceAdapter(getContext(), currentLatlng, sections, this::startPlaceFragment, this::setFavourite));
    }

    /**
     * One marker per spot; a tap on a marker lists the places at exactly that spot below the map.
     */
    private void initMap() {
        // Clears the list, so the map starts with nothing below it until a marker is tapped.
        rv.setAdapter(null);
        List<MarkerOptions> markers = new ArrayList<>();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // The plain icon is kept, so that a deselected marker can be set back to it.
        Icon icon = IconFactory.getInstance(getContext()).fromResource(R.drawable.marker_pink);
        for (Place place : new PlaceDao().getAllByType(getType(), labelType)) {
            // A coordinate of exactly 0.0 means the place has no location.
            if (place.getLatitude() != 0.0 && place.getLongitude() != 0.0) {
                LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
                boundsBuilder.include(latLng);
                MarkerOptions options = new MarkerOptions().icon(icon).position(latLng).title(place.getName());
                // Options equal to ones already collected are skipped, so identical markers are
                // not stacked on the map.
                if (!markers.contains(options)) markers.add(options);
            }
        }
        // The map becomes ready asynchronously; the markers and bounds collected above are applied
        // then, after clearing the ones from an earlier visit.
        mapView.getMapAsync(mapboxMap -> {
            mapboxMap.clear();
            mapboxMap.addMarkers(markers);
            // One point cannot frame a region, so with zero or one marker the camera stays as it
            // is; 30 is the padding in pixels and 1000 the animation time in milliseconds.
            if (markers.size() > 1)
                mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 30), 1000);
            mapboxMap.getUiSettings().setAttributionEnabled(false);
            mapboxMap.getUiSettings().setLogoEnabled(false);
            mapboxMap.setOnMarkerClickListener(marker -> {
                // Only the tapped marker shows as selected.
                if (selectedMarker != null) selectedMarker.setIcon(icon);
                selectedMarker = marker;
                marker.setIcon(IconFactory.getInstance(getContext()).fromResource(R.drawable.marker_selected));
                setListInMap(marker);
                // Returning false lets the map also run its own marker handling after this
                // listener.
                return false;
            });
        });
    }

    private void setListInMap(Marker marker) {
        ViewGroup.LayoutParams params = rv.getLayoutParams();
        // Example: with a root view 1600 pixels high the list gets 800, and the map gets the
        // height of the list's parent minus 800.
        params.height = view.getHeight() / 2;
        rv.setLayoutParams(params);
        // The list lies below the map, so the map gives up the list's height.
        ViewGroup.LayoutParams mapParams = mapFrameLayout.getLayoutParams();
        mapParams.height = ((View) rv.getParent()).getHeight() - params.height;
        mapFrameLayout.setLayoutParams(mapParams);
        // Lists the places found for the tapped marker's position, with no position for measuring
        // distance.
        setPlacesAdapter(new PlaceDao().getAllByNameLatLng(marker.getPosition(), getType(), labelType), null);
    }

    private void setFavourite(Place place, boolean isLiked) {
        // On failure a toast is shown; on success this screen has nothing more to do.
        ServiceControllers.likePlaces(getContext(), place, isLiked, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess(boolean like) {
            }

            @Override
            public void onLikeFinishedFailure() {
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startPlaceFragment(Place place) {
        Bundle bundle = new Bundle();
        bundle.putInt("focused place id", place.getId());
        new FragmentGun(requireActivity().getSupportFragmentManager())
                .createFragment(PlacesFragment.newInstance(bundle), PlacesFragment.TAG, R.id.content_frame);
    }

    /**
     * Each lifecycle callback is passed on to the MapView, which does not follow the fragment by
     * itself; leaving one out can keep the map's renderer running or leak it.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tied to the view rather than the fragment, because the MapView belongs to the layout
        // that is discarded here.
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map's state in the bundle that is later handed to mapView.onCreate in
        // onCreateView.
        mapView.onSaveInstanceState(outState);
    }
}
