package hu.fenvebex.debrecen.debreceni_programok;

import static hu.fenvebex.debrecen.debreceni_programok.ProgramListTest.assertNames;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;

import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PlacesListTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void restaurantsRowListsTheRestaurantsAndTheirLabelNarrowsThem() {
        MainActivity main = DashboardTest.openDashboard();
        main.findViewById(R.id.nav_rest).performClick();
        assertNames(main, "Csokonai Kisvendéglő", "Nagyerdei Bisztró", "Főtéri Pizzéria");
        assertEquals("RESTAURANTS", DashboardTest.text(main, R.id.list_header_tv));
        // the heart likes it, a second tap unlikes it, on the server and in the store
        View heart = ProgramListTest.row(main, "Főtéri Pizzéria").findViewById(R.id.heart_iv);
        heart.performClick();
        StandIns.idleUntil(() -> new PlaceDao().getOneById(13).isIs_favorite());
        heart.performClick();
        StandIns.idleUntil(() -> !new PlaceDao().getOneById(13).isIs_favorite());
        // on the map, a tap on a marker lists its place below the map and leaves only that marker selected
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(3).select();
        ProgramListTest.tapMarker(main, new LatLng(47.5311, 21.6236));
        ProgramListTest.tapMarker(main, new LatLng(47.5538, 21.6301));
        assertNames(main, "Nagyerdei Bisztró");
        for (Marker marker : ProgramListTest.map(main).getMarkers()) {
            assertEquals(marker.getTitle(), marker.getTitle().equals("Nagyerdei Bisztró") ? R.drawable.marker_selected : R.drawable.marker_pink,
                    marker.getIcon().getResourceId());
        }
        tabs.getTabAt(0).select();

        // the place's "pizza" label lists the restaurants with that tag
        ProgramListTest.row(main, "Főtéri Pizzéria").performClick();
        View[] pizza = new View[1];
        StandIns.idleUntil(() -> (pizza[0] = ProgramListTest.label(DashboardTest.shown(main).requireView(), "pizza")) != null);
        pizza[0].performClick();
        assertNames(main, "Főtéri Pizzéria");
        assertEquals("PIZZA", DashboardTest.text(main, R.id.list_header_tv));
        // on the map, a tap on its marker lists it below the map
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        ProgramListTest.tapMarker(main, new LatLng(47.5311, 21.6236));
        assertNames(main, "Főtéri Pizzéria");
    }
}
