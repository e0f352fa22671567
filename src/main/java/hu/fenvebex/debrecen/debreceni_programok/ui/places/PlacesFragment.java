/*
 * Shows the detail screen for one place, fetched by the id passed in the fragment arguments.
 * onCreateView initialises Mapbox, inflates the layout, has init look up every view, then calls
 * getSinglePlace. getSinglePlace asks the API for the place, stores the result through PlaceDao
 * and hands it to bindForm, which falls back to the stored copy when the call gives no body or
 * fails. bindForm fills the header, contact rows, description, distance, tags, gallery, map and
 * opening hours, and wires clicks that start intents or other fragments. The lifecycle overrides
 * forward each callback to the MapView, and onResume fetches again when the application reports it
 * was in the background.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.places;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Style;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.BusinessHours;
import hu.fenvebex.debrecen.debreceni_programok.data.model.Opening;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.enums.PlaceType;
import hu.fenvebex.debrecen.debreceni_programok.service.ServiceControllers;
import hu.fenvebex.debrecen.debreceni_programok.ui.CustomIndeterminateProgressDialog;
import hu.fenvebex.debrecen.debreceni_programok.ui.FragmentParent;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventGalleryAdapter;
import hu.fenvebex.debrecen.debreceni_programok.ui.gallery.GalleryFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.gallery.GalleryItemInteratcionListener;
import hu.fenvebex.debrecen.debreceni_programok.ui.gallery.GallerySliderPopupFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.FragmentGun;
import hu.fenvebex.debrecen.debreceni_programok.utils.PermissionManager;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.SingleShotLocationProvider;
import hu.fenvebex.debrecen.debreceni_programok.utils.TagLayout;

import io.realm.RealmList;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps a field for every view it fills, so init has to run before bindForm touches any of them.
 */
public class PlacesFragment extends FragmentParent {
    private View view;
    /**
     * Used as the log tag for the request, failure and map style messages.
     */
    public static final String TAG = PlacesFragment.class.getCanonicalName();
    private ImageView expandedImage;
    private TextView headerText, headerTimeRemain, headerbodyText, headerIsFree, showAllImageTv,descriptionTv, distanceTv, dateTv;
    private LinearLayout detailsLayout, roadLayout, callLayout, shareLayout,tagLinearLayout;
    private ImageView detailsMoreIv,backBtn,likeBtn;
    private MapView mapView;
    private RelativeLayout addressRootLayout, phoneRootLayout, facebookRootLayout,companyLayout,webLayout,mailLayout;
    private TextView companyTv,webTv,phoneTv,facebookTv,mailTv,addressTv;
    private ImageView calendarBtnImageView,calendarTimeImageView;
    private RelativeLayout calendarBottomLayout;
    private TextView calendarTextView;
    private RecyclerView galleryRv;
    private TagLayout tagLayout;
    private Toolbar toolbar;
    private View shadowView;
    private CardView callCardView;
    /**
     * Progress dialog shown only while bindForm waits for a one-off location fix; getSinglePlace
     * and setFavouritePlace each create their own local dialog instead.
     */
    private CustomIndeterminateProgressDialog dialog;
    private View companyView,phoneView,mailView,facebookView,webView;
    /**
     * Set in init and shared with other screens as the holder of the last known device location,
     * which bindForm both reads and updates.
     */
    DebrecenApplication app;
    private RelativeLayout opening_rly;
    private TextView open_state_tv,open_hour_tv;
    private ImageView more_iv;
    private LinearLayout opening_hours_lly,monday_lly,tuesday_lly,wednesday_lly,thursday_lly,friday_lly,saturday_lly,sunday_lly;
    private TextView monday_name_tv,monday_open_tv,tuesday_name_tv,tuesday_open_tv,wednesday_name_tv,wednesday_open_tv,thursday_name_tv,thursday_open_tv,friday_name_tv,friday_open_tv,saturday_name_tv,saturday_open_tv,sunday_name_tv,sunday_open_tv;
    private View openingViewLine;

    public PlacesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PlacesFragment.
     */
    public static PlacesFragment newInstance(Bundle extras) {

        // The bundle is expected to carry the int under "focused place id" that getSinglePlace
        // reads; a missing key makes getInt return 0.
        PlacesFragment pf = new PlacesFragment();
        pf.setArguments(extras);
        return pf;
    }

