/*
 * Full-screen search dialog that shows past search terms until at least three characters are
 * typed. From then on, every text change queries the local event or place DAO by name and shows
 * the matches in whichever of two lists is active. Two tab labels switch between the event and
 * place lists and rerun the current query for the new one. Choosing a result asks MainActivity to
 * open it, saves the query into a short recent-search list and closes the dialog. That list is
 * loaded from RecentSearchDao when the view is built and rewritten as one stored record on each
 * save.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.search;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.RecentSearchDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.RecentSearchModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.enums.CategoryType;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;

import io.realm.RealmList;

import java.util.List;

public class SearchFragment extends DialogFragment implements SearchView.OnQueryTextListener {

    public static final String TAG = SearchFragment.class.getCanonicalName();
    private View view;
    private SearchView searchView;
    /**
     * Recent terms shown and saved by this dialog; replaced by the stored list when one exists,
     * then extended and saved again by addRecentList.
     */
    private RealmList<String> searchedList = new RealmList<>();

    private TextView eventSearchTv, placeSearchTv, backBtn;

    private LinearLayout recentlySearchLly, searchLly, emtpyListLly;
    private RecyclerView recentSearchedRv, seachEventRv, seachPlaceRv;

    private CategoryType type = CategoryType.EVENT;

    SearchAdapter searchAdapter;
    SearchPlaceAdapter searchPlaceAdapter;

    public SearchFragment()
    {
    }

    /**
     * The title goes into the arguments bundle, where onViewCreated reads it back.
     */
    public static SearchFragment newInstance(String title) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_search_view, container, false);

        // init must run before actions, because actions attaches listeners to the views that init
        // looks up.
        init();
        actions();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to "Enter Name" when no title was stored.
        String title = getArguments().getString("title", "Enter Name");
        getDialog().setTitle(title);
        // Asks for the soft keyboard to be visible as soon as the dialog window appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void init()
    {
        searchView = view.findViewById(R.id.search);

        eventSearchTv = view.findViewById(R.id.program_search_tv);
        placeSearchTv = view.findViewById(R.id.place_search_tv);
        recentlySearchLly = view.findViewById(R.id.recently_search_lly);
        searchLly = view.findViewById(R.id.search_lly);
        recentSearchedRv = view.findViewById(R.id.recent_searched_rv);
        seachEventRv = view.findViewById(R.id.seach_event_rv);
        emtpyListLly = view.findViewById(R.id.empty_list_lly);
        seachPlaceRv = view.findViewById(R.id.seach_place_rv);

        backBtn = view.findViewById(R.id.back_btn);

        // Expands the SearchView so its text field is open rather than collapsed to an icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);

        // Adapters are created only after every view lookup, because each populate step uses its
        // RecyclerView field.
        populateRecentSearchRv();
        populateEventSearchAdapter();
        populatePlaceSearchAdapter();
    }

    private void actions()
    {
        // The event tab is the left label. It gets the filled left style and the place label the
        // outlined right style. The current text is then searched again, so results switch without
        // retyping.
        eventSearchTv.setOnClickListener(v -> {
            changeSelectedTextview(eventSearchTv, true);
            changeDeselectedTextView(placeSearchTv, false);
            type = CategoryType.EVENT;

            seachEventRv.setVisibility(View.VISIBLE);
            seachPlaceRv.setVisibility(View.GONE);
            onQueryTextChange(searchView.getQuery().toString());
        });

        // Mirror of the event tab for places; onQueryTextChange refreshes only the list made
        // visible here.
        placeSearchTv.setOnClickListener(v -> {
            changeSelectedTextview(placeSearchTv, false);
            changeDeselectedTextView(eventSearchTv, true);
            type = CategoryType.PLACE;

            seachEventRv.setVisibility(View.GONE);
            seachPlaceRv.setVisibility(View.VISIBLE);
            onQueryTextChange(searchView.getQuery().toString());
        });

        backBtn.setOnClickListener(v -> dismiss());

    }

    /**
     * isFirst picks the left-rounded drawable for the first (event) label and the right-rounded
     * one for the second; selected labels are filled pink with white text.
     */
    private void changeSelectedTextview(TextView tv, boolean isFirst)
    {
        if (isFirst)
        {
            tv.setBackground(getResources().getDrawable(R.drawable.pink_corner_filled));
            tv.setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
            tv.setBackground(getResources().getDrawable(R.drawable.pink_corner_filled_right));
            tv.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Deselected labels are outlined pink with pink text, using the same left/right choice as
     * changeSelectedTextview.
     */
    private void changeDeselectedTextView(TextView tv, boolean isFirst)
    {
        if (isFirst)
        {
            tv.setBackground(getResources().getDrawable(R.drawable.pink_corner_left));
            tv.setTextColor(getResources().getColor(R.color.pink));
        }
        else
        {
            tv.setBackground(getResources().getDrawable(R.drawable.pink_corner));
            tv.setTextColor(getResources().getColor(R.color.pink));
        }

    }

    private void populateRecentSearchRv()
    {
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recentSearchedRv.setLayoutManager(llm);
        recentSearchedRv.setHasFixedSize(true);

        recentSearchedRv.setNestedScrollingEnabled(false);

        initializeRecentSearchAdapter();

    }

    private void initializeRecentSearchAdapter()
    {
        RecentSearchAdapter recentSearchAdapter = new RecentSearchAdapter(getContext(), getRecentSearchItems(), new FragmentSearchRecentItemInteractionListener() {
            @Override
            public void onFragmentInteraction(String str) {
                // Setting the tapped term as the query also fires onQueryTextChange, so a term of
                // three or more characters shows its results at once.
                searchView.setQuery(str, true);
            }
        });
        recentSearchedRv.setAdapter(recentSearchAdapter);
    }

    private void populatePlaceSearchAdapter()
    {
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        seachPlaceRv.setLayoutManager(llm);
        seachPlaceRv.setHasFixedSize(true);

        seachPlaceRv.setNestedScrollingEnabled(false);

        initializePlaceSearchAdapter();

    }

    private void initializePlaceSearchAdapter()
    {
        // Starts with no results until onQueryTextChange supplies them. The click handler requires
        // the host activity to be MainActivity; it records the current query as a recent search
        // and then closes the dialog.
        searchPlaceAdapter = new SearchPlaceAdapter(getContext(), null, place -> {
            ((MainActivity)requireActivity()).startPlaceFragment(place.getId());
            addRecentList();
            dismiss();
        });
        seachPlaceRv.setAdapter(searchPlaceAdapter);
    }

    private void populateEventSearchAdapter()
    {
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        seachEventRv.setLayoutManager(llm);
        seachEventRv.setHasFixedSize(true);

        seachEventRv.setNestedScrollingEnabled(false);

        initializeEventSearchAdapter();

    }

    private void initializeEventSearchAdapter()
    {
        // Same as for places; SearchAdapter counts the null list as zero rows until a search fills
        // it.
        searchAdapter = new SearchAdapter(getContext(), null, event -> {
            ((MainActivity)requireActivity()).startEventFragment(event.getId());
            addRecentList();
            dismiss();
        });
        seachEventRv.setAdapter(searchAdapter);
    }

    /**
     * Adds the current query unless a case-insensitive match is already stored, and drops the
     * oldest term once the list reaches six. It then replaces every stored record with one holding
     * the list. Starting from five terms, a new query makes six, index 0 is removed and five are
     * saved; a repeated query keeps five with no removal.
     */
    private void addRecentList() {

        RecentSearchModel recentSearchModel = new RecentSearchModel();
        if (!containsName(searchedList, searchView.getQuery().toString())) {
            searchedList.add(searchView.getQuery().toString());
        }
        recentSearchModel.setRecentlySearched(searchedList);

        RecentSearchDao recentSearchDao = new RecentSearchDao();
        // Clearing first leaves a single stored RecentSearchModel, the one getRecentSearchItems
        // reads back as index 0.
        recentSearchDao.deleteAll();
        if (recentSearchModel.getRecentlySearched().size() >= 6) {
            recentSearchModel.getRecentlySearched().remove(0);
        }
        recentSearchDao.addOne(recentSearchModel);
    }

    /**
     * Compares case-insensitively and keeps scanning after a hit; an empty list returns false. For
     * example, "Jazz" matches a stored "jazz".
     */
    public boolean containsName(final List<String> list, final String name){

        boolean found = false;
        for (final String searchName : list) {
            if (searchName.toLowerCase().equals(name.toLowerCase())) {
                found = true;
            }
        }
        return found;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Stretches the dialog window to the full screen on each start, when the window
            // exists, and lets it draw behind a translucent status bar.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(TAG, "onQueryTextSubmit: " + query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Fewer than three characters, including empty or null text, shows the recent list instead
        // of results. For example, "ja" keeps recent terms visible, while "jaz" runs the search.
        if (newText != null && newText.length() >= 3)
        {
            recentlySearchLly.setVisibility(View.GONE);
            searchLly.setVisibility(View.VISIBLE);
            // Only the visible list is refreshed, so switching tabs must call this method again,
            // as the tab listeners do.
            if (searchAdapter != null && seachEventRv.getVisibility() == View.VISIBLE)
            {
                searchAdapter.setEventList(getSearchedEvents(newText));
                searchAdapter.notifyDataSetChanged();
                // Both lists drive the same empty-state view, so it reflects whichever list was
                // searched last.
                if (searchAdapter.getEventList() == null || searchAdapter.getEventList().size() == 0)
                {
                    emtpyListLly.setVisibility(View.VISIBLE);
                }
                else
                {
                    emtpyListLly.setVisibility(View.GONE);
                }
            }
            if (searchPlaceAdapter != null && seachPlaceRv.getVisibility() == View.VISIBLE)
            {
                searchPlaceAdapter.setPlaces(getSearchedPlace(newText));
                searchPlaceAdapter.notifyDataSetChanged();

                if (searchPlaceAdapter.getPlaces() == null || searchPlaceAdapter.getPlaces().size() == 0)
                {
                    emtpyListLly.setVisibility(View.VISIBLE);
                }
                else
                {
                    emtpyListLly.setVisibility(View.GONE);
                }
            }

        }
        else
        {
            recentlySearchLly.setVisibility(View.VISIBLE);
            searchLly.setVisibility(View.GONE);
        }
        return false;
    }

    private List<Event> getSearchedEvents(String query)
    {
        EventDao eventDao = new EventDao();
        return eventDao.getAllByNameContains(query);
    }

    private List<Place> getSearchedPlace(String query)
    {
        PlaceDao placeDao = new PlaceDao();
        return placeDao.getAllByNameContains(query);
    }

    /**
     * Uses the first stored record's terms when any exist; otherwise it returns the current
     * in-memory list, which starts empty.
     */
    private List<String> getRecentSearchItems()
    {
        RecentSearchDao recentSearchDao = new RecentSearchDao();
        List<RecentSearchModel> list = recentSearchDao.getAll();
        if (list != null && list.size() > 0)
        {
            searchedList = list.get(0).getRecentlySearched();
        }
        return searchedList;
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    /**
     * Callbacks the result and recent-term adapters use to hand a tapped item back; each passes
     * only the chosen item.
     */
    public interface FragmentPlaceItemInteractionListener {
        void onFragmentInteraction(Place item);
    }

    public interface FragmentEventItemInteractionListener {
        void onFragmentInteraction(Event item);
    }
    public interface FragmentSearchRecentItemInteractionListener {
        void onFragmentInteraction(String s);
    }
}
