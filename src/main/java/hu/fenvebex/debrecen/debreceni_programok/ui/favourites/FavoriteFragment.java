/*
 * Shows the user's favourite events or favourite places in one list, with two labels acting as a
 * toggle between them. At view creation it picks the list from the favourite category kept on the
 * application object, so the last choice is restored when the screen is reopened, and it posts the
 * favourites menu state on the default EventBus. Each switch stores the category, restyles both
 * labels, clears the adapter and fetches favourites through ServiceControllers, falling back to
 * the local DAO store when the request fails. Row actions call, share, open a detail screen or
 * remove a favourite, and a removal reloads the list from the DAO after the server confirms it.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.favourites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.AppBarEventModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.enums.CategoryType;
import hu.fenvebex.debrecen.debreceni_programok.enums.EventType;
import hu.fenvebex.debrecen.debreceni_programok.enums.ListScreenType;
import hu.fenvebex.debrecen.debreceni_programok.enums.MenuEnums;
import hu.fenvebex.debrecen.debreceni_programok.service.ServiceControllers;
import hu.fenvebex.debrecen.debreceni_programok.ui.CustomIndeterminateProgressDialog;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.EventsAdapter;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesAdapter;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.FragmentGun;
import hu.fenvebex.debrecen.debreceni_programok.utils.PermissionManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FavoriteFragment extends Fragment {
    public static final String TAG = FavouritesFragment.class.getName();
    /**
     * Application object that holds the favourite category shared across visits to this screen.
     */
    DebrecenApplication app;
    private TextView backBtn;
    private List<Event> events;
    /**
     * Both adapters stay null until their first load; the removal callbacks check for null before
     * refreshing.
     */
    EventsAdapter eventsAdapter;
    PlacesAdapter placesAdapter;
    private TextView programBtn, placeBtn;
    private RecyclerView rv;
    private LinearLayout emptyFavLayout;

    /**
     * Root view kept by onCreateView so that init and initializeRv can look up child views; it
     * must be assigned before they run.
     */
    private View view;

    /**
     * The given index is stored under the "id" argument key.
     */
    public static FavoriteFragment newInstance(int focused_event_index) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", focused_event_index);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated before init, because init finds its children through this field,
        // and actions runs after init, because it needs the buttons init assigns.
        view = inflater.inflate(R.layout.fragment_favourites, container, false);
        init();
        actions();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //----------------------------------------------------------------------------------------------
    //  ------------------------------INITIATION-----------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private void init() {
        app = (DebrecenApplication) requireActivity().getApplication();
        backBtn = view.findViewById(R.id.back_btn);
        programBtn = view.findViewById(R.id.program_search_tv);
        placeBtn = view.findViewById(R.id.place_search_tv);
        emptyFavLayout = view.findViewById(R.id.empty_list_lly);

        // The RecyclerView has to exist before either change method runs, since both clear its
        // adapter.
        initializeRv();
        // A null category, the state before any choice has been stored, opens the events list.
        if (app.getFavoriteType() == null) {
            changeProgramScreen();
        } else if (app.getFavoriteType() == CategoryType.PLACE) {
            changePlaceScreen();
        } else if (app.getFavoriteType() == CategoryType.EVENT) {
            changeProgramScreen();
        }
        EventBus.getDefault().post(new AppBarEventModel(MenuEnums.FAVORITES));
    }

    private void actions() {
        programBtn.setOnClickListener(view -> {
            changeProgramScreen();
        });
        placeBtn.setOnClickListener(view -> {
            changePlaceScreen();
        });
        backBtn.setOnClickListener(view -> {
            // Back pops the top entry of the fragment back stack.
            getFragmentManager().popBackStack();
        });
    }

    private void changeProgramScreen() {
        // Storing the category here lets init reopen this same tab next time.
        app.setFavoriteType(CategoryType.EVENT);
        // The program label uses the left-rounded drawables and the place label the right-rounded
        // ones, so isLeft is true only for programBtn.
        changeSelectedTextview(programBtn, true);
        changeDeselectedTextView(placeBtn, false);
        // Clearing the adapter removes the previous list's rows while the new request is in
        // progress.
        rv.setAdapter(null);
        getAllfavouriteEvents();
    }

    private void changePlaceScreen() {
        app.setFavoriteType(CategoryType.PLACE);
        changeSelectedTextview(placeBtn, false);
        changeDeselectedTextView(programBtn, true);
        rv.setAdapter(null);
        getAllFavoritePlace();
    }

    /**
     * Selected style: a filled pink shape with white text, and isLeft chooses the left or right
     * corner variant.
     */
    private void changeSelectedTextview(TextView view, boolean isLeft) {
        if (isLeft) {
            view.setBackground(getResources().getDrawable(R.drawable.pink_corner_filled));
            view.setTextColor(getResources().getColor(R.color.white));

        } else {
            view.setBackground(getResources().getDrawable(R.drawable.pink_corner_filled_right));
            view.setTextColor(getResources().getColor(R.color.white));
        }
    }


    /**
     * Deselected style: an outlined pink shape with pink text, again with the corner side chosen
     * by isLeft.
     */
    private void changeDeselectedTextView(TextView view, boolean isLeft) {
        if (isLeft) {
            view.setBackground(getResources().getDrawable(R.drawable.pink_corner_left));
            view.setTextColor(getResources().getColor(R.color.pink));
        } else {
            view.setBackground(getResources().getDrawable(R.drawable.pink_corner));
            view.setTextColor(getResources().getColor(R.color.pink));
        }
    }

    //RECYCLERVIEW
    private void initializeRv() {
        rv = view.findViewById(R.id.favourite_rv);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(mLayoutManager);
        // Declares that adapter changes do not alter the RecyclerView's own size.
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(true);
    }

    private void initializePlaceAdapter(List<Place> places) {
        // A null or empty list shows the empty-state layout, but the adapter is still built with
        // that list.
        if (places != null && places.size() > 0) {
            emptyFavLayout.setVisibility(View.GONE);
        } else {
            emptyFavLayout.setVisibility(View.VISIBLE);
        }
        // The adapter gets the list in FAVOURITE mode, a click handler that opens the place
        // screen, a like callback that does nothing, and a handler for the row actions.
        placesAdapter = new PlacesAdapter(getContext(),
                places,
                EventType.FAVOURITE,
                null,
                this::startPlaceFragment,
                (place, liked) -> {

                }, (type, place) -> {
            switch (type) {
                case CALL:
                    // 600: request code of the call permission
                    if (PermissionManager.checkCallPermission(getActivity(), 600)) {
                        if (place.getContact_phone() != null && !place.getContact_phone().trim().isEmpty())
                            startCall(place.getContact_phone());
                        else if (place.getContact_mobile() != null && !place.getContact_mobile().trim().isEmpty())
                            startCall(place.getContact_mobile());
                    }
                    break;
                case SHARE:
                    startSharePlace(place);
                    break;
                case DELETE:
                    // Removing a favourite sends an unlike, with on set to false.
                    setFavouritePlace(place, false);
                    break;
            }
        });
        rv.setAdapter(placesAdapter);
    }

    private void initializeFavouriteAdapter(List<Event> events) {
        if (events != null && events.size() > 0) {
            emptyFavLayout.setVisibility(View.GONE);
        } else {
            emptyFavLayout.setVisibility(View.VISIBLE);
        }
        // Same construction as the place adapter, with events grouped by ListScreenType.TIME and
        // this fragment's TAG passed along.
        eventsAdapter = new EventsAdapter(getContext(),
                EventType.FAVOURITE,
                events,
                ListScreenType.TIME,
                TAG,
                null,
                this::startEventFragment,
                (event, liked) -> {

                }, (type, event) -> {
            switch (type) {
                case CALL:
                    // 600: request code of the call permission
                    if (PermissionManager.checkCallPermission(getActivity(), 600)) {
                        if (event.getContact_phone() != null && !event.getContact_phone().trim().isEmpty())
                            startCall(event.getContact_phone());
                        else if (event.getContact_mobile() != null && !event.getContact_mobile().trim().isEmpty())
                            startCall(event.getContact_mobile());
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

    private void setFavourite(Event event, boolean on) {
        CustomIndeterminateProgressDialog uiHelper = new CustomIndeterminateProgressDialog(getActivity());
        uiHelper.showProgressDialog();

        // A progress dialog covers the request. On success, the event is removed from the local
        // store, and the whole adapter list is then reloaded from the remaining stored favourites
        // rather than dropping a single row.
        ServiceControllers.likeEvent(getContext(), event, on, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess(boolean isFinished) {
                uiHelper.hideProgressDialog();
                EventDao eventDao = new EventDao();
                // The local delete must happen before getAllFavourite, or the removed event would
                // be loaded back into the list.
                eventDao.deleteOne(event.getId());
                if (eventsAdapter != null) {
                    eventsAdapter.setEventsList(new EventDao().getAllFavourite());
                    eventsAdapter.notifyDataSetChanged();
                    // The empty-state layout is recomputed from the reloaded count, so removing
                    // the last item shows it.
                    emptyFavLayout.setVisibility(eventsAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onLikeFinishedFailure() {
                uiHelper.hideProgressDialog();
                // The dialog is always hidden, but the toast is skipped when the fragment is no
                // longer attached, since getString needs an attached context.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void setFavouritePlace(Place place, boolean on) {
        CustomIndeterminateProgressDialog uiHelper = new CustomIndeterminateProgressDialog(getActivity());
        uiHelper.showProgressDialog();

        // Mirrors setFavourite for places: it deletes the place from PlaceDao and then reloads the
        // adapter from that store.
        ServiceControllers.likePlaces(getContext(), place, on, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess(boolean isFinished) {
                uiHelper.hideProgressDialog();

                PlaceDao placesDao = new PlaceDao();
                placesDao.deleteOne(place.getId());

                if (placesAdapter != null) {
                    placesAdapter.setPlaces(new PlaceDao().getAllFavourite());
                    placesAdapter.notifyDataSetChanged();
                    emptyFavLayout.setVisibility(placesAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onLikeFinishedFailure() {
                uiHelper.hideProgressDialog();
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //GET
    private void getAllfavouriteEvents() {
        CustomIndeterminateProgressDialog uiHelper = new CustomIndeterminateProgressDialog(getActivity());
        uiHelper.showProgressDialog();

        // The request path hides the progress dialog in both callbacks, after the adapter is
        // built.
        ServiceControllers.getFavoritedEvents(getContext(), new ServiceControllers.FavoriteEventsInterfaceHelpers() {
            @Override
            public void onFavoriteFinishedSuccess(boolean isFinished, List<Event> favoriteEvent) {
                EventDao eventDao = new EventDao();
                // Fetched events are cached in the EventDao so the failure branch can still show
                // them later.
                eventDao.addList(favoriteEvent);
                initializeFavouriteAdapter(favoriteEvent);
                uiHelper.hideProgressDialog();
            }

            @Override
            public void onFavoriteFinishedFailure() {
                // On failure the list falls back to the favourites already stored in EventDao.
                initializeFavouriteAdapter(getFavouriteEvent());
                uiHelper.hideProgressDialog();
            }
        });
    }

    private void getAllFavoritePlace() {
        CustomIndeterminateProgressDialog uiHelper = new CustomIndeterminateProgressDialog(getActivity());
        uiHelper.showProgressDialog();

        ServiceControllers.getFavoritePlaces(getContext(), new ServiceControllers.FavoritePlaceInterfaceHelpers() {
            @Override
            public void onFavoriteFinishedSuccess(boolean isFinished, List<Place> favoritePlaces) {
                uiHelper.hideProgressDialog();
                // Fetched places are not written to PlaceDao here, so the failure fallback shows
                // only what that store already holds.
                initializePlaceAdapter(favoritePlaces);
            }

            @Override
            public void onFavoriteFinishedFailure() {
                uiHelper.hideProgressDialog();
                initializePlaceAdapter(getFavouritePlaces());
            }
        });
    }

    /**
     * Reads the locally stored favourite events, used as the offline fallback.
     */
    private List<Event> getFavouriteEvent() {
        EventDao eventDao = new EventDao();
        return eventDao.getAllFavourite();
    }

    /**
     * Reads the locally stored favourite places, used as the offline fallback.
     */
    private List<Place> getFavouritePlaces() {
        PlaceDao placeDao = new PlaceDao();
        return placeDao.getAllFavourite();
    }


    private void startPlaceFragment(Place place) {

        Bundle bundle = new Bundle();
        // The place screen receives the selected place's id under this key.
        bundle.putInt("focused place id", place.getId());
        FragmentGun fragmentGun = new FragmentGun(getActivity().getSupportFragmentManager());
        // The detail fragment is placed into content_frame through FragmentGun.
        fragmentGun.createFragment(PlacesFragment.newInstance(bundle), PlacesFragment.TAG, R.id.content_frame);
    }


    private void startEventFragment(Event event) {
        Bundle bundle = new Bundle();
        bundle.putInt("focused event id", event.getId());
        // Marks the event screen as opened from the favourites list.
        bundle.putBoolean("from favorites", true);

        FragmentGun fragmentGun = new FragmentGun(getActivity().getSupportFragmentManager());
        fragmentGun.createFragment(EventFragment.newInstance(bundle), EventFragment.TAG, R.id.content_frame);
    }

    private void startCall(String phoneNumber) {
        // ACTION_CALL dials immediately instead of opening the dialer, which is why both CALL
        // branches check the call permission first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    private void startShare(Event event) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the event's social link as plain text through a system chooser with an empty
        // title.
        sendIntent.putExtra(Intent.EXTRA_TEXT, event.getSocial_href());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, ""));
    }

    private void startSharePlace(Place place) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Same share flow, using the place's social link.
        sendIntent.putExtra(Intent.EXTRA_TEXT, place.getSocial_href());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, ""));
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }


    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }
}
