package telvoria.com.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import telvoria.host.StartApp;
import telvoria.stub.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server started as the README's start starts it, and the main looper. */
public final class Stage {

    private Stage() {
    }

    /** Starts the stand-in news server (once a JVM) and points the app at it. Call before the app's classes load. */
    public static void server() {
        System.setProperty("telvoria.server", NewsServer.start());
    }

    /** Runs the main looper (replies, AsyncTasks, 100 ms of clock a turn) until the condition holds; 10 s at most. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The texts the activity's screen shows, one a line. */
    public static String texts(Activity activity) {
        return String.join("\n", StartApp.visibleTexts(activity.getWindow().getDecorView()));
    }

    /** Waits for the activity to start the given one, then builds and shows it from that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), started[0]);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }
}
