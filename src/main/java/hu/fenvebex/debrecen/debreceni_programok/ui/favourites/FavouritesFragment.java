/*
 * Shows the user's favourite events or places in a full-screen dialog, with two tab-like text
 * views to switch between the two lists. Creating the view binds the widgets, sets up the shared
 * RecyclerView and loads favourite events right away. Tapping a tab restyles both tabs, detaches
 * the current adapter and fetches the other list through ServiceControllers. If a fetch fails, the
 * list is read from the local DAO instead; fetched events are also written to EventDao. Row
 * callbacks open a detail fragment, dial, share, or remove a favourite and then refill the adapter
 * from the DAO.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.favourites;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.enums.EventType;
import hu.fenvebex.debrecen.debreceni_programok.enums.ListScreenType;
import hu.fenvebex.debrecen.debreceni_programok.service.ServiceControllers;
import hu.fenvebex.debrecen.debreceni_programok.ui.CustomIndeterminateProgressDialog;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.EventsAdapter;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesAdapter;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.FragmentGun;
import hu.fenvebex.debrecen.debreceni_programok.utils.PermissionManager;

import java.util.List;

/**
 * Both adapters are kept as fields, but only one is attached to the single RecyclerView at a time,
 * depending on the selected tab.
 */
public class FavouritesFragment extends DialogFragment {

    /**
     * The fully qualified class name, which is also passed to EventsAdapter as its caller tag.
     */
    public static final String TAG = FavouritesFragment.class.getName();
    private TextView backBtn;
    private TextView programBtn;
    private TextView placeBtn;
    private RecyclerView rv;
    private LinearLayout emptyFavLayout;

    /**
     * Both stay null until their first list is built, and the delete callbacks check for null
     * before refreshing. placesAdapter is only created once the places tab has been opened.
     */
    EventsAdapter eventsAdapter;
    PlacesAdapter placesAdapter;

    private List<Event> events;
    /**
     * Root view kept so init and initializeRv can look up child views; it must be assigned before
     * either runs.
     */
    private View view;

    /**
     * Puts the given id into the arguments under the key "id".
     */
    public static FavouritesFragment newInstance(int id) {

        FavouritesFragment fragment = new FavouritesFragment();

        Bundle args = new Bundle();
        args.putInt("id", id);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_favourites, container, false);

        // init must run before actions, because actions adds listeners to the fields that init
        // binds. init also starts the first load of events.
        init();
        actions();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks the dialog window to show the soft keyboard when it opens.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void init() {
        backBtn = view.findViewById(R.id.back_btn);
        programBtn = view.findViewById(R.id.program_search_tv);
        placeBtn = view.findViewById(R.id.place_search_tv);
        emptyFavLayout = view.findViewById(R.id.empty_list_lly);

        initializeRv();
    }

    private void actions() {
        // The program tab is the left segment: it is selected with the left-side filled drawable,
        // and the place tab is reset with its right-side outline. Clearing the adapter first
        // empties the list while the new request is running.
        programBtn.setOnClickListener(view -> {
            changeSelectedTextview(programBtn, true);
            changeDeselectedTextView(placeBtn, false);
            rv.setAdapter(null);
            getAllfavouriteEvents();
        });

        // Mirror of the program tab: the place tab gets the right-side filled drawable and the
        // program tab the left-side outline.
        placeBtn.setOnClickListener(view -> {
            changeSelectedTextview(placeBtn, false);
            changeDeselectedTextView(programBtn, true);
            rv.setAdapter(null);
            getAllFavoritePlace();
        });

        backBtn.setOnClickListener(view -> dismiss());
    }

