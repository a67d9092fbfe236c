/*
 * Builds the splash screen against the news server Stage.server starts, then checks that setup
 * already wrote the first-start flag as false and filled the country cache, and that the splash
 * started MainActivity, finished itself and left a main screen showing "Mis noticias".
 */
package telvoria.com.app;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telvoria.com.app.Util.AccessData.DataCacheController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        Stage.server();
    }

    @Test
    public void splashSeedsTheCacheAndOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The default is true, so only a stored false passes this check.
        assertFalse(splash.getSharedPreferences("TelvoriaPreferences", Context.MODE_PRIVATE).getBoolean("pref_init_database", true));
        assertEquals(13, new DataCacheController(splash).getCountries(1).size());

        MainActivity main = Stage.next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(Stage.until(() -> Stage.texts(main).contains("Mis noticias")));
    }
}
