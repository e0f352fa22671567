package hu.fenvebex.debrecen.debreceni_programok;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.SplashScreenActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.BackendServer;
import standin.ForecastServer;

/**
 * Test and starter support: starts the back-end and forecast stand-ins once on loopback ports,
 * points the app's URL settings at them, and launches the app as the launcher does.
 */
public final class StandIns {
    private static BackendServer backend;
    private static ForecastServer forecast;
    /** MainActivity of the last test, stopped at the next start so that it leaves the EventBus. */
    private static ActivityController<MainActivity> lastMain;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (lastMain != null) {
            lastMain.pause().stop();
            lastMain = null;
        }
        // Retrofit picks its platform by java.vm.name once: as "Dalvik" it answers on the main
        // looper, as on Android, instead of on OkHttp's threads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform", true, StandIns.class.getClassLoader());
        System.setProperty("java.vm.name", vm);
        if (backend == null) {
            backend = BackendServer.start(0, "stubs/servers/backend-data.json");
            forecast = ForecastServer.start(0, "stubs/servers/forecast-data.json");
        }
        System.setProperty("api.base.url", backend.baseUrl());
        System.setProperty("weather.base.url", forecast.baseUrl());
        // Android creates the manifest's providers at start; Picasso.get() needs its one
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /**
     * Runs the main looper (and its clock) until the condition holds; the stand-ins answer on
     * their own threads meanwhile.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts SplashScreenActivity with the given launch intent and then MainActivity with the
     * intent that the splash started, as Android would.
     */
    public static MainActivity launch(Intent launchIntent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launchIntent).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        lastMain = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return lastMain.get();
    }
}
