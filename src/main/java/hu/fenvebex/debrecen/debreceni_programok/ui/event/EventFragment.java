/*
 * Shows the detail screen for one event. onCreateView inflates a themed layout, starts the map
 * view's lifecycle and looks up every widget in init. getSingleEvent then fetches the event whose
 * id is in the arguments through Retrofit, stores the response in the local EventDao and passes it
 * to bindForm. When the body is null or the call fails, bindForm gets the locally stored copy
 * instead. bindForm fills the header, contacts, description, schedule, address, distance, tags,
 * gallery and map, and wires listeners that launch external intents or open other fragments. The
 * lifecycle overrides forward each callback to the MapView, hide the action bar while the screen
 * is shown, and fetch the event again in onResume when the application reports it came back from
 * the background.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;
import hu.fenvebex.debrecen.debreceni_programok.service.ServiceControllers;
import hu.fenvebex.debrecen.debreceni_programok.ui.CustomIndeterminateProgressDialog;
import hu.fenvebex.debrecen.debreceni_programok.ui.FragmentParent;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.ProgramListFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.gallery.GalleryFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.gallery.GalleryItemInteratcionListener;
import hu.fenvebex.debrecen.debreceni_programok.ui.gallery.GallerySliderPopupFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.FragmentGun;
import hu.fenvebex.debrecen.debreceni_programok.utils.PermissionManager;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.SingleShotLocationProvider;
import hu.fenvebex.debrecen.debreceni_programok.utils.TagLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventFragment extends FragmentParent {
    /**
     * Fully qualified class name, used as the log tag and as the tag for this screen's fragment
     * transactions.
     */
    public static final String TAG = EventFragment.class.getName();

    private Toolbar toolbar;
    private ImageView backBtn, likeBtn;
    private TextView headerText, headerbodyText, showAllImageTv, headerTimeRemain, headerIsFree;
    private TagLayout tagLayout;
    private TextView descriptionTv, webTv, phoneTv, mailTv, facebookTv, companyTv, dateTv, moreTv , addressTv , calendarTextView , distanceTv;
    private RelativeLayout webLayout, phoneRootLayout, companyLayout, mailLayout, facebookRootLayout , addressRootLayout , calendarRly , calendarBottomLayout;
    private LinearLayout calendarLayout, roadLayout, shareLayout, detailsLayout, tagLinearLayout , timesContainerLayout;
    private View webView, phoneView, mailView, companyView, facebookView , shadowView;
    private MapView mapView;
    private LinearLayout overscrollLayout;
    private ImageView expandedImage , calendarBtnImageView , calendarTimeImageView , moreImageView , detailsMoreIv;
    /**
     * Root view inflated in onCreateView; init and populateGalleryRv find their children through
     * it, so neither may run before onCreateView has assigned it.
     */
    private View view;
    public AppBarLayout mAppBarLayout;
    private RecyclerView galleryRv;
    /**
     * Progress dialog shown only while bindForm waits for a one-shot location fix; the location
     * callback hides it.
     */
    private CustomIndeterminateProgressDialog dialog;
    /**
     * Application instance, read in bindForm for the cached current location and written when a
     * new fix arrives, so later screens can reuse that fix.
     */
    DebrecenApplication app;

    public EventFragment() { }


    /**
     * The extras must carry an int under "focused event id", which getSingleEvent reads; if the
     * key is absent, getInt yields 0.
     */
    public static EventFragment newInstance(Bundle extras){
        EventFragment fragment = new EventFragment();
        fragment.setArguments(extras);
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Mapbox has to be initialised before the layout containing the MapView is inflated,
        // otherwise the MapView cannot be created.
        Mapbox.getInstance(requireActivity(), "YOUR_MAPBOX_ACCESS_TOKEN");

        // The inflater is cloned with a transparent, action-bar-free theme, so theme attributes in
        // this layout resolve against that theme rather than the activity's.
        ContextThemeWrapper ctw = new ContextThemeWrapper( requireActivity(), R.style.AppTheme_NoActionBar_Transparent);
        LayoutInflater localInflater = inflater.cloneInContext(ctw);

        // Inflate the layout for this fragment
        view = localInflater.inflate(R.layout.fragment_event_scrolling, container, false);

        mapView = view.findViewById(R.id.mapView);
        // MapView needs the host's lifecycle forwarded to it. Creation starts here with the saved
        // state, and the other overrides below forward start, resume, pause, stop, low memory,
        // save and destroy.
        mapView.onCreate(savedInstanceState);

        // init must come before getSingleEvent, because the network callbacks bind data into the
        // widget fields that init assigns.
        init();

        // The request is asynchronous, so the view is returned empty and gets filled when a
        // response or failure arrives.
        getSingleEvent();


        actions();



        return view;
    }



    /**
     * Looks up and caches every widget that bindForm uses. The back and like buttons are searched
     * inside the toolbar rather than the whole view.
     */
    private void init(){
        app = ((DebrecenApplication) requireActivity().getApplication());
        dialog = new CustomIndeterminateProgressDialog(getContext());

        roadLayout = view.findViewById(R.id.road_lly);
        calendarLayout = view.findViewById(R.id.calendar_lly);
        shareLayout = view.findViewById(R.id.share_lly);
        detailsLayout = view.findViewById(R.id.details_lly);
        detailsMoreIv = view.findViewById(R.id.details_more_iv);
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

        shadowView = view.findViewById(R.id.shadow_drawable_view);
        companyView  = view.findViewById(R.id.company_view);
        phoneView = view.findViewById(R.id.phone_view);
        mailView = view.findViewById(R.id.mail_view);
        facebookView = view.findViewById(R.id.facebook_view);
        webView = view.findViewById(R.id.web_view);
        overscrollLayout = view.findViewById(R.id.overscroll_layout);
        tagLinearLayout = view.findViewById(R.id.tagLasout_lly);

        toolbar = view.findViewById(R.id.col_toolbar);
        backBtn = toolbar.findViewById(R.id.back_btn);
        likeBtn = toolbar.findViewById(R.id.like_btn);


        calendarRly = view.findViewById(R.id.calendar_rly);
        moreImageView = view.findViewById(R.id.more_image_view);
        moreTv = view.findViewById(R.id.more_tv);
        timesContainerLayout = view.findViewById(R.id.times_container_layout);
        addressTv = view.findViewById(R.id.address_tv);
        distanceTv = view.findViewById(R.id.distance_tv);
        dateTv = view.findViewById(R.id.date_tv);

        tagLayout  = view.findViewById(R.id.label_view);



        // Without this flag onPrepareOptionsMenu is never called for this fragment, and the search
        // item would stay visible.
        this.setHasOptionsMenu(true);
    }


    /**
     * Builds one chip per label in tagLayout. When isShowFree is true, the free label is inserted
     * at index 0 of the list passed in, which changes the caller's list, so the free chip comes
     * first.
     */
    private void initLabelsLayout(List<String> labels , boolean isShowFree ) {
        if (tagLayout != null) {
            // Clears the chips of any earlier bind, since bindForm can run again after the refetch
            // in onResume.
            tagLayout.removeAllViews();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (isShowFree) {
            if (labels != null) {
                labels.add(0, getString(R.string.label_free));
            }
        }
        for (final String label : labels) {
            View tagView = inflater.inflate(R.layout.tag_view_child, null, false);
            final TextView tagTextView = tagView.findViewById(R.id.tagTextView);
            tagTextView.setText(label);

            // A label matching the free string gets a green background with white text; every
            // other label gets the dark rounded style.
            if(label.trim().toLowerCase().equals(getString(R.string.label_free))){
                tagTextView.setTextColor(getResources().getColor(R.color.white));
                tagTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
            }else{
                tagTextView.setTextColor(getResources().getColor(R.color.pastel_black));
                tagTextView.setBackground(getResources().getDrawable(R.drawable.rounded_black_corner));
            }


            tagTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //send to labelfragment
                            String tagTextString =  tagTextView.getText().toString().trim() ;

                            // The two localised special labels are turned into the fixed keys
                            // "canceled" and "free", so the list screen receives a filter that
                            // does not depend on language; any other label is passed on as its
                            // shown text.
                            if(tagTextString.equals(getString(R.string.label_canceled))){
                                startProgramListFragment("canceled");
                            }else if(tagTextString.equals(getString(R.string.label_free))){
                                startProgramListFragment("free");
                            }else{
                                startProgramListFragment(tagTextView.getText().toString());
                            }

                        }
                    });


            tagLayout.addView(tagView);
        }
    }


    /**
     * Opens the program list filtered by labelType. The value goes under the key "label type", and
     * FragmentGun places the new fragment into content_frame under ProgramListFragment's tag.
     */
    private void startProgramListFragment(String labelType) {
        Bundle bundle = new Bundle();
        bundle.putString("label type", labelType);
        FragmentGun fragmentGun = new FragmentGun(requireActivity().getSupportFragmentManager());
        Fragment fragment = ProgramListFragment.newInstance(bundle);
        fragmentGun.createFragment(fragment, ProgramListFragment.TAG, R.id.content_frame);

    }



    /**
     * The map is ready only after an asynchronous callback, so all setup happens inside it. The
     * callback sets the street style, animates the camera onto the event, adds a pink marker there
     * and hides the attribution and logo.
     */
    private void initMapbox( final double lat , final double lng , String name ) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final MapboxMap mapboxMap) {

                // The style callback only logs. The marker and camera are set up without waiting
                // for it.
                mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        Log.d(TAG, "'onStyleLoaded");
                    }
                });

                // Moves the camera over 1000 ms to the event's coordinates, at zoom level 12 with
                // a 45 degree tilt.
                mapboxMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(lat , lng))
                                .zoom(12)
                                .tilt(45)
                                .build()), 1000);

                //Marker
                Icon icon = IconFactory.getInstance( getContext()).fromResource(R.drawable.marker_pink);
                mapboxMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(icon));

                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);
            }
        });





    }


    //POPULATE GALLERY
    private void populateGalleryRv(int id , List<Gallery> gallery) {
        // Sets up a horizontal, non-reversed list for the gallery thumbnails. This runs on every
        // bind, so the adapter is rebuilt each time.
        galleryRv = view.findViewById(R.id.gallery_rv);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        galleryRv.setLayoutManager(linearLayoutManager);
        galleryRv.setHasFixedSize(true);
        galleryRv.setNestedScrollingEnabled(true);

        initializeGalleryAdapter(id , gallery);


    }



    /**
     * Clicking a thumbnail at a given position opens the full-screen slider for this event id at
     * that position. The click variant without arguments does nothing here.
     */
    private void initializeGalleryAdapter(final int id , List<Gallery> gallery) {
        EventGalleryAdapter adapter = new EventGalleryAdapter(getContext(), gallery, new GalleryItemInteratcionListener() {
            @Override
            public void onGalleryItemClicked(int position) {
                showGallerySliderDialog(id, position);
            }

            @Override
            public void onGalleryItemClicked() {
            }
        });

        galleryRv.setAdapter(adapter);

    }


    private void showGallerySliderDialog(int id , int position) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        // The "event" argument tells the popup what kind of item the id refers to; it is shown as
        // a dialog on the activity's fragment manager.
        GallerySliderPopupFragment gallerySliderPopupFragment = GallerySliderPopupFragment.newInstance( id, position , "event");
        gallerySliderPopupFragment.show(fm, "fragment_edit_name");
    }


    private void getSingleEvent(){
        // Requires arguments set through newInstance; the id is also used for the offline fallback
        // in both callbacks.
        final int id = getArguments().getInt("focused event id");
        final CustomIndeterminateProgressDialog progressDialog = new CustomIndeterminateProgressDialog(requireActivity());
        // Create retrofit call object
        Call<Event> call = DebrecenApplication.getApiService().getSingleEvent(PrefsUtils.getSingleString(requireActivity(), "X-Session-Token"),
                PrefsUtils.getSingleString(requireActivity(), "Accept-Language"), id);
        // The dialog is shown before the call is queued. It is hidden in both the success and the
        // failure callback, whether or not the fragment is still added.
        progressDialog.showProgressDialog();
        // Make asynch call
        call.enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
            //Network success
                //Make request and update local data
                if (response.body() != null) {
                    // The local copy is replaced rather than merged: the row with this id is
                    // deleted, the accent-stripped name is stored in normalized, and then the
                    // fresh event is added.
                    EventDao eventRepository = new EventDao();
                    Event event = response.body();
                    eventRepository.deleteOne(event.getId());
                    event.setNormalized(AppUtils.stripAccents(event.getName()));
                    eventRepository.addOne(event);

                    // The response can arrive after the fragment is detached, and resource lookups
                    // inside bindForm would then throw, so binding is skipped in that case.
                    if(isAdded()){
                        bindForm( event );
                    }
                }else if(isAdded()){
                  // A null body, for example from an error status, falls back to the stored event.
                  // If nothing is stored, getEvent returns null and bindForm leaves the screen
                  // unbound.
                  bindForm(getEvent( id ));
                }
                progressDialog.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                //Network error
                Log.d( TAG , t.toString() );
                // On a network failure the dialog is hidden first, and then the stored copy is
                // bound if the fragment is still added.
                progressDialog.hideProgressDialog();
                if(isAdded()){
                    bindForm(getEvent( id ));
                }
            }
        });
    }

    /**
     * Local lookup by id; the result may be null, which bindForm ignores.
     */
    private Event  getEvent(int id){
        EventDao eventRepository = new EventDao();
        return eventRepository.getOneById(id);
    }




    /**
     * A null event leaves every widget as inflated. Otherwise each section is shown or hidden from
     * the event's fields, and listeners are attached that capture this event object, so later
     * clicks act on the data from this bind.
     */
    private void bindForm(Event event) {//make binding form from object
        if (event != null) {
            //set all data
            if (backBtn != null) {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back pops this fragment off the fragment manager's back stack.
                        getFragmentManager().popBackStack();
                    }
                });
            }


            if (likeBtn != null) {
                // The heart drawable id is also stored as the view's tag, so the click handler can
                // read the current liked state from the button. Only this bind and a successful
                // setFavourite change that tag.
                if (event.isIs_favorite()) {
                    likeBtn.setBackground(getResources().getDrawable(R.drawable.prog_full_heart));
                    likeBtn.setTag(R.drawable.prog_full_heart);
                } else {
                    likeBtn.setBackground(getResources().getDrawable(R.drawable.prog_heart));
                    likeBtn.setTag(R.drawable.prog_heart);
                }

                likeBtn.setOnClickListener(view -> {
                    // An empty heart means the event is not liked yet, so a tap likes it; a full
                    // heart makes the tap unlike it.
                    if ((Integer) likeBtn.getTag() == R.drawable.prog_heart) {
                        setFavourite(event, true);
                    }else{
                        setFavourite(event , false);
                    }
                });
            }


            // The first gallery item's thumbnail becomes the collapsing header image. With a null
            // or empty gallery, the header keeps the layout's default.
            if (!(event.getGallery() == null || event.getGallery().size() <= 0)) {
                if ( (event.getGallery().get(0) != null)) {
                    Glide.with(getContext()).load(event.getGallery().get(0).getThumbnail_url()).into(expandedImage);
                }
            }


            // The phone row is hidden only when both numbers are null, so empty strings still show
            // the row. When both exist, the mobile number is shown and dialled in preference to
            // the landline.
            if ((event.getContact_mobile() == null) && (event.getContact_phone() == null)) {
                phoneRootLayout.setVisibility(View.GONE);
                phoneView.setVisibility(View.GONE);
            } else {
                phoneRootLayout.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.VISIBLE);

                phoneTv.setText( ( event.getContact_mobile() == null ) ?  event.getContact_phone() : event.getContact_mobile() );

                phoneRootLayout.setOnClickListener(view ->{
                    // The call starts only if the permission check with request code 600 passes;
                    // otherwise this tap places no call.
                    if (PermissionManager.checkCallPermission(requireActivity(), 600)) {
                        startCall((event.getContact_mobile() == null) ? event.getContact_phone() : event.getContact_mobile() );
                    }
                });

            }

            // Null or whitespace-only web addresses hide the row and its divider.
            if ((event.getContact_web() == null) || (event.getContact_web().trim().isEmpty())) {
                webLayout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            } else {
                webLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                webLayout.setOnClickListener(view -> startWebPage(event.getContact_web()));
            }

            if ((event.getContact_email() == null)|| (event.getContact_email().trim().isEmpty())) {
                mailLayout.setVisibility(View.GONE);
                mailView.setVisibility(View.GONE);
            } else {
                mailLayout.setVisibility(View.VISIBLE);
                mailView.setVisibility(View.VISIBLE);
                mailLayout.setOnClickListener(view -> startEmail(event.getContact_email()));
            }

            // The organizer row only shows text and has no click action.
            if ((event.getOrganizer_name() == null) || (event.getOrganizer_name().trim().isEmpty()) ) {
                companyLayout.setVisibility(View.GONE);
                companyView.setVisibility(View.GONE);
            } else {
                companyView.setVisibility(View.VISIBLE);
                companyLayout.setVisibility(View.VISIBLE);
                companyTv.setText(event.getOrganizer_name());
            }

            // The expand toggle and fade shadow are hidden here when the description exists but is
            // blank. A null description is handled by the line-count check posted below.
            if (!(event.getDescription() == null) && event.getDescription().trim().isEmpty()) {
                detailsLayout.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
            }

            descriptionTv.setText((event.getDescription() == null) ? "" : event.getDescription() );

            // The arrow's rotation holds the toggle state. At 0 the text is collapsed, so a tap
            // removes the line limit, turns the arrow to 180 and hides the shadow; otherwise the
            // text collapses back to 6 lines and the shadow returns.
            detailsLayout.setOnClickListener(view -> {
                if (detailsMoreIv.getRotation() == 0) {
                    descriptionTv.setMaxLines(Integer.MAX_VALUE);
                    descriptionTv.setText(( event.getDescription() != null ? event.getDescription() : ""));
                    detailsMoreIv.setRotation(180);
                    shadowView.setVisibility(View.GONE);
                } else {
                    detailsMoreIv.setRotation(0);
                    descriptionTv.setMaxLines(6);
                    descriptionTv.setText(( event.getDescription() != null ? event.getDescription() : ""));
                    shadowView.setVisibility(View.VISIBLE);
                }
            });

            // Posted so the check runs after layout, when getLineCount is valid. Six lines or
            // fewer need no toggle, so the toggle and shadow are hidden and padding of 10sdp on
            // the sides and 18sdp at the bottom is added instead.
            descriptionTv.post(() -> {
                if (descriptionTv.getLineCount() <= 6) {
                    detailsLayout.setVisibility(View.GONE);
                    shadowView.setVisibility(View.GONE);
                    descriptionTv.setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen._10sdp), 0, getContext().getResources().getDimensionPixelOffset(R.dimen._10sdp), getContext().getResources().getDimensionPixelOffset(R.dimen._18sdp));
                }
            });

            // Visibility is decided from the getDate string, while the text shown comes from
            // getDateForEvent. Both receive the start, the end and the stored language preference.
            dateTv.setVisibility( ( AppUtils.getDate(event.getStart_time() , event.getEnd_time() , PrefsUtils.getSingleString(getContext() , "Accept-Language")).trim().isEmpty() )? View.GONE : View.VISIBLE);
            dateTv.setText(AppUtils.getDateForEvent(event.getStart_time() , event.getEnd_time() , PrefsUtils.getSingleString(getContext() , "Accept-Language")));


            // The expandable schedule appears only when there is more than one time entry. With
            // one entry or none, the "more" text, the arrow and the container are hidden.
            if( !( event.getTimes() == null) && (event.getTimes().size()>1)){
                moreTv.setVisibility(View.VISIBLE);
                moreImageView.setVisibility(View.VISIBLE);
                // Removes the rows of an earlier bind before adding new ones, so rows are not
                // duplicated.
                timesContainerLayout.removeAllViews();

                // getTimesForEvent groups the times into day label to hour list. Each entry
                // becomes one row with its hours joined by ", ", so a day with 10:00 and 14:00
                // shows "10:00, 14:00".
                for (Map.Entry<String, ArrayList<String>> entry : AppUtils.getTimesForEvent( event.getTimes() , PrefsUtils.getSingleString(getContext() , "Accept-Language")).entrySet()) {
                        String key = entry.getKey();
                        ArrayList<String> value = entry.getValue();


                    View view = getLayoutInflater().inflate(R.layout.times_add_layout, null);
                    TextView dayTv = (TextView) view.findViewById(R.id.day_tv);
                    TextView hoursTv = (TextView) view.findViewById(R.id.hours_tv);

                    dayTv.setText(key);
                    hoursTv.setText( TextUtils.join(", ", value));

                    timesContainerLayout.addView(view);


                }

                // Tapping the date row toggles the schedule container and turns the arrow to 90
                // when collapsed or -90 when expanded.
                calendarRly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(timesContainerLayout.getVisibility() == View.VISIBLE){
                            timesContainerLayout.setVisibility(View.GONE);
                            moreImageView.setRotation(90);
                        }else{
                            timesContainerLayout.setVisibility(View.VISIBLE);
                            moreImageView.setRotation(-90);
                        }
                    }
                });

            }else{
                moreTv.setVisibility(View.GONE);
                moreImageView.setVisibility(View.GONE);
                timesContainerLayout.setVisibility(View.GONE);
            }

            // The address row shows only when the formatted place text is not blank; tapping it
            // opens navigation to the place's coordinates.
            if(!AppUtils.getEventPlace(event.getPlace()).trim().isEmpty()){
                addressRootLayout.setVisibility(View.VISIBLE);
                addressTv.setText(AppUtils.getEventPlace(event.getPlace()));
                addressRootLayout.setOnClickListener(view -> startNavigation(( event.getPlace().getLatitude() ) , (event.getPlace().getLongitude() ) , event.getName()));
            }else{
                addressRootLayout.setVisibility(View.GONE);
            }


            // Distance is shown only with location permission and GPS enabled. A location cached
            // on the application is used directly; without one, a single location update is
            // requested while the progress dialog is shown.
            if(  AppUtils.checkLocationPermission(getContext()) && AppUtils.checkGpsIsenabled(getContext())  ) {
                if (!(app == null || app.getCurrentLatlng() == null)) {
                    setDistanceTv(app.getCurrentLatlng(), event.getPlace().getLatitude(), event.getPlace().getLongitude());
                } else {

                    dialog.showProgressDialog();

                    //Obtain the latlng with the library
                    SingleShotLocationProvider.requestSingleUpdate(getContext(),
                            coordinates -> {
                                LatLng conv_coordinates = new LatLng( coordinates.latitude,
                                        coordinates.longitude);
                                // The fix is cached on the application before the isAdded check,
                                // so it is kept for later screens even when this fragment is
                                // already gone.
                                app.setCurrentLatlng(conv_coordinates);
                                if(isAdded()){
                                    setDistanceTv(conv_coordinates , event.getPlace().getLatitude(), event.getPlace().getLongitude());
                                }
                                dialog.hideProgressDialog();
                            });
                }
            }else{
                distanceTv.setVisibility(View.GONE);
            }


            //event labels, including free
            if(event.getTags() != null && event.getTags().size()>0){
                // Chips are built only when the event has tags. A free event with no tags
                // therefore gets no chip, although the header's free label can still appear.
                initLabelsLayout( event.getTags() , event.isIs_free());
            }else{
               tagLinearLayout.setVisibility(View.GONE);
            }



            //initialize gallery
            populateGalleryRv( event.getId() , event.getGallery());

            //init mappbox
            initMapbox( event.getPlace().getLatitude() , event.getPlace().getLongitude() , event.getName());

            // The header title is set on every bind, for canceled events too.
            headerText.setText( event.getName());

            // A canceled event gets a greyed calendar button with no listener attached, a grey
            // date, a header image at half opacity and the upper-cased canceled label in the
            // header, and the free and countdown labels are hidden.
            if(event.isIs_canceled()){
                calendarLayout.setClickable(false);
                calendarTextView.setTextColor(getResources().getColor(R.color.label_grey));
                calendarBtnImageView.setBackground(getResources().getDrawable(R.drawable.calendar_gray));
                calendarTimeImageView.setBackground(getResources().getDrawable(R.drawable.time_gray));

                dateTv.setTextColor( getResources().getColor(R.color.label_grey));
                expandedImage.setAlpha( 0.5f );

                headerbodyText.setText(getString(R.string.label_canceled).toUpperCase());
                headerIsFree.setVisibility(View.GONE);
                headerTimeRemain.setVisibility(View.GONE);
            }else{
                // Only events that are not canceled can be added to the device calendar.
                calendarLayout.setOnClickListener(view -> placeToCalendar(event.getName() , event.getStart_time() , event.getEnd_time()));
                headerbodyText.setText(AppUtils.getDate(event.getStart_time() , event.getEnd_time() , PrefsUtils.getSingleString(getContext() , "Accept-Language")));
                headerIsFree.setVisibility(( event.isIs_free() ) ? View.VISIBLE : View.GONE);

                // The countdown label is worked out once per bind and is not refreshed while the
                // screen stays open.
                timeRemainingCounter( event.getStart_time() );
            }

            // Route, gallery and share actions are wired for every event, canceled or not.
            roadLayout.setOnClickListener(view -> startNavigation(( event.getPlace().getLatitude() ) , (event.getPlace().getLongitude() ) , event.getName()));
            showAllImageTv.setOnClickListener(view -> startGalleryFragment(  event.getId()));
            shareLayout.setOnClickListener(view -> startShare(event));



            // The social page row shows only for a non-blank link, which opens as given.
            if(event.getContact_facebook() != null && !event.getContact_facebook().trim().isEmpty()){
                facebookRootLayout.setVisibility(View.VISIBLE);
                facebookView.setVisibility(View.VISIBLE);
                facebookRootLayout.setOnClickListener(view -> openFacebook(event.getContact_facebook()));
            }else{
                facebookRootLayout.setVisibility(View.GONE);
                facebookView.setVisibility(View.GONE);
            }


        }


    }


    /**
     * Picks one countdown text from the array returned by AppUtils.printDifference. As read here,
     * index 0 is whole days, index 1 is hours and index 4 is the total in milliseconds. A one-day
     * difference shows "tomorrow"; the same day with more than 2 hours shows hours; otherwise a
     * difference from 0 up to 2 hours shows minutes; any other case hides the label.
     */
    private void timeRemainingCounter(long start_time) {
        //Get current time and event time
        Calendar calendarInit = Calendar.getInstance(); //Now

        Calendar calendar = Calendar.getInstance(); //Event
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis( start_time*1000 );
        long[] diffMilis = AppUtils.printDifference(calendarInit.getTimeInMillis(), start_time);

        if (diffMilis[0] == 1) {
            headerTimeRemain.setVisibility(View.VISIBLE);
            headerTimeRemain.setText( getResources().getString(R.string.date_tomorrow));

            //ma van
        }else if( ( diffMilis[0] == 0 ) && ( diffMilis[1] > 2) ){
            headerTimeRemain.setVisibility(View.VISIBLE);
            // Hungarian puts the number before the unit word. Other languages use "in" plus a
            // space, then the number directly followed by the unit string.
            if ( PrefsUtils.getSingleString(getContext(), "Accept-Language").equals("hu") ){
                headerTimeRemain.setText( diffMilis[1] + " " +getResources().getString(R.string.date_hour) );
            }else{
                headerTimeRemain.setText(getResources().getString(R.string.date_eng_in) +   " " +   diffMilis[1]  + getResources().getString(R.string.date_hour) );
            }
        } else {
            // within two hours: show remaining minutes
            if ( ( diffMilis[4] <= (2*3600000 )) && diffMilis[4] >= 0 ){
                headerTimeRemain.setVisibility(View.VISIBLE);
                if ( PrefsUtils.getSingleString(getContext(), "Accept-Language").equals("hu") ){
                    // Milliseconds are divided by 1000 and then by 60 and truncated to whole
                    // minutes, so 5,400,000 ms shows as 90.
                    headerTimeRemain.setText((int) (diffMilis[4] / 1000 / 60) +  " " + getResources().getString(R.string.date_minute));
                }else{
                    headerTimeRemain.setText(getResources().getString(R.string.date_eng_in) + " " +(int) (diffMilis[4] / 1000 / 60)  + getResources().getString(R.string.date_minute) );
                }
            }else{
                headerTimeRemain.setVisibility(View.GONE);
            }
        }


    }




    /**
     * A latitude or longitude of exactly 0 counts as having no location and hides the label.
     * distanceTo gives metres, which are truncated to whole kilometres. Below 1 km one decimal is
     * kept, so 742 m becomes 0.742, then 0.7, then "0.7" followed by the distance unit string;
     * 2,600 m shows as 2.
     */
    private void setDistanceTv(LatLng coordinates, double lat, double lng) {
        if ((lat != 0) && (lng != 0)) {
            distanceTv.setVisibility(View.VISIBLE);
            LatLng coordinatesTo = new LatLng(lat, lng);

            int distance =  (int) (coordinates.distanceTo(coordinatesTo) / 1000);
            if( distance == 0){
                // DecimalFormat uses the default locale, so the decimal separator follows the
                // device settings, and "#.#" drops a trailing zero.
                DecimalFormat charformat = new java.text.DecimalFormat("#.#");
                double distm =  (  (coordinates.distanceTo(coordinatesTo)/1000) );
                String dist = charformat.format(round(distm , 1)).concat(" ").concat(getResources().getString(R.string.distance));
                distanceTv.setText(dist);
            }else{
                distanceTv.setText( String.valueOf(distance).concat(" ").concat(getResources().getString(R.string.distance)));
            }


        } else {
            distanceTv.setVisibility(View.GONE);
        }

    }

    /**
     * Scales by 10 to the power of decimals, rounds to the nearest whole number and scales back;
     * for 0.742 and 1 that is 7.42, then 7, then 0.7.
     */
    private static double round(double value, int decimals) {
        double p = (int) Math.pow(10, decimals);
        return  Math.round(value * p) / p;
    }


    /**
     * The link is parsed as given, without the scheme completion that startWebPage adds.
     */
    private void openFacebook(String facebook) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebook)));
    }

    //SHARE
    private void startShare(Event event) {
        // Shares the event's social link as plain text through the system chooser, which has an
        // empty title.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, event.getSocial_href());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, ""));
    }


    //LIKE AND UNLIKE
    private void setFavourite( final Event event , boolean like  ) {
        // Each tap creates its own progress dialog. The heart and its tag change only when the
        // service reports success, following the addLike state it returns; a failure leaves the
        // heart as it was and shows a toast.
        CustomIndeterminateProgressDialog progressDialog = new CustomIndeterminateProgressDialog(requireActivity());

        progressDialog.showProgressDialog();
        ServiceControllers.likeEvent( getContext() , event, like, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess( boolean addLike) {
                if (addLike) {
                    if (likeBtn != null) {
                        likeBtn.setBackground(getResources().getDrawable(R.drawable.prog_full_heart));
                        likeBtn.setTag(R.drawable.prog_full_heart);
                    }
                } else {
                    if (likeBtn != null) {
                        likeBtn.setBackground(getResources().getDrawable(R.drawable.prog_heart));
                        likeBtn.setTag(R.drawable.prog_heart);
                    }
                }
                progressDialog.hideProgressDialog();
            }

            @Override
            public void onLikeFinishedFailure() {
                progressDialog.hideProgressDialog();
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    //CALENDAR
    private void placeToCalendar(String eventName, long start, long end) {
        // Opens the calendar app's edit screen for a new entry. Start and end are multiplied by
        // 1000, so the values are treated as seconds and passed on as milliseconds, and the entry
        // is not all-day.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", ( start * 1000 ));
        intent.putExtra("allDay", false);
        intent.putExtra("endTime", ( end * 1000 ));
        intent.putExtra("title", eventName);
        startActivity(intent);
    }


    //ALL PICTURES
    private void startGalleryFragment(int id) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        GalleryFragment galleryFragment = GalleryFragment.newInstance(id, "event");
        galleryFragment.show(fm, "fragment_gallery_dialog");
    }

    // MAP
    private void startNavigation(Double lat, Double lng, String name) {
        // Builds a map query from the coordinates and adds the event name in parentheses as the
        // marker label; the viewing intent goes to whichever app handles it.
        String url = "http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (" + name + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }


    // WEB PAGE
    private void startWebPage(String url) {
        if(!(url.startsWith("http://") || url.startsWith("https://"))){
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }


    // CALL
    private void startCall(String phoneNum) {
        // ACTION_CALL dials without further user confirmation and needs the call permission, which
        // the phone row's listener checks before calling this.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    // EMAIL
    private void startEmail(String email) {
        // fromParts builds the mailto URI with the address as its scheme-specific part; the
        // chooser lets the user pick a mail app.
        Intent email_intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",email, null));
        startActivity(Intent.createChooser(email_intent, "Send email..."));
    }


    private void actions(){
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search item that the activity's menu provides is hidden while this screen is shown.
        menu.findItem(R.id.menu_search).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is hidden while this screen is visible and shown again in onStop.
        mapView.onResume();
        ((MainActivity) requireActivity()).getSupportActionBar().hide();
        DebrecenApplication application = ((DebrecenApplication) getActivity().getApplication());
        // The application's background flag is checked between starting its transition timer in
        // onPause and stopping it here; when set, the event is fetched again so the screen shows
        // fresh data.
        if(application.wasInBackground){
           getSingleEvent();
        }
        application.stopActivityTransitionTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards start to the MapView; Mapbox requires every host lifecycle step to be mirrored.
        mapView.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Along with forwarding stop to the map, the activity's action bar is restored and garbage
        // collection is requested.
        mapView.onStop();
        ((MainActivity) getActivity()).getSupportActionBar().show();
        freeMemory();
    }

    /**
     * Asks the runtime for finalization and garbage collection; these calls are hints, and the VM
     * decides whether and when to act on them.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The timer started here lets the application tell a short pause from a real move to the
        // background.
        mapView.onPause();
        ((DebrecenApplication) getActivity().getApplication()).startActivityTransitionTimer();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets the map release its caches when the system is low on memory.
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter drops the gallery adapter's reference chain before the fragment
        // itself is destroyed.
        if(galleryRv != null){
            galleryRv.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The MapView belongs to this view hierarchy, so it is destroyed with the view, before the
        // superclass tears down the view.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is saved into the same bundle that onCreateView later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
