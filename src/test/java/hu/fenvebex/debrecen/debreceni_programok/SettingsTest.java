/*
 * Checks the settings screen end to end under Robolectric: switching the language to Hungarian
 * restarts the app through its splash screen, the texts then come out in Hungarian and the
 * recommendation switch keeps its state. The same run opens the support page and feeds link taps
 * to the WebView's client, which must turn a mailto link into a mail intent and must not fail on a
 * tel link when no dialer exists. The looper is advanced by hand after each tap because dialogs
 * and fragments appear only after their queued work runs.
 */
package hu.fenvebex.debrecen.debreceni_programok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.suke.widget.SwitchButton;

import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.SplashScreenActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.settings.SettingsFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void switchingToHungarianRestartsWithHungarianTexts() throws Exception {
        MainActivity main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
        // openSettings also asserts that the content frame now holds SettingsFragment.
        View settings = openSettings(main);
        List<String> en = texts(settings, new ArrayList<>());
        // The list is the failure message, so a mismatch shows every text found on the screen.
        assertTrue(en.toString(), en.containsAll(List.of("Language", "English", "Support", "Version 1.0(1)")));
        ((SwitchButton) settings.findViewById(R.id.recommend_switch)).toggle();
        // Runs whatever the toggle has queued for the next second of looper time before the
        // language row is tapped.
        idleFor(1000);

        settings.findViewById(R.id.language_content_rly).performClick();
        idleFor(0);
        // The language chooser is a DialogFragment found by its tag once the looper has run.
        View chooser = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_chooser")).requireView();
        chooser.findViewById(R.id.hun_rly).performClick();
        idleFor(0);
        // The confirmation is a plain Dialog rather than a fragment, so it is reached through
        // Robolectric's latest-dialog record.
        ShadowDialog.getLatestDialog().findViewById(R.id.lang_choose_true).performClick();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // Changing the language finishes MainActivity and starts the splash screen again instead
        // of only redrawing.
        assertTrue(main.isFinishing());

        // The restart intent is replayed through the splash as Android would, giving a new
        // MainActivity.
        main = StandIns.launch(restart);
        settings = openSettings(main);
        List<String> hu = texts(settings, new ArrayList<>());
        assertTrue(hu.toString(), hu.containsAll(List.of("Nyelv", "Magyar", "Támogatás", "Verzió 1.0(1)")));
        // The switch toggled before the restart must still be on, so its state is stored outside
        // the activity.
        assertTrue(((SwitchButton) settings.findViewById(R.id.recommend_switch)).isChecked());

        Thread.sleep(600); // the rows ignore a tap within 500 ms of the last one
        settings.findViewById(R.id.support_rly).performClick();
        idleFor(0);
        // The support page opens in a WebView inside the info dialog, and its address follows the
        // chosen language.
        WebView web = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_info")).requireView().findViewById(R.id.webview);
        assertEquals("https://www.debrecen.example/hu/tamogatas", shadowOf(web).getLastLoadedUrl());
        // Calls the client directly with a made-up request, as the WebView would when a link in
        // the page is tapped.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("mailto:info@debrecen.example"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        // Action and data are joined so that one failure message shows both.
        assertEquals(Intent.ACTION_SENDTO + " mailto:info@debrecen.example", mail.getAction() + " " + mail.getDataString());
        // a device without a dialer: the tap does nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, Robolectric throws when no activity can take the started
        // intent, so the test passes only if this tap does not end in that exception.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("tel:+3652511400"));
    }

    /** A tap on a link in the page, as the WebView hands it to its client. */
    private static WebResourceRequest link(String url) {
        // Only the address matters here; the other answers describe an ordinary user tap in the
        // main frame with no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Taps the navigation entry, runs the looper so the fragment is shown, checks it is
     * SettingsFragment and returns its view.
     */
    private static View openSettings(MainActivity main) {
        main.findViewById(R.id.nav_settings).performClick();
        idleFor(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
    }

    /**
     * Walks the view tree depth first, adding a TextView's text before its children's, and returns
     * the list it was given.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then; with 0 only
        // already-due tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