    /**
     * isLeftSide only chooses the drawable's corner shape; the selected tab's text is white either
     * way.
     */
    private void changeSelectedTextview(TextView selectedTextview, boolean isLeftSide) {
        if (isLeftSide) {
            selectedTextview.setBackground(getResources().getDrawable(R.drawable.pink_corner_filled));
            selectedTextview.setTextColor(getResources().getColor(R.color.white));
        } else {
            selectedTextview.setBackground(getResources().getDrawable(R.drawable.pink_corner_filled_right));
            selectedTextview.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Deselected tabs get an outline drawable and pink text; isLeftSide chooses which corners are
     * rounded.
     */
    private void changeDeselectedTextView(TextView deselectedTextView, boolean isLeftSide) {
        if (isLeftSide) {
            deselectedTextView.setBackground(getResources().getDrawable(R.drawable.pink_corner_left));
            deselectedTextView.setTextColor(getResources().getColor(R.color.pink));
        } else {
            deselectedTextView.setBackground(getResources().getDrawable(R.drawable.pink_corner));
            deselectedTextView.setTextColor(getResources().getColor(R.color.pink));
        }

    }

    /**
     * Vertical, non-reversed list. It ends by loading events, so events is the tab shown on open.
     */
    private void initializeRv() {
        rv = view.findViewById(R.id.favourite_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(true);
        getAllfavouriteEvents();
    }

    private void initializePlaceAdapter(List<Place> places) {
        // The empty placeholder is shown for both a null and an empty list. The list is still
        // handed to the adapter in either case.
        if (places != null && places.size() > 0) {
            emptyFavLayout.setVisibility(View.GONE);
        } else {
            emptyFavLayout.setVisibility(View.VISIBLE);
        }
        // The callbacks, in order: a row tap opens the place detail and then dismisses this
        // dialog; the like callback does nothing here; the action callback handles CALL, SHARE and
        // DELETE.
        placesAdapter = new PlacesAdapter(getContext(), places, EventType.FAVOURITE, null, place -> {
                    startPlaceFragment(place);
                    dismiss();
                },
                (place, like) -> {
                },
                (actionType, place) -> {
                    switch (actionType) {
                        case CALL:
                            // Only dials when contact_mobile is filled in, and dials that number.
                            if(place.getContact_mobile()!= null && !place.getContact_mobile().trim().isEmpty()) {
                                // Request code 600 is passed to the permission check. When the
                                // check returns false, no call is started on this tap.
                                if (PermissionManager.checkCallPermission(requireActivity(), 600)) {
                                    startCall(place.getContact_mobile());
                                }
                            }
                           break;
                        case SHARE:
                            startSharePlace(place);
                            break;
                        case DELETE:
                            // Deletion is sent as an unlike (like = false) to the server, and the
                            // local copy is removed only once that succeeds.
                            setFavouritePlace(place, false);
                            break;
                    }
                });

        rv.setAdapter(placesAdapter);
    }

    private void initializeFavouriteAdapter(List<Event> events) {

        if(events != null && events.size()>0) {
            emptyFavLayout.setVisibility(View.GONE);
        } else {
            emptyFavLayout.setVisibility(View.VISIBLE);
        }
        // Unlike the place callback, a tapped event dismisses this dialog first and only then
        // starts the event fragment.
        eventsAdapter = new EventsAdapter(getContext(), EventType.FAVOURITE,events, ListScreenType.TIME, TAG, null, event -> {
            dismiss();
            startEventFragment(event);
        }, (event, favourite) -> {}, (actionType, event) -> {

            switch (actionType){
                case CALL:
                    // Same guard as for places: the call runs only when contact_mobile is filled in,
                    // and it dials that number.
                    if(event.getContact_mobile()!= null && !event.getContact_mobile().trim().isEmpty()) {
                        if (PermissionManager.checkCallPermission(requireActivity(), 600)) {
                            startCall(event.getContact_mobile());
                        }
                    }
                    break;
                case SHARE:
                    startShare(event);
                    break;
                case DELETE:
                    setFavourite(event, false);
                    break;
            }
        });

        rv.setAdapter(eventsAdapter);

    }

    /**
     * Shows a progress dialog and sends the like state to the server. On success, the event is
     * deleted from EventDao by id and the adapter is refilled from the DAO's favourites, so the
     * visible list reflects local storage. On failure, a toast is shown only while the fragment is
     * still added.
     */
    private void setFavourite(Event event, boolean like) {
        CustomIndeterminateProgressDialog progressDialog = new CustomIndeterminateProgressDialog(requireActivity());
        progressDialog.showProgressDialog();
        ServiceControllers.likeEvent(getContext(), event, like, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess(boolean relikable) {
                progressDialog.hideProgressDialog();
                new EventDao().deleteOne(event.getId());
                if(eventsAdapter != null) {
                    eventsAdapter.setEventsList(new EventDao().getAllFavourite());
                    eventsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLikeFinishedFailure() {
                progressDialog.hideProgressDialog();
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Place counterpart of setFavourite. On success, the place is removed from PlaceDao by id and
     * placesAdapter is refilled from the DAO's remaining favourites.
     */
    private void setFavouritePlace(Place place, boolean like) {
        CustomIndeterminateProgressDialog progressDialog = new CustomIndeterminateProgressDialog(requireActivity());
        progressDialog.showProgressDialog();
        ServiceControllers.likePlaces(getContext(), place, like, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess(boolean relikable) {
                progressDialog.hideProgressDialog();
                new PlaceDao().deleteOne(place.getId());
                if(placesAdapter != null) {
                    placesAdapter.setPlaces(new PlaceDao().getAllFavourite());
                    placesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLikeFinishedFailure() {
                progressDialog.hideProgressDialog();
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On success, the fetched events are stored with addList before they are shown, so a later
     * failed fetch can fall back to this local copy. On failure, the list comes from
     * EventDao.getAllFavourite instead.
     */
    private void getAllfavouriteEvents() {
        CustomIndeterminateProgressDialog progressDialog = new CustomIndeterminateProgressDialog(requireActivity());
        progressDialog.showProgressDialog();
        ServiceControllers.getFavoritedEvents(getContext(), new ServiceControllers.FavoriteEventsInterfaceHelpers() {
            @Override
            public void onFavoriteFinishedSuccess(boolean relikable, List<Event> events) {
                new EventDao().addList(events);
                initializeFavouriteAdapter(events);
                progressDialog.hideProgressDialog();
            }

            @Override
            public void onFavoriteFinishedFailure() {
                initializeFavouriteAdapter(getFavouriteEvent());
                progressDialog.hideProgressDialog();

            }
        });
    }

    /**
     * Unlike events, fetched places are not written to PlaceDao here. On failure, the list shows
     * whatever favourites PlaceDao already holds.
     */
    private void getAllFavoritePlace() {
        CustomIndeterminateProgressDialog progressDialog = new CustomIndeterminateProgressDialog(requireActivity());
        progressDialog.showProgressDialog();
        ServiceControllers.getFavoritePlaces(getContext(), new ServiceControllers.FavoritePlaceInterfaceHelpers() {
            @Override
            public void onFavoriteFinishedSuccess(boolean relikable, List<Place> places) {
                progressDialog.hideProgressDialog();
                initializePlaceAdapter(places);
            }

            @Override
            public void onFavoriteFinishedFailure() {
                progressDialog.hideProgressDialog();
                initializePlaceAdapter(getFavouritePlaces());
            }
        });
    }

    /**
     * A new EventDao is created on every call.
     */
    private List<Event> getFavouriteEvent() {
        return new EventDao().getAllFavourite();
    }

    private List<Place> getFavouritePlaces() {
        return new PlaceDao().getAllFavourite();
    }

    /**
     * The bundle passes the place id under "focused place id" and marks the navigation "from
     * favorites". FragmentGun then places the PlacesFragment in R.id.content_frame.
     */
    private void startPlaceFragment(Place place) {
        Bundle data = new Bundle();
        data.putInt("focused place id", place.getId());
        data.putBoolean("from favorites", true);
        FragmentGun fragmentGun = new FragmentGun(requireActivity().getSupportFragmentManager());
        fragmentGun.createFragment(PlacesFragment.newInstance(data), PlacesFragment.TAG, R.id.content_frame);
    }

    /**
     * Same bundle pattern as startPlaceFragment, but with the "focused event id" key and
     * EventFragment.
     */
    private void startEventFragment(Event event) {
        Bundle data = new Bundle();
        data.putInt("focused event id", event.getId());
        data.putBoolean("from favorites", true);
        FragmentGun fragmentGun = new FragmentGun(requireActivity().getSupportFragmentManager());
        fragmentGun.createFragment(EventFragment.newInstance(data), EventFragment.TAG, R.id.content_frame);
    }

    private void startCall(String phoneNumber) {
        // ACTION_CALL dials the "tel:" URI directly instead of opening the dialer, which needs the
        // call permission checked earlier.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * Shares only the event's social_href as plain text, through a system chooser with an empty
     * title.
     */
    private void startShare(Event event) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, event.getSocial_href());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * Same as startShare, but for the place's social_href.
     */
    private void startSharePlace(Place place) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, place.getSocial_href());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, ""));

    }

    /**
     * Stretches the dialog window to match its parent in both width and height. The null check
     * covers the case where the fragment has no dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }
}
