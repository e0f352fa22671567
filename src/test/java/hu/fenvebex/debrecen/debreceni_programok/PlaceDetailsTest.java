/*
 * Tests of the place details screen, opened from a notification extra or by startPlaceFragment.
 * The screen shows distance, address, gallery and opening hours. A like toggles the store flag and
 * a messaging topic. Share, route, web, call and mail buttons start intents, and a label opens a
 * filtered place list. Places come from the server or, failing that, from the PlaceDao store, and
 * loading finishes after asynchronous work, so each step waits with StandIns.idleUntil on
 * something visible such as the header title. The helpers open a place, read a TextView, return
 * the activity a click started, and search a view tree by text.
 */
package hu.fenvebex.debrecen.debreceni_programok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.NotificationModel;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.enums.PlaceType;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.DashboardFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesListFragment;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** Opens a place as a notification for it does and waits until its name shows. */
    private void open(int id, String name) {
        // Gson's fromJson parses leniently, so the single quotes and unquoted keys are accepted;
        // for id 11 this gives topic place_11_android, target type place and target id 11.
        NotificationModel n = new Gson().fromJson("{topic:'place_" + id + "_android',target_type:'place',target_id:" + id + "}", NotificationModel.class);
        // The model rides in the "content" extra of the launch intent, the way a notification tap
        // delivers it.
        main = StandIns.launch(new Intent(Intent.ACTION_MAIN).putExtra("content", n));
        // The place loads after launch, so the test waits until its name is in the header.
        StandIns.idleUntil(() -> name.equals(text(R.id.header_title_tv)));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Intent click(View v) {
        v.performClick();
        StandIns.idleUntil(() -> true);
        // Nothing handles started intents under Robolectric, so the intent is taken from the
        // shadow's queue, which yields null when the click started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    static View find(View v, String text) {
        // Depth-first in child order, returning the first TextView whose text equals the given
        // one, or null when none does.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void placeFromNotificationShowsLikesAndStartsIntents() {
        // Both permissions are granted before the screen opens, so the distance and call paths run
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open(11, "Csokonai Kisvendéglő");

        // about 500 m north of the place
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // 47.5347 − 47.5302 = 0.0045° of latitude, about 0.0045 × 111 km ≈ 0.5 km, at the same
        // longitude as the place in the route link below.
        here.setLatitude(47.5347);
        here.setLongitude(21.6249);
        shadowOf(lm).simulateLocation(here);
        StandIns.idleUntil(() -> text(R.id.distance_tv).equals("0.5 km"));
        assertEquals("4024 Debrecen, Piac utca 12.", text(R.id.address_tv));
        // The place's gallery holds two pictures.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.gallery_rv)).getAdapter().getItemCount());

        View like = main.findViewById(R.id.like_btn);
        like.performClick();
        // The like sets is_favorite in the store and subscribes to place_11_android, the same
        // topic the notification carried; the second tap reverses both.
        StandIns.idleUntil(() -> new PlaceDao().getOneById(11).isIs_favorite());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("place_11_android"));
        like.performClick();
        StandIns.idleUntil(() -> !new PlaceDao().getOneById(11).isIs_favorite());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("place_11_android"));

        // Sharing opens a chooser, so the shared text is read from the intent wrapped in
        // EXTRA_INTENT.
        Intent share = click(main.findViewById(R.id.share_lly)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.debrecen.example/en/tourist/places/11-csokonai-kisvendeglo", share.getStringExtra(Intent.EXTRA_TEXT));
        // The route link carries the place's coordinates, followed by its name in parentheses.
        assertEquals("http://maps.google.com/maps?q=loc:47.5302,21.6249 (Csokonai Kisvendéglő)", click(main.findViewById(R.id.road_lly)).getDataString());
        assertEquals("https://www.kisvendeglo.example", click(main.findViewById(R.id.web_rly)).getDataString());
        // A direct ACTION_CALL, which the CALL_PHONE permission granted above allows.
        Intent call = click(main.findViewById(R.id.call_lly));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+36 52 600 110", call.getDataString());
        // Mail also goes through a chooser; the recipient is the scheme-specific part of the
        // wrapped intent's data.
        Intent mail = click(main.findViewById(R.id.mail_rly)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("asztal@kisvendeglo.example", mail.getData().getSchemeSpecificPart());

        // The "hungarian" label opens a PlacesListFragment whose arguments carry the label and the
        // restaurants place type.
        click(find(main.findViewById(R.id.label_view), "hungarian"));
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(list instanceof PlacesListFragment);
        assertEquals("hungarian", list.requireArguments().getString("label type"));
        assertEquals(PlaceType.RESTAURANTS, list.requireArguments().getSerializable("place type"));
    }

    /** Closing time of the last interval that openingHoursByDay gives the day (Calendar's numbering). */
    private static String lastClose(int dayOfWeek) {
        // Calendar numbers Sunday 1 to Saturday 7, while the test data gives day i from Monday the
        // closing time 18:0(i+1): Monday 2 → (2+5)%7+1 = 1 → 18:01, Sunday 1 → 6%7+1 = 7 → 18:07.
        return "18:0" + ((dayOfWeek + 5) % 7 + 1);
    }

    @Test
    public void openingHoursByDay() {
        // stored only (the server answers 404): each day has its own last closing time 18:0N,
        // Monday two intervals
        StringBuilder days = new StringBuilder();
        String[] names = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
        // Day i (Monday 0) closes at 18:0(i+1), a single digit because i stays below 7; only
        // Monday gets the extra morning interval.
        for (int i = 0; i < 7; i++) {
            days.append(i == 0 ? "" : ",").append(names[i]).append(":[")
                    .append(i == 0 ? "{opens_at:'08:00:00',closes_at:'12:00:00'}," : "")
                    .append("{opens_at:'14:00:00',closes_at:'18:0").append(i + 1).append(":00'}]");
        }
        new PlaceDao().addOne(new Gson().fromJson("{id:901,name:'Open',is_open:true,business_hours:{" + days + "}}", Place.class));
        // The closed place lists Monday with no intervals and no other day.
        new PlaceDao().addOne(new Gson().fromJson("{id:902,name:'Closed',is_open:false,business_hours:{monday:[]}}", Place.class));
        // This place has an empty business_hours object.
        new PlaceDao().addOne(new Gson().fromJson("{id:903,name:'None',is_open:true,business_hours:{}}", Place.class));
        // The day is read before and after opening, so a run that crosses midnight accepts the
        // closing time of either day.
        int before = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        open(901, "Open");
        int after = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertEquals(main.getString(R.string.day_open), text(R.id.open_state_tv));
        String hour = text(R.id.open_hour_tv);
        assertTrue(hour, hour.equals(lastClose(before)) || hour.equals(lastClose(after)));
        // Monday's two intervals are joined by a newline, with the seconds dropped.
        assertEquals("08:00 - 12:00\n14:00 - 18:01", text(R.id.monday_open_tv));
        assertEquals("14:00 - 18:07", text(R.id.sunday_open_tv));
        View list = main.findViewById(R.id.opening_hours_lly);
        // The list of days stays hidden until opening_rly is tapped.
        assertEquals(View.GONE, list.getVisibility());
        main.findViewById(R.id.opening_rly).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        main.startPlaceFragment(902);
        StandIns.idleUntil(() -> "Closed".equals(text(R.id.header_title_tv)));
        assertEquals(main.getString(R.string.day_close), text(R.id.open_state_tv));
        // With the place closed, no closing hour is shown; Monday's row shows but stays empty, and
        // a day missing from the JSON is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.open_hour_tv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.monday_lly).getVisibility());
        assertEquals("", text(R.id.monday_open_tv));
        assertEquals(View.GONE, main.findViewById(R.id.tuesday_lly).getVisibility());

        main.startPlaceFragment(903);
        StandIns.idleUntil(() -> "None".equals(text(R.id.header_title_tv)));
        // A place with no hours at all hides the whole opening section.
        assertEquals(View.GONE, main.findViewById(R.id.opening_rly).getVisibility());

        // neither on the server nor stored: the error toast and an empty screen
        main.startPlaceFragment(904);
        StandIns.idleUntil(() -> main.getString(R.string.like_error).equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, the header stays empty.
        assertEquals("", text(R.id.header_title_tv));
    }

    @Test
    public void leavingBeforeThePlaceArrives() {
        main = DashboardTest.openDashboard();
        // Opening place 11 is handed to EventDetailsTest.leaveBeforeAnswer, and the dashboard must
        // still be the screen afterwards.
        EventDetailsTest.leaveBeforeAnswer(main, () -> main.startPlaceFragment(11));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
    }
}
