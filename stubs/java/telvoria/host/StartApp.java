package telvoria.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import telvoria.stub.NewsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device's launcher: Robolectric is the app's host here. Run by the
 * README's start command (mvn test -Dtest=StartApp). It starts the stand-in news server, points the
 * app at it, launches the manifest's launcher activity, follows each activity that is started as
 * Android would, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("telvoria.server", NewsServer.start());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = settle(activity);
            System.out.println("== " + activity.getClass().getSimpleName());
            for (String text : visibleTexts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
    }

    /** Runs the main looper (clock, replies, animations) until the screen stays quiet; gives the first activity it started. */
    public static Intent settle(Activity activity) throws InterruptedException {
        Intent next = null;
        String shown = "";
        long quietSince = System.currentTimeMillis();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = started;
            }
            String now = visibleTexts(activity.getWindow().getDecorView()).toString();
            if (!now.equals(shown)) {
                shown = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 2000) {
                return next;
            }
        }
        return next;
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
