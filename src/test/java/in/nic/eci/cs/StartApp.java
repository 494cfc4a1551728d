/*
 * Drives the app from its launcher activity through each screen it forwards to, against an
 * EciServer on a free port, and reports the final screen. Each activity is built and made visible,
 * and the main looper is idled while real time passes so worker threads can answer. Any intent the
 * activity starts becomes the next activity. The landing screen's visible texts are printed and
 * its window is drawn into a PNG.
 */
package in.nic.eci.cs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.nic.eci.cs.server.EciServer;
import in.nic.eci.cs.ui.EntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app as a phone would, against the stand-in server: mvn -B test -Dtest=StartApp
 * -Dsurefire.failIfNoSpecifiedTests=false. Prints the screen the user lands on and writes
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, and the resulting base URL is put in the
        // eci.server property before the first activity is built.
        EciServer server = new EciServer().start(0);
        System.setProperty("eci.server", server.baseUrl());
        try {
            Activity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
            // the splash delay, then the remote config check and the routing timer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Each screen that starts another within about three seconds is replaced by the one it
            // started, so the loop ends on the first screen that starts nothing.
            Intent next = waitForStart(activity);
            while (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                next = waitForStart(activity);
            }
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode on the
            // class makes draw() paint real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Idles the main looper for up to three seconds of real time, until the activity starts another. */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // Thirty rounds of idling, each followed by a 100 ms sleep, give worker threads real time
        // to post back; null means the screen stayed put.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void printTexts(View view) {
        // Walks the view tree depth first, printing each shown TextView that has text and
        // descending only into ViewGroups.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