    /**
     * Mapbox is given the access token before the layout holding the MapView is inflated, and the
     * MapView receives onCreate with the saved state here. The remaining overrides pass on the
     * rest of its lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Mapbox.getInstance(requireActivity(), getString(R.string.access_token_mapbox));
        view = inflater.inflate(R.layout.fragment_places_scrolling, container, false);
        mapView = view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // init must come before getSinglePlace, because the request callback binds the result into
        // the fields that init fills.
        init();
        getSinglePlace();
        return view;
    }

    /**
     * Every lookup runs against the inflated root, except the back and like buttons, which are
     * looked up inside the toolbar and are null-checked later. setHasOptionsMenu(true) is what
     * makes onPrepareOptionsMenu run, and that is where the search item gets hidden.
     */
    private void init(){
        app = (DebrecenApplication) requireActivity().getApplication();
        dialog = new CustomIndeterminateProgressDialog(getContext());
        roadLayout = view.findViewById(R.id.road_lly);
        callLayout = view.findViewById(R.id.call_lly);
        callCardView = view.findViewById(R.id.call_card_view);
        shareLayout = view.findViewById(R.id.share_lly);
        detailsLayout = view.findViewById(R.id.details_lly);
        descriptionTv = view.findViewById(R.id.description_tv);
        addressRootLayout = view.findViewById(R.id.address_root_rly);
        phoneRootLayout = view.findViewById(R.id.phone_rly);
        facebookRootLayout = view.findViewById(R.id.facebook_rly);
        companyLayout = view.findViewById(R.id.company_rly);
        webLayout = view.findViewById(R.id.web_rly);
        mailLayout = view.findViewById(R.id.mail_rly);
        companyTv = view.findViewById(R.id.company_tv);
        webTv = view.findViewById(R.id.web_tv);
        phoneTv = view.findViewById(R.id.phone_tv);
        facebookTv = view.findViewById(R.id.facebook_tv);
        mailTv = view.findViewById(R.id.mail_tv);
        calendarBottomLayout = view.findViewById(R.id.bottom_calendar_rly);
        calendarBtnImageView = view.findViewById(R.id.calendar_btn_iv);
        calendarTimeImageView = view.findViewById(R.id.calendar_iv);
        calendarTextView = view.findViewById(R.id.calendar_tv);
        expandedImage = view.findViewById(R.id.expandedImage);
        headerText = view.findViewById(R.id.header_title_tv);
        headerbodyText = view.findViewById(R.id.header_body_tv);
        headerTimeRemain = view.findViewById(R.id.header_time_remain_tv);
        headerIsFree = view.findViewById(R.id.header_label_tv);
        showAllImageTv = view.findViewById(R.id.show_all_tv);
        detailsMoreIv = view.findViewById(R.id.details_more_iv);
        tagLinearLayout = view.findViewById(R.id.tagLasout_lly);
        companyView = view.findViewById(R.id.company_view);
        phoneView = view.findViewById(R.id.phone_view);
        mailView = view.findViewById(R.id.mail_view);
        facebookView = view.findViewById(R.id.facebook_view);
        webView = view.findViewById(R.id.web_view);
        shadowView = view.findViewById(R.id.shadow_view);
        toolbar = view.findViewById(R.id.col_toolbar);
        this.backBtn = toolbar.findViewById(R.id.back_btn);
        likeBtn = toolbar.findViewById(R.id.like_btn);
        addressTv = view.findViewById(R.id.address_tv);
        distanceTv = view.findViewById(R.id.distance_tv);
        dateTv = view.findViewById(R.id.date_tv);
        opening_rly = view.findViewById(R.id.opening_rly);
        open_state_tv = view.findViewById(R.id.open_state_tv);
        open_hour_tv = view.findViewById(R.id.open_hour_tv);
        more_iv = view.findViewById(R.id.more_iv);
        opening_hours_lly = view.findViewById(R.id.opening_hours_lly);
        monday_lly = view.findViewById(R.id.monday_lly);
        monday_name_tv = view.findViewById(R.id.monday_name_tv);
        monday_open_tv = view.findViewById(R.id.monday_open_tv);
        tuesday_lly = view.findViewById(R.id.tuesday_lly);
        tuesday_name_tv = view.findViewById(R.id.tuesday_name_tv);
        tuesday_open_tv = view.findViewById(R.id.tuesday_open_tv);
        wednesday_lly = view.findViewById(R.id.wednesday_lly);
        wednesday_name_tv = view.findViewById(R.id.wednesday_name_tv);
        wednesday_open_tv = view.findViewById(R.id.wednesday_open_tv);
        thursday_lly = view.findViewById(R.id.thursday_lly);
        thursday_name_tv = view.findViewById(R.id.thursday_name_tv);
        thursday_open_tv = view.findViewById(R.id.thursday_open_tv);
        friday_lly = view.findViewById(R.id.friday_lly);
        friday_name_tv = view.findViewById(R.id.friday_name_tv);
        friday_open_tv = view.findViewById(R.id.friday_open_tv);
        saturday_lly = view.findViewById(R.id.saturday_lly);
        saturday_name_tv = view.findViewById(R.id.saturday_name_tv);
        saturday_open_tv = view.findViewById(R.id.saturday_open_tv);
        sunday_lly = view.findViewById(R.id.sunday_lly);
        sunday_name_tv = view.findViewById(R.id.sunday_name_tv);
        sunday_open_tv = view.findViewById(R.id.sunday_open_tv);
        openingViewLine = view.findViewById(R.id.open_bottom_view);
        tagLayout = view.findViewById(R.id.label_view);
        setHasOptionsMenu(true);

    }

