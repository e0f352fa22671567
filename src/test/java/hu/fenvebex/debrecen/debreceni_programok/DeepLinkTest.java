/*
 * Drives MainActivity under Robolectric with web links and with notification payloads, then checks
 * which fragment ends up in the content frame and which name it shows. The link test first
 * launches the app once, so the dashboard has stored the event packages before any link is opened.
 * Each link gets its own activity, built from an ACTION_VIEW intent. Each payload gets a fresh
 * StandIns start and a launch that carries the parsed NotificationModel as the "content" extra.
 * The two helpers named shows differ: one opens a payload, the other searches a view tree for
 * text.
 */
package hu.fenvebex.debrecen.debreceni_programok;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import hu.fenvebex.debrecen.debreceni_programok.data.model.NotificationModel;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.DashboardFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.event.EventFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage.EventPackageFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.places.PlacesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static final String SITE = "https://www.debrecen.example";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void linksOpenTheirEventPlaceOrPackage() {
        // the app has been used before: the dashboard has stored the event packages
        MainActivity used = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        // Waits until the package list holds more than one item, so the packages are stored before
        // the package link is opened.
        StandIns.idleUntil(() -> used.findViewById(R.id.package_rv) != null && ((RecyclerView) used.findViewById(R.id.package_rv)).getAdapter().getItemCount() > 1);
        opens(SITE + "/hu/turista/esemenyek/1-viragkarneval-nyitokoncert", EventFragment.class, "Flower Carnival – opening concert");
        opens(SITE + "/en/tourist/events/2-debrecen-jazz-days", EventFragment.class, "Debrecen Jazz Days");
        opens(SITE + "/hu/turista/latnivalok/11-csokonai-kisvendeglo", PlacesFragment.class, "Csokonai Kisvendéglő");
        opens(SITE + "/en/tourist/places/22-nagyerdo-spa-hotel", PlacesFragment.class, "Nagyerdő Wellness Hotel");
        opens(SITE + "/hu/turista/programcsomagok/1-fesztivalhet", EventPackageFragment.class, "Festival week in Debrecen");
        // an unknown link: the lookup finds nothing, the dashboard stays once it has loaded
        opens(SITE + "/en/tourist/events/99-no-such-event", DashboardFragment.class, null);
    }

    private static void opens(String link, Class<? extends Fragment> screen, String name) {
        // setup() takes the activity through create, start, resume and visible, so the link is
        // handled as on a normal launch.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        try {
            StandIns.idleUntil(() -> {
                Fragment f = c.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // With a name, the screen must show that text; with null, as for the unknown link,
                // the fragment's events_rv must hold at least one row, which marks the dashboard
                // as loaded.
                return screen.isInstance(f) && (name != null ? shows(c.get().getWindow().getDecorView(), name)
                        : loaded(f.getView().findViewById(R.id.events_rv)));
            });
        } finally {
            // Stopping in finally keeps a failed wait from leaving this activity running beside
            // the next link's one.
            c.pause().stop();
        }
    }

    @Test
    public void notificationPayloadOpensItsTarget() throws Exception {
        // A payload on the general topic is expected to leave the dashboard in place, while the
        // session topics open their event or place.
        shows("{'topic': 'general_v1_android_hu', 'target_type': 'event', 'target_id': 1}", DashboardFragment.class, null);
        shows("{'topic': 'session_v1_android_en_t', 'target_type': 'event', 'target_id': 2}", EventFragment.class, "Debrecen Jazz Days");
        shows("{'topic': 'session_v1_android_en_t', 'target_type': 'place', 'target_id': 12}", PlacesFragment.class, "Nagyerdei Bisztró");
    }

    private static void shows(String payload, Class<? extends Fragment> screen, String name) throws Exception {
        StandIns.start();
        // Clears the activities recorded as started, so ones from an earlier payload do not carry
        // over.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Gson accepts the single-quoted keys and strings of these payloads.
        NotificationModel model = new Gson().fromJson(payload, NotificationModel.class);
        MainActivity main = StandIns.launch(new Intent(Intent.ACTION_MAIN).putExtra("content", model));
        StandIns.idleUntil(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                && (name == null || shows(main.getWindow().getDecorView(), name)));
    }

    private static boolean loaded(RecyclerView list) {
        return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    /**
     * Depth-first search for a shown TextView whose text equals text, ignoring case; isShown also
     * needs every ancestor to be visible, so text on a hidden screen does not count.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equalsIgnoreCase(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
