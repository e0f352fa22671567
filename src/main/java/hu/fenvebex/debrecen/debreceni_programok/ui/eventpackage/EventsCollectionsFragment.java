/*
 * Lists the events of one collection. The id and name come from the fragment arguments under
 * "event package id" and "event package name", and the name is passed to the toolbar. The events
 * are fetched from the server into a vertical list. Tapping an event asks MainActivity to open it,
 * and favourite toggles are sent to the server, each request covered by a progress dialog.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.enums.EventType;
import hu.fenvebex.debrecen.debreceni_programok.enums.ListScreenType;
import hu.fenvebex.debrecen.debreceni_programok.service.ServiceControllers;
import hu.fenvebex.debrecen.debreceni_programok.ui.CustomIndeterminateProgressDialog;
import hu.fenvebex.debrecen.debreceni_programok.ui.FragmentParent;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.EventsAdapter;

import java.util.List;

public class EventsCollectionsFragment extends FragmentParent {

    public static final String TAG = EventsCollectionsFragment.class.getCanonicalName();
    private View view;
    private RecyclerView rv;
    private int ID;
    private String name;


    public EventsCollectionsFragment() {
    }

    /**
     * The bundle is expected to hold the collection id and name under the keys
     * EventPackageFragment.startCollectionsListFragment writes.
     */
    public static EventsCollectionsFragment newInstance(Bundle bundle) {
        EventsCollectionsFragment eventPackageFragment = new EventsCollectionsFragment();
        eventPackageFragment.setArguments(bundle);
        return eventPackageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_events_collections, null);
        init();
        return view;
    }

    private void init() {
        // A missing id reads as 0 and a missing name as null, and both are then used as they are.
        ID = getArguments().getInt("event package id");
        name = getArguments().getString("event package name");
        initListRv();
        getEventsCollectionFromServer(ID);
        changeToolbar(false,true,true, name, false, false, true);

    }

    private void initListRv(){
        rv = view.findViewById(R.id.events_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(manager);
        // Unlike the package screen, nested scrolling is left on for this list.
        rv.setHasFixedSize(true);
    }

    private void populateListRv(List<Event> list){
        // Each successful fetch builds a fresh adapter that replaces the previous one. The
        // event-click lambda needs MainActivity as host, and both favourite branches pass
        // isFavourite on unchanged.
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
        rv.setAdapter(adapter);
    }



    private void getEventsCollectionFromServer(int id) {
        CustomIndeterminateProgressDialog customIndeterminateProgressDialog = new CustomIndeterminateProgressDialog(getContext());
        // Hidden in the callback on both outcomes; after a failure the list stays without an
        // adapter.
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

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The favourite menu item is hidden on this screen.
        menu.findItem(R.id.menu_fav).setVisible(false);
    }
    private void setFavourite(Event event, boolean likeIt) {
        CustomIndeterminateProgressDialog customIndeterminateProgressDialog = new CustomIndeterminateProgressDialog(requireActivity());
        customIndeterminateProgressDialog.showProgressDialog();
        ServiceControllers.likeEvent(getContext(), event, likeIt, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess(boolean success) {
                // Success only closes the dialog; the event rows are not refreshed here.
                customIndeterminateProgressDialog.hideProgressDialog();
            }

            @Override
            public void onLikeFinishedFailure() {
                customIndeterminateProgressDialog.hideProgressDialog();
                // getString requires an attached fragment, so the toast is skipped once the
                // fragment is gone, while the dialog is hidden first either way.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
