/*
 * Shows one event package. The package is read from local storage through EPackageDao and its name
 * goes to the toolbar. When it has more than one collection, those collections fill a three-column
 * grid, while the package's events are fetched from the server into a vertical list. Tapping a
 * collection opens EventsCollectionsFragment for it; tapping an event asks MainActivity to open
 * it; favourite toggles go to ServiceControllers.likeEvent.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EPackageDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage.Collection;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage.EPackage;
import hu.fenvebex.debrecen.debreceni_programok.enums.EventType;
import hu.fenvebex.debrecen.debreceni_programok.enums.ListScreenType;
import hu.fenvebex.debrecen.debreceni_programok.service.ServiceControllers;
import hu.fenvebex.debrecen.debreceni_programok.ui.CustomIndeterminateProgressDialog;
import hu.fenvebex.debrecen.debreceni_programok.ui.FragmentParent;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.EventsAdapter;
import hu.fenvebex.debrecen.debreceni_programok.utils.FragmentGun;
import hu.fenvebex.debrecen.debreceni_programok.utils.SpacesItemDecoration;

import io.realm.RealmList;

import java.util.List;
import java.util.Objects;

public class EventPackageFragment extends FragmentParent {

    public static final String TAG = EventPackageFragment.class.getCanonicalName();
    private View view;
    private RecyclerView collectionRv;
    private RecyclerView listRv;
    private int ID;


    public EventPackageFragment() {
    }

    /**
     * The bundle should carry an int under "event package id"; if it is absent, getInt yields 0
     * and that id is used.
     */
    public static EventPackageFragment newInstance(Bundle bundle) {
        EventPackageFragment eventPackageFragment = new EventPackageFragment();
        eventPackageFragment.setArguments(bundle);
        return eventPackageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because the init helpers find their RecyclerViews through it, so it must
        // exist before init runs.
        view = inflater.inflate(R.layout.fragment_event_package_list, null);
        init();
        return view;
    }

    private void init() {
        // ID must be set first, since populateRv (via initCollectionRv) and the server request
        // both read it.
        ID = getArguments().getInt("event package id");
        initCollectionRv();
        initListRv();
        // The collection grid is built synchronously from local data, while the event list fills
        // only when the server answers.
        getEventsFromServer(ID);
    }

    private void initListRv(){
        listRv = view.findViewById(R.id.events_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        listRv.setLayoutManager(manager);
        // Nested scrolling is off, so this list does not run its own nested scroll.
        listRv.setNestedScrollingEnabled(false);
        listRv.setHasFixedSize(true);
    }

    private void populateListRv(List<Event> list){
        // A new adapter is built on every successful fetch and replaces any earlier one. The
        // event-click lambda casts the host to MainActivity, so the fragment must live there. The
        // favourite lambda passes isFavourite to setFavourite in either branch, and the (type,
        // event) callback does nothing.
        EventsAdapter adapter = new EventsAdapter(getContext(), EventType.CUSTOM, list, ListScreenType.TIME, TAG, null,
                (event -> {
                    ((MainActivity) requireActivity()).startEventFragment(event.getId());
                }), ((event, isFavourite) -> {
                    if (isFavourite) {
                        setFavourite(event, isFavourite);
                    } else {
                        setFavourite(event, isFavourite);
                    }
                }), ((type, event) -> {

                }));
        listRv.setAdapter(adapter);
    }

    private void initCollectionRv() {
        collectionRv = view.findViewById(R.id.collection_rv);
        // The grid and the spacing decoration get the same span count, so the gaps are laid out
        // for three columns.
        final int spans = 3;
        GridLayoutManager manager = new GridLayoutManager(getContext(), spans);
        collectionRv.setLayoutManager(manager);
        collectionRv.setHasFixedSize(true);
        collectionRv.setNestedScrollingEnabled(false);
        // _8sdp resolved to whole pixels for the gap between grid cells.
        int space = getResources().getDimensionPixelSize(R.dimen._8sdp);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(spans, space, true);
        collectionRv.addItemDecoration(itemDecoration);
        populateRv();
    }

    private void populateRv() {
        EPackage ePackage = getSingleEvent(ID);
        changeToolbar(false,true,true, ePackage.getName(), false, false, true);
        RealmList<Collection> models = ePackage.getCollections();
        // The grid appears only with two or more collections; a package holding zero or one
        // collection hides it and shows just the event list.
        if (models != null && models.size() > 1){
            CollectionsAdapter adapter = new CollectionsAdapter(getContext(), models, new CollectionClickedListener() {
                @Override
                public void onFragmentInteraction(Collection collection) {
                    startCollectionsListFragment(collection.getId(), collection.getName());
                }
            });
            collectionRv.setAdapter(adapter);
        }else{
            collectionRv.setVisibility(View.GONE);
        }
    }

    private void startCollectionsListFragment(int collectionId, String name) {
        Bundle arg = new Bundle();
        // The collection id travels under the same "event package id" key that
        // EventsCollectionsFragment reads back, together with the name it shows in its toolbar.
        arg.putInt("event package id", collectionId);
        arg.putString("event package name", name);

        new FragmentGun(Objects.requireNonNull(requireActivity()).getSupportFragmentManager())
                .createFragment(EventsCollectionsFragment.newInstance(arg), EventsCollectionsFragment.TAG, R.id.content_frame);
    }

    public interface CollectionClickedListener {
        void onFragmentInteraction(Collection collection);
    }

    private void getEventsFromServer(int id) {
        CustomIndeterminateProgressDialog customIndeterminateProgressDialog = new CustomIndeterminateProgressDialog(getContext());
        // Shown before the request and hidden in the callback whatever success is, so a failed
        // fetch leaves the list without an adapter.
        customIndeterminateProgressDialog.showProgressDialog();
        ServiceControllers.getEventsFromPackage(getContext(), id, new ServiceControllers.EventsModelsFromPackageRequest() {
            @Override
            public void onRequestSuccess(boolean success, List<Event> eventList) {
                if (success) {
                    populateListRv(eventList);
                }
                customIndeterminateProgressDialog.hideProgressDialog();
            }
        });
    }
    /**
     * Same flow as getEventsFromServer, but asks for a collection's events by id and fills the
     * same event list.
     */
    private void getEventsCollectionFromServer(int id) {
        CustomIndeterminateProgressDialog customIndeterminateProgressDialog = new CustomIndeterminateProgressDialog(getContext());
        customIndeterminateProgressDialog.showProgressDialog();
        ServiceControllers.getEventsFromCollection(getContext(), id, new ServiceControllers.EventsModelsFromPackageRequest() {
            @Override
            public void onRequestSuccess(boolean success, List<Event> eventList) {
                if (success) {
                    populateListRv(eventList);
                }
                customIndeterminateProgressDialog.hideProgressDialog();
            }
        });
    }

    private EPackage getSingleEvent(int ID){
        return new EPackageDao().getOneById(ID);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_fav).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setFavourite(Event event, boolean likeIt) {
        // requireActivity throws if the fragment is detached when a favourite is toggled.
        CustomIndeterminateProgressDialog customIndeterminateProgressDialog = new CustomIndeterminateProgressDialog(requireActivity());
        customIndeterminateProgressDialog.showProgressDialog();
        ServiceControllers.likeEvent(getContext(), event, likeIt, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess(boolean success) {
                // Success only closes the dialog; the list is not refreshed here.
                customIndeterminateProgressDialog.hideProgressDialog();
            }

            @Override
            public void onLikeFinishedFailure() {
                customIndeterminateProgressDialog.hideProgressDialog();
                // Checked after hiding the dialog because getString needs an attached fragment;
                // once detached, the error toast is simply dropped.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
