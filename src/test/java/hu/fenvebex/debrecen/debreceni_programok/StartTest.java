package hu.fenvebex.debrecen.debreceni_programok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import com.google.firebase.messaging.FirebaseMessaging;

import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.DashboardFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        String token = PrefsUtils.getSingleString(main, "X-Session-Token");
        assertFalse(token.isEmpty());
        assertEquals("en", PrefsUtils.getSingleString(main, "Accept-Language"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("session_v1_android_en_" + token));
    }
}
