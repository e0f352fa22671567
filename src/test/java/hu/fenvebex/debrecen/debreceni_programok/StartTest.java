package hu.fenvebex.debrecen.debreceni_programok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;


import com.google.firebase.messaging.FirebaseMessaging;

import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.SplashScreenActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.DashboardFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void firstLaunchStoresSessionAndOpensDashboard() {
        MainActivity main = StandIns.launch(new Intent(Intent.ACTION_MAIN));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
        // The token comes from the back end's answer to the first launch and is kept in
        // preferences.
        String token = PrefsUtils.getSingleString(main, "X-Session-Token");
        assertFalse(token.isEmpty());
        assertEquals("en", PrefsUtils.getSingleString(main, "Accept-Language"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("session_v1_android_en_" + token));
    }

    @Test
    public void storedTokenSkipsTheRequestAndOpensMainAfter800ms() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the splash is built, so the splash sees a session already present.
        PrefsUtils.setSingleString(app, "X-Session-Token", "stored");
        long start = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Setup may already have moved the clock, so only the time left up to start + 799 is run;
        // if setup took 30 ms, this idles 769 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 799 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One more millisecond reaches 800 ms, when MainActivity must be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The stored token is left as it was, since no new session was requested.
        assertEquals("stored", PrefsUtils.getSingleString(app, "X-Session-Token"));
    }

    @Test
    public void unreachableServerStillOpensDashboard() throws Exception {
        StandIns.withoutBackend(() -> {
            MainActivity main = StandIns.launch(new Intent(Intent.ACTION_MAIN));
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
            // With no answer the token stays the empty string, not a value.
            assertEquals("", PrefsUtils.getSingleString(main, "X-Session-Token"));
        });
    }
}