    /**
     * Builds one chip per label. A label whose trimmed, lower-cased text equals the label_free
     * string gets white text on green, and every other label gets dark text on a black-cornered
     * background. That means it matches only when the resource text is itself lower case.
     */
    private void initLabelsLayout(List<String> labels, PlaceType placeType) {
        // Clearing first keeps the chips from piling up when bindForm runs again, for example
        // after the refetch in onResume.
        if (tagLayout != null)
            tagLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String str : labels) {
            View categoryView = inflater.inflate(R.layout.tag_view_child, null, false);
            TextView tagTextView = categoryView.findViewById(R.id.tagTextView);
            tagTextView.setText(str);
            if (str.trim().toLowerCase().equals(getString(R.string.label_free))) {
                tagTextView.setTextColor(getResources().getColor(R.color.white));
                tagTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
            } else {
                tagTextView.setTextColor(getResources().getColor(R.color.pastel_black));
                tagTextView.setBackground(getResources().getDrawable(R.drawable.rounded_black_corner));
            }
            // The label text is read from the chip at click time and passed on with the place type
            // chosen in bindForm.
            tagTextView.setOnClickListener(v -> startPlacesListFragment(tagTextView.getText().toString(),placeType));
            tagLayout.addView(categoryView);
        }
    }

    /**
     * Passes the place type and the tapped label under the keys "place type" and "label type" to a
     * new PlacesListFragment. FragmentGun then places it in content_frame.
     */
    private void startPlacesListFragment(String labelType,PlaceType placeType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("place type", placeType);
        bundle.putString("label type", labelType);
        FragmentGun gun = new FragmentGun(requireActivity().getSupportFragmentManager());
        Fragment programFragment = PlacesListFragment.newInstance(bundle);
        gun.createFragment(programFragment, PlacesListFragment.TAG, R.id.content_frame);
    }

    /**
     * The map is set up asynchronously. Once getMapAsync delivers it, the street style is set (its
     * load callback only logs), the camera flies to the point, a pink marker is added there, and
     * the attribution and logo are hidden.
     */
    private void initMapbox(double latutude, double longitude, String name) {
        mapView.getMapAsync(mapboxMap -> {
            mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    Log.d(TAG, "'onStyleLoaded");
                }
            });
            // Zoom 12 with a 45 degree tilt, animated over 1000 milliseconds.
            mapboxMap.animateCamera(CameraUpdateFactory

                            .newCameraPosition(new CameraPosition.Builder()
                                    .target(new LatLng(latutude, longitude))
                                    .zoom(12)
                                    .tilt(45)
                                    .build()),
                    1000);

            Icon icon = IconFactory.getInstance(getContext()).fromResource(R.drawable.marker_pink);

            mapboxMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latutude, longitude))
                    .icon(icon)
            );
            mapboxMap.getUiSettings().setAttributionEnabled(false);
            mapboxMap.getUiSettings().setLogoEnabled(false);
        });
    }

    /**
     * Populate the RecyclerView with the initial data
     *
     */
    private void populateGalleryRv(int placeId, List<Gallery> galleryList) {
        // The gallery list is looked up here rather than in init, so galleryRv stays null until a
        // place has been bound. onDestroy relies on that null check.
        galleryRv = view.findViewById(R.id.gallery_rv);
        // Horizontal, not reversed. setHasFixedSize tells the RecyclerView that adapter changes do
        // not alter its own size.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        galleryRv.setLayoutManager(layoutManager2);
        galleryRv.setHasFixedSize(true);
        galleryRv.setNestedScrollingEnabled(true);
        initializeGalleryAdapter(placeId,galleryList);
    }

    /**
     * A tap on an item opens the slider at that item's index for the same place; the listener's
     * no-argument callback is left empty.
     */
    private void initializeGalleryAdapter(int placeId, List<Gallery> galleryList){
        EventGalleryAdapter newAdapter = new EventGalleryAdapter(getContext(), galleryList, new GalleryItemInteratcionListener() {
            @Override
            public void onGalleryItemClicked(int pos) {
                showGallerySliderDialog(placeId, pos);
            }

            @Override
            public void onGalleryItemClicked() {

            }
        });
        galleryRv.setAdapter(newAdapter);
    }

    /**
     * Opens the full-screen slider dialog with the place id, the tapped index and the kind string
     * "place".
     */
    private void showGallerySliderDialog(int placeId, int position) {
        //Show dialog
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        GallerySliderPopupFragment editNameDialogFragment = GallerySliderPopupFragment.newInstance(placeId, position, "place");
        editNameDialogFragment.show(fm, "fragment_edit_name");
    }

    /**
     * Fetches the place by the id passed in the arguments. While the fragment is still added,
     * every outcome binds the form: a successful body, an empty body (after a toast) and a
     * network failure all do. The last two use the copy stored through PlaceDao.
     */
    private void getSinglePlace() {
        // getArguments must be non-null here, since getInt is called on it directly.
        Bundle extras = getArguments();
        int passedPlaceId = extras.getInt("focused place id");
        CustomIndeterminateProgressDialog dialog = new CustomIndeterminateProgressDialog(requireActivity());
        // The session token and language values are read from preferences by key and passed along
        // with the id. The request starts asynchronously with enqueue, after the local dialog is
        // shown.
        Call<Place> call = DebrecenApplication.getApiService().getSinglePlace(PrefsUtils.getSingleString(requireActivity(), "X-Session-Token"), PrefsUtils.getSingleString(requireActivity(), "Accept-Language"), passedPlaceId);
        dialog.showProgressDialog();
        call.enqueue(new Callback<Place>() {
            @Override
            public void onResponse(Call<Place> call, Response<Place> response) {
                Place place;
                if (response.body() != null) {
                    PlaceDao dao = new PlaceDao();
                    place = response.body();
                    // The stored copy for this id is deleted before the new one is added, and its
                    // normalized field holds the name after AppUtils.stripAccents. The store is
                    // updated even when the fragment is no longer added.
                    dao.deleteOne(place.getId());
                    place.setNormalized(AppUtils.stripAccents(place.getName()));
                    dao.addOne(place);
                    // Callbacks can arrive after the fragment has been removed, when getContext
                    // and getString would no longer work, so binding happens only while it is
                    // added.
                    if (isAdded())
                        bindForm(place);
                } else if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
                    // With no body, the cached place for this id is shown instead, if there is
                    // one.
                    place = getPlace(passedPlaceId);
                    bindForm(place);
                }
                // Reached on every response path, so the dialog is hidden whether or not anything
                // was bound.
                dialog.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<Place> call, Throwable t) {
                // The dialog is hidden before the isAdded check so it is dismissed even when
                // nothing is bound.
                Log.d(TAG, t.toString());
                dialog.hideProgressDialog();
                if (!isAdded())
                    return;
                // The stored copy may be null if this id was never saved; bindForm then only wires
                // the back button.
                Place place = getPlace(passedPlaceId);
                bindForm(place);
            }
        });
    }

    private void bindForm(Place place) {
        // The back button is wired before the null check, so it still pops the back stack when no
        // place could be found.
        if (backBtn != null) {
            backBtn.setOnClickListener(v -> getFragmentManager().popBackStack());
        }
        // A place that the server did not give and that was never stored leaves the form empty.
        if (place == null)
            return;

        // The call card is hidden only when both numbers are null. A blank but non-null number
        // keeps the card visible, but a click then starts no call.
        if (place.getContact_mobile()==null && place.getContact_phone()==null){
            callCardView.setVisibility(View.GONE);
        }

        // A call starts only when checkCallPermission (request code 600) returns true. The
        // landline number wins over the mobile one, and blank numbers are skipped.
        callLayout.setOnClickListener(v -> {
            if (PermissionManager.checkCallPermission(requireActivity(), 600)) {
                if (place.getContact_phone() != null && !place.getContact_phone().trim().isEmpty())
                    startCall(place.getContact_phone());
                else if (place.getContact_mobile() != null && !place.getContact_mobile().trim().isEmpty())
                    startCall(place.getContact_mobile());
            }
        });

        // The drawable id stored as the view tag records the current like state. A click on the
        // empty heart asks to like, any other tag asks to unlike, and setFavouritePlace rewrites
        // the same tag on success.
        if (likeBtn != null) {
            if (place.isIs_favorite()) {
                likeBtn.setBackground(getResources().getDrawable(R.drawable.prog_full_heart));
                likeBtn.setTag(R.drawable.prog_full_heart);
            } else {
                likeBtn.setBackground(getResources().getDrawable(R.drawable.prog_heart));
                likeBtn.setTag(R.drawable.prog_heart);
            }
            likeBtn.setOnClickListener(v -> {
                if ((Integer) likeBtn.getTag() == R.drawable.prog_heart) {
                    setFavouritePlace(place, true);
                } else {
                    setFavouritePlace(place, false);
                }
            });
        }

        // The header image is the thumbnail of the first gallery item, loaded only when that item
        // exists.
        if (place.getGallery()!=null && place.getGallery().size()>0 && place.getGallery().get(0)!=null)
            Glide.with(getContext()).load(place.getGallery().get(0).getThumbnail_url()).into(expandedImage);
        // The phone row and its divider are always hidden, so the number is reachable only through
        // the call button; the company and Facebook rows below are hidden the same way.
        phoneRootLayout.setVisibility(View.GONE);
        phoneView.setVisibility(View.GONE);

        // The web and mail rows appear, with their click actions, only for non-blank values;
        // otherwise the row and its divider are hidden.
        if (place.getContact_web()!=null && !place.getContact_web().trim().isEmpty()){
            webLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webLayout.setOnClickListener(v -> startWebPage(place.getContact_web()));
        }
        else {
            webLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }

        if (place.getContact_email()!=null && !place.getContact_email().trim().isEmpty()){
            mailView.setVisibility(View.VISIBLE);
            mailLayout.setVisibility(View.VISIBLE);
            mailLayout.setOnClickListener(v -> startEmail(place.getContact_email()));
        }
        else {
            mailLayout.setVisibility(View.GONE);
            mailView.setVisibility(View.GONE);
        }
        companyLayout.setVisibility(View.GONE);
        companyView.setVisibility(View.GONE);
        // A description made only of whitespace hides the expand control at once. A null
        // description shows as empty text, and the posted line-count check below then hides the
        // control because zero lines is at most six.
        if (place.getDescription()!=null && place.getDescription().trim().isEmpty()){
            detailsLayout.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }
        descriptionTv.setText(place.getDescription()==null ? "":place.getDescription());

        // The arrow's rotation serves as the expanded flag. At 0 the text is shown in full, the
        // arrow turns to 180 and the shadow goes; any other angle collapses the text back to six
        // lines with the shadow shown.
        detailsLayout.setOnClickListener(v -> {

            if (detailsMoreIv.getRotation() == 0) {
                descriptionTv.setMaxLines(Integer.MAX_VALUE);
                descriptionTv.setText(place.getDescription()!=null?place.getDescription():"");
                detailsMoreIv.setRotation(180);
                shadowView.setVisibility(View.GONE);

            } else {
                detailsMoreIv.setRotation(0);
                descriptionTv.setMaxLines(6);
                descriptionTv.setText(place.getDescription()!=null?place.getDescription():"");
                shadowView.setVisibility(View.VISIBLE);
            }

        });

        // Posting waits until the text has been laid out, so getLineCount reflects the wrapped
        // lines. With six or fewer lines the toggle and shadow are removed, and the text gets side
        // padding of _10sdp and bottom padding of _18sdp instead.
        descriptionTv.post(() -> {
            if (descriptionTv.getLineCount()<=6){
                detailsLayout.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                descriptionTv.setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen._10sdp), 0,
                        getContext().getResources().getDimensionPixelOffset(R.dimen._10sdp),
                        getContext().getResources().getDimensionPixelOffset(R.dimen._18sdp));
            }
        });

        // The same AppUtils.getPlace text fills the header body and the address row. The row and
        // its navigation click appear only when that text is not blank.
        headerbodyText.setText(AppUtils.getPlace(place));
        if (!AppUtils.getPlace(place).trim().isEmpty()) {
            addressRootLayout.setVisibility(View.VISIBLE);
            addressTv.setText(AppUtils.getPlace(place));
            addressRootLayout.setOnClickListener(v -> startNavigation(place.getLatitude(), place.getLongitude(), place.getName()));
        } else {
            addressRootLayout.setVisibility(View.GONE);
        }

        // Distance is shown only with location permission granted and GPS on. The location held by
        // the application is reused when present; otherwise a single update is requested behind
        // the progress dialog, stored back on the application and used only if the fragment is
        // still added.
        if (AppUtils.checkLocationPermission(getContext()) && AppUtils.checkGpsIsenabled(getContext())) {
            if (app!=null &&  app.getCurrentLatlng()!=null){
                setDistanceTv(app.getCurrentLatlng(),place.getLatitude(),place.getLongitude());
            }else {
                dialog.showProgressDialog();
                SingleShotLocationProvider.requestSingleUpdate(getContext(),
                        latlng1 -> {
                            LatLng latlng = new LatLng(latlng1.latitude, latlng1.longitude);
                            app.setCurrentLatlng(latlng);
                            if (isAdded())
                                setDistanceTv(latlng,place.getLatitude(),place.getLongitude());
                            dialog.hideProgressDialog();
                        });
            }
        }else {
            distanceTv.setVisibility(View.GONE);
        }

        // A type of exactly "restaurant" opens tag lists as RESTAURANTS, and any other type as
        // ACCOMODATION. getType must be non-null whenever tags are present.
        if (place.getTags()!=null && place.getTags().size()>0){
            initLabelsLayout(place.getTags(),place.getType().equals("restaurant")?PlaceType.RESTAURANTS:PlaceType.ACCOMODATION);
        }else {
            tagLinearLayout.setVisibility(View.GONE);
        }
        // Gallery, map, title and the navigate, show-all and share actions are bound for every
        // non-null place, whatever the contact data.
        populateGalleryRv(place.getId(), place.getGallery());
        initMapbox(place.getLatitude(),place.getLongitude(),place.getName());
        headerText.setText(place.getName());
        roadLayout.setOnClickListener(v -> startNavigation(place.getLatitude(),place.getLongitude(),place.getName()));
        showAllImageTv.setOnClickListener(v -> startGalleryFragment(place.getId()));
        shareLayout.setOnClickListener(v -> startShare(place));
        facebookRootLayout.setVisibility(View.GONE);
        facebookView.setVisibility(View.GONE);
        // Business hours must be non-null here, because initializeOpeningForm calls its getters
        // without a check.
        initializeOpeningForm(place.getBusiness_hours(),place.isIs_open());
    }

    /**
     * A latitude or longitude of exactly 0 counts as no coordinates and hides the label. Otherwise
     * distanceTo gives metres, divided by 1000 into kilometres. For 12,345 m the whole part is 12,
     * giving "12" plus the distance suffix; for 740 m it is 0, so the fractional branch runs.
     */
    private void setDistanceTv(LatLng latLng1, double lat,double longitude){
        if (lat!=0 && longitude!=0){
            distanceTv.setVisibility(View.VISIBLE);
            int num = (int)(latLng1.distanceTo(new LatLng(lat,longitude))/1000);

            // Under one kilometre, one decimal is kept. 740 m gives 0.74, rounded to 0.7 and
            // printed "0.7", while 960 m rounds to 1.0, which "#.#" prints as "1". DecimalFormat
            // uses the default locale, so the separator may be a comma.
            if (num == 0) {
                DecimalFormat decim = new DecimalFormat("#.#");
                double km_double = latLng1.distanceTo(new LatLng(lat, longitude)) / 1000;
                distanceTv.setText(decim.format(round(km_double, 1)).concat(" ").concat(getResources().getString(R.string.distance)));
            } else {
                distanceTv.setText(String.valueOf(num).concat(" ").concat(getResources().getString(R.string.distance)));
            }
        }else {
            distanceTv.setVisibility(View.GONE);
        }
    }
    /**
     * Scales by 10 to the power of places, rounds half up and scales back. With places 1, 0.74
     * becomes 7.4, then 7, then 0.7, and 0.75 becomes 7.5, then 8, then 0.8.
     */
    private static double round(double value, int places) {
        double scale = (int) Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /**
     * The day name is taken in Locale.UK, so it matches the English case labels whatever the
     * device language. A closed place shows the closed text and hides the hour. An open place
     * shows the closing time of the last entry in today's list.
     */
    private void initializeOpeningForm(BusinessHours businessHours,boolean is_open){
        String today = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.UK);

        if (!is_open){
            open_state_tv.setText(getString(R.string.day_close));
            open_hour_tv.setVisibility(View.GONE);
        }
        else {
            open_state_tv.setText(getString(R.string.day_open));
            // Each case strips the time after its last colon, so "22:00:00" shows as "22:00". A
            // missing or empty list for today leaves the hour view as it was.
            switch (today.toLowerCase()) {

                case "monday": {
                    if (businessHours.getMonday()!=null && businessHours.getMonday().size()>0)
                        open_hour_tv.setText(Objects.requireNonNull(businessHours.getMonday().get(businessHours.getMonday().size()-1)).getCloses_at().substring(0, Objects.requireNonNull(businessHours.getMonday().get(businessHours.getMonday().size()-1)).getCloses_at().lastIndexOf(":")));
                    break;
                }
                case "tuesday": {
                    if (businessHours.getTuesday()!=null && businessHours.getTuesday().size()>0)
                        open_hour_tv.setText(Objects.requireNonNull(businessHours.getTuesday().get(businessHours.getTuesday().size()-1)).getCloses_at().substring(0, Objects.requireNonNull(businessHours.getTuesday().get(businessHours.getTuesday().size()-1)).getCloses_at().lastIndexOf(":")));
                    break;
                }
                case "wednesday": {
                    if (businessHours.getWednesday()!=null&& businessHours.getWednesday().size()>0)
                        open_hour_tv.setText(Objects.requireNonNull(businessHours.getWednesday().get(businessHours.getWednesday().size()-1)).getCloses_at().substring(0, Objects.requireNonNull(businessHours.getWednesday().get(businessHours.getWednesday().size()-1)).getCloses_at().lastIndexOf(":")));
                    break;
                }
                case "thursday": {
                    if (businessHours.getThursday()!=null && businessHours.getThursday().size()>0)
                        open_hour_tv.setText(Objects.requireNonNull(businessHours.getThursday().get(businessHours.getThursday().size()-1)).getCloses_at().substring(0, Objects.requireNonNull(businessHours.getThursday().get(businessHours.getThursday().size()-1)).getCloses_at().lastIndexOf(":")));
                    break;
                }
                case "friday": {
                    if (businessHours.getFriday()!=null && businessHours.getFriday().size()>0)
                        open_hour_tv.setText(Objects.requireNonNull(businessHours.getFriday().get(businessHours.getFriday().size()-1)).getCloses_at().substring(0, Objects.requireNonNull(businessHours.getFriday().get(businessHours.getFriday().size()-1)).getCloses_at().lastIndexOf(":")));
                    break;
                }
                case "saturday": {
                    if (businessHours.getSaturday()!=null && businessHours.getSaturday().size()>0)
                        open_hour_tv.setText(Objects.requireNonNull(businessHours.getSaturday().get(businessHours.getSaturday().size()-1)).getCloses_at().substring(0, Objects.requireNonNull(businessHours.getSaturday().get(businessHours.getSaturday().size()-1)).getCloses_at().lastIndexOf(":")));
                    break;
                }
                case "sunday": {
                    if (businessHours.getSunday()!=null && businessHours.getSunday().size()>0)
                        open_hour_tv.setText(Objects.requireNonNull(businessHours.getSunday().get(businessHours.getSunday().size()-1)).getCloses_at().substring(0, Objects.requireNonNull(businessHours.getSunday().get(businessHours.getSunday().size()-1)).getCloses_at().lastIndexOf(":")));
                    break;
                }
            }
        }

        // The whole opening section is hidden only when all seven days are null. Empty lists still
        // count as present, so their rows stay visible.
        if (businessHours.getMonday()==null && businessHours.getTuesday()==null && businessHours.getWednesday()==null && businessHours.getThursday()==null && businessHours.getFriday()==null && businessHours.getSaturday()==null && businessHours.getSunday()==null){
            opening_rly.setVisibility(View.GONE);
        }else {
            opening_rly.setVisibility(View.VISIBLE);
            fillOpeningForm(businessHours.getMonday(), monday_lly, monday_open_tv);
            fillOpeningForm(businessHours.getTuesday(), tuesday_lly, tuesday_open_tv);
            fillOpeningForm(businessHours.getWednesday(), wednesday_lly, wednesday_open_tv);
            fillOpeningForm(businessHours.getThursday(), thursday_lly, thursday_open_tv);
            fillOpeningForm(businessHours.getFriday(), friday_lly, friday_open_tv);
            fillOpeningForm(businessHours.getSaturday(), saturday_lly, saturday_open_tv);
            fillOpeningForm(businessHours.getSunday(), sunday_lly, sunday_open_tv);

            // The visibility of the hours list serves as the expanded flag. Expanding shows the
            // list, hides the divider line and turns the arrow to -90; collapsing reverses all
            // three and turns the arrow to 90.
            opening_rly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(opening_hours_lly.getVisibility() == View.GONE) {
                        opening_hours_lly.setVisibility(View.VISIBLE);
                        openingViewLine.setVisibility(View.GONE);
                        more_iv.setRotation(-90);
                    }
                    else {
                        opening_hours_lly.setVisibility(View.GONE);
                        openingViewLine.setVisibility(View.VISIBLE);
                        more_iv.setRotation(90);
                    }
                }
            });
        }
    }

    /**
     * Writes one "opens - closes" line per interval, each time cut at its last colon. For example,
     * 08:00:00 to 12:30:00 and 14:00:00 to 18:00:00 give "08:00 - 12:30" and "14:00 - 18:00", and
     * trim drops the final newline. A null list hides the row, while an empty list shows it with
     * no text.
     */
    private void fillOpeningForm(RealmList<Opening> businessHours,LinearLayout layout, TextView textView){

        if (businessHours != null) {

            StringBuilder tv_time = new StringBuilder();
            for (Opening opening:businessHours) {
                tv_time.append(opening.getOpens_at().substring(0, opening.getOpens_at().lastIndexOf(":"))).append(" - ").append(opening.getCloses_at().substring(0, opening.getCloses_at().lastIndexOf(":"))).append("\n");
            }
            layout.setVisibility(View.VISIBLE);
            textView.setText(tv_time.toString().trim());

        }
        else
            layout.setVisibility(View.GONE);
    }

    /**
     * Shares the place's social_href as plain text through a chooser with an empty title.
     */
    private void startShare(Place place){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, place.getSocial_href());
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, "");
        startActivity(shareIntent);
    }

    /**
     * On success the heart and its tag follow the isFavourite value the controller reports, not
     * the requested one. On failure the heart stays as it was and a toast is shown.
     */
    private void setFavouritePlace(Place place, boolean favourite){
        CustomIndeterminateProgressDialog dialog = new CustomIndeterminateProgressDialog(getActivity());
        dialog.showProgressDialog();
        ServiceControllers.likePlaces(getContext(), place, favourite, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess(boolean isFavourite) {
                if (isFavourite){
                    if (likeBtn!=null){
                        likeBtn.setBackground(getResources().getDrawable(R.drawable.prog_full_heart));
                        likeBtn.setTag(R.drawable.prog_full_heart);
                    }
                }else {
                    if (likeBtn!=null){
                        likeBtn.setBackground(getResources().getDrawable(R.drawable.prog_heart));
                        likeBtn.setTag(R.drawable.prog_heart);
                    }
                }

                dialog.hideProgressDialog();
            }

            @Override
            public void onLikeFinishedFailure() {
                dialog.hideProgressDialog();
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Opens the gallery dialog for this id with the kind string "place".
     */
    private void startGalleryFragment(int id) {
        FragmentManager fm2 = getActivity().getSupportFragmentManager();
        GalleryFragment fmDialog = GalleryFragment.newInstance(id, "place");
        fmDialog.show(fm2, "fragment_gallery_dialog");
    }

    /**
     * Builds a maps address of the form "loc:lat,lng (name)" from the two Double values and opens
     * it with ACTION_VIEW.
     */
    private void startNavigation(Double startLat, Double startLng, String name) {

        String uri = "http://maps.google.com/maps?q=loc:" + startLat + "," + startLng + " (" + name + ")";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(i);

    }

    private void startWebPage(String url){
        String tmp = url;
        if (!tmp.startsWith("http://") && !tmp.startsWith("https://"))
            tmp = "http://" + tmp;
        Uri webpage = Uri.parse(tmp);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    /**
     * ACTION_CALL dials straight away and needs the call permission, which is why the only caller
     * checks checkCallPermission first.
     */
    private void startCall(String phone) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        callIntent.setData(data);
        startActivity(callIntent);
    }

    /**
     * Uri.fromParts builds and encodes the mailto address, and the chooser lets the user pick the
     * mail app.
     */
    private void startEmail(String mail){
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",mail, null));
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * This runs only because init called setHasOptionsMenu(true); it keeps search hidden on this
     * screen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem itemtoHide = menu.findItem(R.id.menu_search);
        itemtoHide.setVisible(false);
    }

    /**
     * Reads the stored copy for the id through a new PlaceDao; the result can be null, and
     * bindForm handles that case.
     */
    private Place getPlace(int id) {
        PlaceDao dao = new PlaceDao();
        return dao.getOneById(id);
    }

    /**
     * Hides the activity's action bar, since this layout has its own toolbar. wasInBackground is
     * read before the transition timer is stopped, and when it is set the place is fetched and
     * bound again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        ((MainActivity)getActivity()).getSupportActionBar().hide();
        DebrecenApplication app1 = (DebrecenApplication)getActivity().getApplication();
        if (app1.wasInBackground){
            getSinglePlace();
        }
        app1.stopActivityTransitionTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes onResume: the action bar comes back, the application's transition timer starts,
        // and a collection is requested.
        mapView.onStop();
        ((MainActivity)getActivity()).getSupportActionBar().show();
        DebrecenApplication app1 = (DebrecenApplication)getActivity().getApplication();
        app1.startActivityTransitionTimer();
        freeMemory();
    }

    /**
     * Asks the runtime to run pending finalizers and collect garbage. These calls are only
     * requests, and the runtime decides whether to act on them.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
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
        // The gallery list only exists once the place has been bound
        if (galleryRv != null)
            galleryRv.setAdapter(null);
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        // The MapView belongs to this view hierarchy, so it is destroyed with the view;
        // onCreateView creates a new one.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the bundle on to the MapView so it can restore its own state when onCreate
        // receives it again.
        mapView.onSaveInstanceState(outState);
    }
}
