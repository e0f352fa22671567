/*
 * Builds the app's home dashboard: a date-range header with the matching event list, a
 * featured-event slider, a weather strip, shortcuts to places and event packages, and a "more
 * programs" button. onCreateView runs init, load, actions, then the places and package requests.
 * The events and places requests run in parallel and share one progress dialog, which the
 * dialog-hiding flags close only after both finish. Each successful response replaces the whole
 * stored set in its DAO, and every list is then rebuilt by reading back from the DAOs. Between
 * onStart and onStop the fragment listens on the default EventBus so a RefreshListByCalendarEvent
 * can reload the events for the application's current date range.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EPackageDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.WeatherDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.Main;
import hu.fenvebex.debrecen.debreceni_programok.data.model.NotificationModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.AppBarEventModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Events;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage.EPackage;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventmodels.RefreshListByCalendarEvent;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Places;
import hu.fenvebex.debrecen.debreceni_programok.data.model.weather.Example;
import hu.fenvebex.debrecen.debreceni_programok.data.model.weather.List;
import hu.fenvebex.debrecen.debreceni_programok.data.model.weather.Weather;
import hu.fenvebex.debrecen.debreceni_programok.enums.EventType;
import hu.fenvebex.debrecen.debreceni_programok.enums.ListScreenType;
import hu.fenvebex.debrecen.debreceni_programok.enums.MenuEnums;
import hu.fenvebex.debrecen.debreceni_programok.enums.PlaceType;
import hu.fenvebex.debrecen.debreceni_programok.service.ServiceControllers;
import hu.fenvebex.debrecen.debreceni_programok.ui.CustomIndeterminateProgressDialog;
import hu.fenvebex.debrecen.debreceni_programok.ui.FragmentParent;
import hu.fenvebex.debrecen.debreceni_programok.ui.calendar_picker.CalendarPickerFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage.EventPackageFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesListFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.AutoScrollViewPager;
import hu.fenvebex.debrecen.debreceni_programok.utils.CustomLinearLayoutManager;
import hu.fenvebex.debrecen.debreceni_programok.utils.FragmentGun;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.SpacesItemDecoration;

import io.realm.RealmList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment extends FragmentParent {

    public static final String TAG = DashboardFragment.class.getName();
    private View view;


    private RelativeLayout programsDateRly;
    private RecyclerView rv;
    CustomDateAdapter customDateAdapterArrive;
    CustomDateAdapter customDateAdapterLeave;
    private CustomIndeterminateProgressDialog dialog;
    private RecyclerView leaveRv;
    private RecyclerView startRv;
    private TextView arriveTextView;
    private TextView leaveTextView;
    private LinearLayout rootLayout;
    private TextView currentDayTv;
    private RecyclerView eventsRv;
    DebrecenApplication app;
    private ScrollView scrollView;
    private LinearLayout weatherRoot;
    private RecyclerView weatherRv;
    WeatherAdapter weatherAdapter;
    private LinearLayout accLayout;
    private LinearLayout barsLayout;
    private TextView moreProgramTextView;
    private RecyclerView eventPackageRv;
    private LinearLayout moreProgramLinearLayout;
    private LinearLayout moreProgramInnerLinearLayout;
    private ImageView moreProgramIv;
    private  DashboardSliderAdapter dashboardSliderAdapter;
    Example example;

    NotificationModel notificationModel;

    /**
     * Static, so every instance of this fragment shares one pager reference, and each
     * initializeSliderAdapter call overwrites it with the current view's pager.
     */
    private static AutoScrollViewPager mPager;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;


    /**
     * Holds the per-day forecast entries built in the background weather task, anew for each
     * fetch; it is a field so onPostExecute can attach it to the parsed Example.
     */
    RealmList<List> copyList=new RealmList<>();

    /**
     * The order matters: init binds the views that load uses, and load reaches getEvents, which
     * creates the shared dialog that getPlaces' callbacks later hide.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        init();
        load();
        actions();
        getPlaces();
        getEventPackages();

        return view;
    }

    private void init() {
        // The application object stores the selected date range, so the range outlives this
        // fragment's view.
        app = (DebrecenApplication) requireActivity().getApplication();
        rootLayout = view.findViewById(R.id.root);
        arriveTextView = view.findViewById(R.id.arrive_month_tv);
        leaveTextView = view.findViewById(R.id.leaving_tv_month_tv);
        programsDateRly = view.findViewById(R.id.programs_date_rly);
        currentDayTv = view.findViewById(R.id.current_date_tv);
        accLayout=view.findViewById(R.id.acc_layout);
        barsLayout=view.findViewById(R.id.bars_layout);
        moreProgramTextView=view.findViewById(R.id.more_program_tv);
        moreProgramLinearLayout=view.findViewById(R.id.more_program_lly);
        weatherRoot=view.findViewById(R.id.root_weather);

        moreProgramInnerLinearLayout=view.findViewById(R.id.more_program_inner_lly);
        moreProgramIv=view.findViewById(R.id.more_program_iv);

        // Posts to the default EventBus so any AppBarEventModel subscriber learns that the
        // dashboard menu entry is now active.
        EventBus.getDefault().post(new AppBarEventModel(MenuEnums.DASHBOARD));
        // Stays hidden until fillProgramTextView finds more than five events in range.
        moreProgramLinearLayout.setVisibility(View.GONE);
        changeToolbar(true, false, false, null,true,false);
        // refresh the forecast only once the stored expiry time has passed
        if(PrefsUtils.getSingleLong(getContext(),"weather time")!=0){
            // The "weather time" preference holds an expiry in milliseconds set two hours after
            // the last fetch. For example, a fetch at 10:00 stores 12:00, so opening at 11:30
            // skips the request and opening at 12:05 repeats it. A stored value of 0 means no
            // fetch has been recorded.
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            Date test=new Date(PrefsUtils.getSingleLong(getContext(),"weather time"));
            Calendar testCalendar = Calendar.getInstance();
            testCalendar.setTime(test);
            if(calendar.after(testCalendar)){
                getWeather("s");
            }
        }
        else {
            getWeather("s");
        }



    }

    /**
     * Cached weather is shown at once only when the first stored Example has a city. Otherwise the
     * list is filled later by the fetch's onPostExecute.
     */
    private void load() {
        initCalendars();
        if(getWeather()!=null && getWeather().size()>0 && getWeather().get(0).getCity()!=null){
            populateWeatherRv();
        }
        else {
            getWeather("s");
        }


    }

    /**
     * A horizontal strip with overscroll bounce. Nested scrolling is turned off so it does not
     * take part in nested scrolling with the enclosing layout.
     */
    private void populateWeatherRv() {
        weatherRv = view.findViewById(R.id.weather_rv);
        LinearLayoutManager lManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        weatherRv.setLayoutManager(lManager);
        OverScrollDecoratorHelper.setUpOverScroll(weatherRv, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        weatherRv.setHasFixedSize(false);
        weatherRv.setNestedScrollingEnabled(false);
        initializeWeatherAdapter();
    }

    /**
     * Creates a fresh DAO on each call, so callers always read what is stored at that moment.
     */
    private java.util.List<Example> getWeather() {
        return new WeatherDao().getAll();
    }

    private void initializeWeatherAdapter() {
        // Only the first stored Example is shown; onPostExecute clears the table before adding
        // one, so normally there is just one.
        weatherAdapter = new WeatherAdapter(getContext(), getWeather().get(0).getList());
        weatherRv.setAdapter(weatherAdapter);
    }

    private void populateEventsRv(java.util.List<Event> events) {
        eventsRv = view.findViewById(R.id.events_rv);
        LinearLayoutManager lManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // The list uses CustomLinearLayoutManager bound to the activity.
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(requireActivity());
        eventsRv.setLayoutManager(layoutManager);
        eventsRv.setHasFixedSize(false);
        eventsRv.setNestedScrollingEnabled(false);
        initializeEventsAdapter(events);
    }

    private void initializeEventsAdapter(java.util.List<Event> events) {
        // A tap on an item opens its EventFragment, and the like toggle passes its boolean
        // straight to setFavourite, which likes the event when true and unlikes it when false.
        EventsAdapter eventsAdapter = new EventsAdapter(getContext(), EventType.CUSTOM, events, ListScreenType.TIME, TAG, null, event -> startEventFragment(event), (event, condition) -> {
            if (condition) setFavourite(event, true);
            else setFavourite(event, false);
        }, (eventType, event) -> {

        });
        eventsRv.setAdapter(eventsAdapter);
    }

    /**
     * Sets a default range only when both ends are null, so a range already picked in the calendar
     * dialog is kept when the view is rebuilt.
     */
    private void initCalendars() {

        if (app != null && app.getStartDate() == null && app.getEndDate() == null) {
            app.setStartDate(Calendar.getInstance());
            app.setEndDate(Calendar.getInstance());


            // Moving WEEK_OF_MONTH forward by one lands on the same weekday in the next week. For
            // example, a start on Wednesday the 10th gives an end on Wednesday the 17th, and the
            // lenient Calendar rolls the date into the next month when needed.
            int lastWeekNumber = app.getEndDate().get(Calendar.WEEK_OF_MONTH);
            app.getEndDate().set(Calendar.WEEK_OF_MONTH, lastWeekNumber + 1);
        }


        // AppUtils.getDate receives both ends in epoch seconds plus the stored language, and the
        // header text is shown lowercased.
        currentDayTv.setText(AppUtils.getDate(app.getStartDate().getTimeInMillis() / 1000, app.getEndDate().getTimeInMillis() / 1000, PrefsUtils.getSingleString(getContext(), "Accept-Language")).toLowerCase());
        getEvents(app.getStartDate(), app.getEndDate());
    }

    private void populateSliderRv(){
        EventDao eventDao=new EventDao();
        // Reads the featured events from storage, so the slider reflects whatever the last event
        // refresh stored.
        java.util.List<Event> featuredEvents=eventDao.getAllFeatured();
        initializeSliderAdapter(featuredEvents);
    }

    private void initializeSliderAdapter(java.util.List<Event> featuredEvents) {
        mPager = view.findViewById(R.id.pager);
        SlidingImageAdapter adapter = new SlidingImageAdapter(requireActivity(), featuredEvents==null? getFeaturedEvent() : featuredEvents, event -> startEventFragment(event));
        mPager.setAdapter(adapter);
        TabLayout indicator = (TabLayout) view.findViewById(R.id.tabDots);
        // Binding the dot tabs to the pager keeps the indicator in step with the current page.
        indicator.setupWithViewPager(mPager, true);
        // Auto-scroll advances every 3000 ms, wraps from the last page to the first because of
        // setCycle, and stops when the user touches the pager.
        mPager.startAutoScroll();
        mPager.setInterval(3000);
        mPager.setCycle(true);
        mPager.setStopScrollWhenTouch(true);

    }

    private void actions() {
        accLayout.setOnClickListener(view -> startPlacesListFragment(PlaceType.ACCOMODATION));
        barsLayout.setOnClickListener(view -> startPlacesListFragment(PlaceType.RESTAURANTS));
        moreProgramLinearLayout.setOnClickListener(view -> startProgramListFragment());
        // The touch listener only swaps the pressed and normal styling. It returns false so the
        // event is not consumed and the click listener above still fires.
        moreProgramLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    //change layout colors
                    moreProgramInnerLinearLayout.setBackground(getResources().getDrawable(R.drawable.rounded_corner_filled_pink));
                    moreProgramTextView.setTextColor(getResources().getColor(R.color.white));
                    moreProgramIv.setBackground(getResources().getDrawable(R.drawable.more_white));
                    moreProgramIv.setRotation(0);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                    //change layout colors to default
                    moreProgramInnerLinearLayout.setBackground(getResources().getDrawable(R.drawable.rounded_pink_corner));
                    moreProgramTextView.setTextColor(getResources().getColor(R.color.pink));
                    moreProgramIv.setBackground(getResources().getDrawable(R.drawable.more_prog));

                }
                return false;
            }
        });
        programsDateRly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when AppUtils.doubleClickHaldler returns false, which
                // guards against repeated taps.
                if(!AppUtils.doubleClickHaldler()){
                    showDateDialog();
                }
            }
        });
    }

    void showDateDialog(){
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        // The picker is shown as a dialog fragment under the tag "fragment_edit_name" on the
        // activity's fragment manager.
        CalendarPickerFragment editNameDialogFragment = CalendarPickerFragment.newInstance();
        editNameDialogFragment.show(fm, "fragment_edit_name");
    }

    private void startPlacesListFragment(PlaceType placeType){
        Bundle bundle = new Bundle();
        // The places list reads its category from the "place type" key.
        bundle.putSerializable("place type", placeType);
        startPlacesListFragment(bundle);
    }

    private void startPlacesListFragment(Bundle bundle){
        FragmentGun fragmentGun = new FragmentGun(requireActivity().getSupportFragmentManager());
        // FragmentGun places the new screen in R.id.content_frame.
        fragmentGun.createFragment(PlacesListFragment.newInstance(bundle), PlacesListFragment.TAG, R.id.content_frame);
    }

    /**
     * Mutates the Calendars it is given, which are the application's stored start and end dates,
     * so the stored range itself becomes start 00:00:00 to end 23:59:59.
     */
    private void getEvents(Calendar startTime, Calendar endTime) {
        dialog = new CustomIndeterminateProgressDialog(requireActivity());
        dialog.showProgressDialog();
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);

        // The request window does not depend on the selected range: it runs from today 00:00:00 to
        // the same day next year 23:59:59. The full year is cached and then filtered locally by
        // the selected range.
        Calendar specificStartTime = Calendar.getInstance();
        specificStartTime.set(Calendar.HOUR_OF_DAY, 0);
        specificStartTime.set(Calendar.MINUTE, 0);
        specificStartTime.set(Calendar.SECOND, 0);


        Calendar specificEndTime = Calendar.getInstance();
        specificEndTime.add(Calendar.YEAR, 1);
        specificEndTime.set(Calendar.HOUR_OF_DAY, 23);
        specificEndTime.set(Calendar.MINUTE, 59);
        specificEndTime.set(Calendar.SECOND, 59);

        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);


        // Times go to the API as epoch seconds converted through String to int; a value above
        // Integer.MAX_VALUE would make parseInt throw NumberFormatException.
        DebrecenApplication.getApiService()
                .getEvents(
                        PrefsUtils.getSingleString(requireActivity(), "X-Session-Token"), PrefsUtils.getSingleString(requireActivity(), "Accept-Language"), Integer.parseInt(String.valueOf(specificStartTime.getTimeInMillis() / 1000)), Integer.parseInt(String.valueOf(specificEndTime.getTimeInMillis() / 1000))


                )
                .enqueue(new Callback<Events>() {
                    @Override
                    public void onResponse(Call<Events> call, Response<Events> response) {
                        if (!isAdded()) return;
                        if (response.body() != null) {
                            response.headers();
                            // A successful body replaces every stored event. The normalized field
                            // holds the accent-stripped name.
                            java.util.List<Event> events = response.body().getItems();
                            EventDao eventDao = new EventDao();
                            eventDao.deleteAll();
                            for (Event event : events) {
                                event.setNormalized(AppUtils.stripAccents(event.getName()));
                            }
                            eventDao.addList(events);
                            populateEventsRv(new EventDao().getAllBetweenDate(startTime.getTimeInMillis() / 1000, endTime.getTimeInMillis() / 1000));
                            populateSliderRv();
                            fillProgramTextView();

                        } else if (response.errorBody() != null) {
                            Gson gson = new Gson();
                            Main errorResponse = gson.fromJson(response.errorBody().charStream(), Main.class);
                            Log.d(TAG, "onResponse: " + errorResponse.getCode());
                        }
                        // Runs for every response, success or error: this request is marked
                        // finished and the list and slider are rebuilt from storage. The shared
                        // dialog closes only if the places request has already finished.
                        eventsDone = true;
                        populateEventsRv(new EventDao().getAllBetweenDate(startTime.getTimeInMillis() / 1000, endTime.getTimeInMillis() / 1000));
                        populateSliderRv();
                        if (placesDone) dialog.hideProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<Events> call, Throwable t) {
                        Log.d(TAG, t.toString());
                        if (!isAdded()) return;
                        eventsDone = true;
                        populateEventsRv(new EventDao().getAllBetweenDate(startTime.getTimeInMillis() / 1000, endTime.getTimeInMillis() / 1000));
                        fillProgramTextView();
                        populateSliderRv();
                        if (placesDone) dialog.hideProgressDialog();

                    }
                });
    }

    /**
     * Counts the stored events inside the application's range. Six or more show the button, with
     * the count minus five in the list_pagination string. For example, 12 events shows 7, while 5
     * events hides the button.
     */
    private void fillProgramTextView() {
        int eventCount;
        eventCount=new EventDao().getAllBetweenDate(app.getStartDate().getTimeInMillis()/1000,app.getEndDate().getTimeInMillis()/1000).size();
        int eventsToHide=5;
        if(eventCount<6){
            moreProgramLinearLayout.setVisibility(View.GONE);
        }
        else {
            moreProgramLinearLayout.setVisibility(View.VISIBLE);
            moreProgramTextView.setText(Html.fromHtml(getResources().getString(R.string.list_pagination,eventCount-eventsToHide)));
        }
    }

    private void setFavourite(Event event, boolean doLike) {
        // Uses its own local dialog rather than the shared field, so a like request does not
        // interfere with the events and places loading dialog.
        CustomIndeterminateProgressDialog dialog = new CustomIndeterminateProgressDialog(requireActivity());
        dialog.showProgressDialog();

        // A failed like only hides the dialog and shows the like_error toast.
        ServiceControllers.likeEvent(getContext(), event, doLike, new ServiceControllers.LikeEventInterfaceHelper() {
            @Override
            public void onLikeFinishedSuccess(boolean ifAddToFav) {
                dialog.hideProgressDialog();
            }

            @Override
            public void onLikeFinishedFailure() {
                dialog.hideProgressDialog();
                if (!isAdded()) return;
                Toast.makeText(getContext(), getString(R.string.like_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only a success with a non-null list changes anything. A failed or empty-handed response
     * leaves the stored packages and the grid as they were.
     */
    private void getEventPackages() {
        ServiceControllers.getEventPackages(getContext(), new ServiceControllers.EventPackagesRequest() {
            @Override
            public void onRequestSuccess(boolean isSuccess, java.util.List<EPackage> packageList) {
                if (isSuccess && packageList != null && isAdded()) {
                    // The stored packages are replaced wholesale before the new list is added.
                    new EPackageDao().deleteAll();
                    new EPackageDao().addList(packageList);
                    if (packageList.size() > 0){
                        // placeholder entry that opens the full program list
                        EPackage mockPackage = new EPackage();
                        // The id -1 is the marker that populateEventPackageRv routes to the full
                        // program list instead of a package screen. It is added only when at least
                        // one real package arrived, so an empty list hides the grid.
                        mockPackage.setId(-1);
                        mockPackage.setMock(true);
                        mockPackage.setName("mock");
                        new EPackageDao().addOne(mockPackage);
                    }
                    initEventPrackageRv();
                }
            }
        });
    }

    private void initEventPrackageRv() {
        eventPackageRv = view.findViewById(R.id.package_rv);
        // A two-column grid whose SpacesItemDecoration uses the same column count and _13sdp
        // spacing, with the third argument set to true.
        GridLayoutManager lManager = new GridLayoutManager(getContext(), 2);
        eventPackageRv.setLayoutManager(lManager);
        eventPackageRv.setHasFixedSize(true);

        int space = getResources().getDimensionPixelSize(R.dimen._13sdp);
        SpacesItemDecoration decoration = new SpacesItemDecoration(2, space, true);
        eventPackageRv.addItemDecoration(decoration);

        populateEventPackageRv();
    }


    /**
     * The adapter is built from storage, so the mock entry appears wherever the DAO's getAll
     * ordering places it.
     */
    private void populateEventPackageRv() {
        java.util.List<EPackage> packageList = getPackageList();
        if (packageList != null && packageList.size() > 0){
            EventPackageAdapter eventPackageAdapter = new EventPackageAdapter(getContext(), packageList, new EPackageClickedListener() {
                @Override
                public void onFragmentInteraction(EPackage ePackage) {
                    // An id of -1 opens the full program list, and any other id opens that
                    // package's screen.
                    if (ePackage.getId() == -1) startProgramListFragment();
                    else startEventPackageListFragment(ePackage.getId());
                }
            });
            eventPackageRv.setAdapter(eventPackageAdapter);
        }else eventPackageRv.setVisibility(View.GONE);

    }

    private java.util.List<EPackage> getPackageList() {
        return new EPackageDao().getAll();
    }

    private void startEventPackageListFragment(int id) {
        Bundle bundle = new Bundle();
        // EventPackageFragment reads the id from the "event package id" key.
        bundle.putInt("event package id", id);
        FragmentGun fragmentGun = new FragmentGun(getActivity().getSupportFragmentManager());
        fragmentGun.createFragment(EventPackageFragment.newInstance(bundle), EventPackageFragment.TAG, R.id.content_frame);
    }

    public interface EPackageClickedListener {
        void onFragmentInteraction(EPackage ePackage);
    }

    /**
     * Both flags start false. Each request's callback sets its own flag and hides the shared
     * dialog only if the other is already set, so whichever finishes second closes it.
     */
    private boolean eventsDone;
    private boolean placesDone;

    /**
     * Relies on dialog already being created by getEvents, which load calls before this method
     * runs.
     */
    private void getPlaces() {
        DebrecenApplication.getApiService()
                .getPlaces(
                        PrefsUtils.getSingleString(getActivity(), "X-Session-Token"), PrefsUtils.getSingleString(getActivity(), "Accept-Language")
                )
                .enqueue(new Callback<Places>() {
                    @Override
                    public void onResponse(Call<Places> call, Response<Places> response) {
                        // A successful body replaces every stored place with accent-stripped
                        // normalized names. An empty body leaves the stored places as they were,
                        // but the request still counts as finished.
                        if (response.body() != null) {
                            java.util.List<Place> places = response.body().getItems();
                            PlaceDao placeDao = new PlaceDao();
                            placeDao.deleteAll();
                            for (Place place : places) {
                                place.setNormalized(AppUtils.stripAccents(place.getName()));
                            }
                            placeDao.addList(places);
                        }

                        placesDone = true;
                        if (eventsDone) {
                            dialog.hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<Places> call, Throwable t) {
                        Log.d(TAG, t.toString());

                        placesDone = true;
                        if (eventsDone) {
                            dialog.hideProgressDialog();
                        }


                    }
                });
    }

    private java.util.List<Event> getFeaturedEvent(){
      return   new EventDao().getAllFeatured();
    }

    public void startEventFragment(Event event) {
        Bundle bundle = new Bundle();
        // EventFragment reads the event from the "focused event id" key.
        bundle.putInt("focused event id", event.getId());
        FragmentGun fragmentGun = new FragmentGun(getActivity().getSupportFragmentManager());
        fragmentGun.createFragment(EventFragment.newInstance(bundle), EventFragment.TAG, R.id.content_frame);
    }

    private void startProgramListFragment() {
        ProgramListFragment programListFragment = new ProgramListFragment();
        FragmentGun fragmentGun = new FragmentGun(getActivity().getSupportFragmentManager());
        fragmentGun.createFragment(programListFragment, ProgramListFragment.TAG, R.id.content_frame);
    }

    /**
     * Runs the forecast download and parsing on an AsyncTask background thread, then stores the
     * result and updates the strip on the main thread in onPostExecute.
     */
    public void getWeather(String cityNumber) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Asks OpenWeatherMap for a 40-entry metric forecast in three-hour steps.
                    URL url = new URL(System.getProperty("weather.base.url", "https://api.openweathermap.org") + "/data/2.5/forecast?lat=47.53&lon=21.6&units=metric&cnt=40&appid=YOUR_OPENWEATHERMAP_APP_ID");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    // Reads the whole response body line by line into one string before parsing.
                    StringBuffer sb = new StringBuffer(1024);
                    String output;

                    while ((output = streamReader.readLine()) != null) {
                        sb.append(output).append("\n");
                    }
                    streamReader.close();
                    urlConnection.disconnect();

                    // Gson parses the body into the Example model through a TypeToken.
                    Type listType = new TypeToken<Example>() {
                    }.getType();
                    example = new Gson().fromJson(sb.toString(), listType);

                    copyList = new RealmList<>();
                    Example copyExample = new Example();
                    List copyData = new List();
                    RealmList<Weather> copyWeatherList = new RealmList<>();
                    // The per-day maximum starts below any reading. A minTemp of 0 is treated as
                    // unset, so the next reading seeds it.
                    double maxTemp = -Double.MAX_VALUE;
                    double minTemp = 0;
                    // fold the 3-hourly forecast entries into one entry per day with that day's min/max
                    for (int i = 0; i < example.getList().size(); i++) {
                        Log.d(TAG, "doInBackground: "+i);
                         // The weather icons follow the slot with the highest maximum so far. For
                         // example, maxima of 10, 12, 15, 14, 11, 9 and 8 in slots 0 to 6 give a
                         // day maximum of 15 with the weather of slot 2.
                         if (maxTemp < example.getList().get(i).getMain().getTempMax()) {
                            maxTemp = example.getList().get(i).getMain().getTempMax();
                            copyWeatherList = example.getList().get(i).getWeather();
                        }
                        if(minTemp==0) minTemp=example.getList().get(i).getMain().getTempMin();
                        if (minTemp > example.getList().get(i).getMain().getTempMin()) {
                            minTemp = example.getList().get(i).getMain().getTempMin();
                        }


                        // These indices close the five day buckets of eight entries: 0–7, 8–15,
                        // 16–23, 24–31 and 32–39. The closing entry is reused in place and given
                        // the bucket's extremes and icons, then added to copyList.
                        if (i == 7 || i ==15 || i==23 || i==31 || i==39) {
                            copyData = new List();
                            copyData = example.getList().get(i);
                            copyData.getMain().setTempMax(maxTemp);
                            copyData.getMain().setTempMin(minTemp);
                            copyData.setWeather(copyWeatherList);

                            copyList.add(copyData);
                            maxTemp=-Double.MAX_VALUE;
                            minTemp=0;

                        }


                    }
                    if (!"200".equals(example.getCod())) {
                        System.out.println("Cancelled");
                        example = null;
                        return null;
                    }

                } catch (Exception e) {
                    System.out.println("Exception " + e.getMessage());
                    example = null;
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(example!=null && isAdded()){
                    example.setList(copyList);
                    // When exactly four days were built, the third day is appended again so the
                    // strip always shows five entries.
                    if(example.getList().size()==4){
                        if(copyList!=null && copyList.get(2)!=null){
                            example.getList().add(copyList.get(2));
                        }

                    }
                // Storage is cleared before the single Example is added, so getWeather() sees at
                // most this one.
                WeatherDao weatherDao = new WeatherDao();
                weatherDao.deleteAll();
                weatherDao.addOne(example);
                Calendar cal = (Calendar) Calendar.getInstance().clone();
                // Sets the expiry two hours ahead; init compares the current time against it
                // before fetching again.
                cal.add(Calendar.HOUR, 2);
                Log.i(TAG, "onPostExecute: "+cal.getTimeInMillis());
                PrefsUtils.setSingleLong(getContext(),"weather time",cal.getTimeInMillis());
                populateWeatherRv();
                }



            }

        };
        task.execute();
    }


    /**
     * Delivered on the main thread while the fragment is registered between onStart and onStop. It
     * reloads events for the application's current range.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshListByCalendarEvent event) {
        if (event.isRefresh()) {

            getEvents(app.getStartDate(), app.getEndDate());
            // This runs after getEvents has normalised the range to start 00:00:00 and end
            // 23:59:59, so the header shows the normalised bounds.
            currentDayTv.setText(AppUtils.getDate(app.getStartDate().getTimeInMillis() / 1000, app.getEndDate().getTimeInMillis() / 1000, PrefsUtils.getSingleString(getContext(), "Accept-Language")).toLowerCase());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration pairs with the unregister in onStop, so events only arrive while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        freeMemory();
    }

    /**
     * System.runFinalization and System.gc are only requests to the runtime, which may ignore
     * them.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onDestroy() {
        // The shared pager is let go only while it is still this view's own.
        if (mPager != null && view != null && mPager == view.findViewById(R.id.pager)) {
            mPager.stopAutoScroll();
            mPager = null;
        }
        // Detaching each adapter before dropping the reference releases the lists' hold on their
        // adapters as the fragment is destroyed.
        if(eventsRv!=null){
            eventsRv.setAdapter(null);
            eventsRv = null;
        }
        if (rv != null) {
            rv.setAdapter(null);
            rv = null;
        }

        if (leaveRv != null) {
            leaveRv.setAdapter(null);
            leaveRv = null;
        }

        if (startRv != null) {
            startRv.setAdapter(null);
            startRv = null;
        }
        super.onDestroy();

    }


}
