/*
 * Runs the app once, headless, and records what it shows. main runs the test method below through
 * JUnitCore, prints any failure traces and ends the JVM with the result. run starts StandIns,
 * launches MainActivity by the launcher intent, waits until the event and weather lists have rows,
 * prints the shown texts by walking the view tree and draws the window into a PNG.
 */
package hu.fenvebex.debrecen.debreceni_programok;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test-compile exec:java` runs the app under Robolectric against the stand-ins,
 * as the launcher would start it, prints the texts of the dashboard and writes target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStarter {

    /**
     * Lets the class be started as a plain Java program rather than through a test runner.
     */
    public static void main(String[] args) {
        // must be set before Robolectric resolves android-all (else it wants the preinstrumented jar)
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnitCore honours @RunWith, so Robolectric sets up the Android environment around run().
        Result r = new JUnitCore().run(AppStarter.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Exit code 0 only when the test passed, 1 otherwise, so a script can check the outcome.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandIns.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = StandIns.launch(launch);
        // idleUntil gets a condition that holds once both lists have at least one laid-out row.
        StandIns.idleUntil(() -> {
            RecyclerView events = main.findViewById(R.id.events_rv);
            RecyclerView weather = main.findViewById(R.id.weather_rv);
            return events != null && events.getChildCount() > 0 && weather.getChildCount() > 0;
        });
        // Moves the main looper's clock one second on and runs what falls due, so short delayed
        // posts happen before the snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = main.getWindow().getDecorView();
        print(root);
        // The bitmap matches the decor view's laid-out size; ARGB_8888 starts transparent, so it
        // is filled white before drawing.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        root.draw(c);
        // The shot.file system property overrides the output path.
        String out = System.getProperty("shot.file", "target/app.png");
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out);
    }

    /**
     * Prints the texts of the views that are shown.
     */
    static void print(View v) {
        // A view that is invisible or gone hides its whole subtree, so its children are not
        // visited.
        if (v.getVisibility() != View.VISIBLE) return;
        // Text views with empty text are skipped, so the output holds only lines with content.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }
}
