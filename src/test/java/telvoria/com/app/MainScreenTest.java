/*
 * Robolectric tests of MainActivity with the tutorial turned off. They cover the four tabs and
 * their pressed icons, switching the edition through the spinner, the menu targets, logout, the
 * offline retry snackbar, and a check that every activity in the manifest starts and shows. main()
 * writes the tutorial flag before building the activity. Most checks wait through Stage.until on
 * texts gathered by Stage.texts, because content arrives asynchronously from the server.
 */
package telvoria.com.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Util.GeneralData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void server() {
        Stage.server();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TelvoriaPreferences", Context.MODE_PRIVATE);
    }

    private static MainActivity main() {
        // commit writes synchronously, so the flag is stored before onCreate reads it. Without it,
        // a first launch opens the tutorial, as OnboardingTest checks.
        prefs().edit().putBoolean("pref_show_tutorial", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int position(Spinner spinner, String country) {
        // The edition is found by its display text. If no entry matches, an AssertionError naming
        // the country is thrown instead of selecting a wrong position.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ClsSuggestion) spinner.getItemAtPosition(i)).getText().equals(country)) {
                return i;
            }
        }
        throw new AssertionError(country);
    }

    private static void assertIcons(TabLayout tabs, int... icons) {
        for (int i = 0; i < icons.length; i++) {
            // Each tab's drawable is compared by the resource id it was created from, read through
            // its Robolectric shadow. Only the first icons.length tabs are checked.
            assertEquals("tab " + i, icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }
    }

    @Test
    public void fourTabsWithTheirIconsThePressedOneFollowingTheChosenTab() {
        MainActivity main = main();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Últimas", tabs.getTabAt(1).getText());
        assertEquals("Mis noticias", tabs.getTabAt(2).getText());
        assertEquals("En vivo", tabs.getTabAt(3).getText());
        // While tab 0 is selected it shows the pressed logo. The other three show their plain
        // icons.
        assertIcons(tabs, R.mipmap.ic_logo_menu_press, R.mipmap.ic_last_news, R.mipmap.ic_my_news, R.mipmap.ic_score);

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        ViewPager pager = main.findViewById(R.id.pager_full);
        assertTrue(Stage.until(() -> pager.getCurrentItem() == 3));
        assertIcons(tabs, R.mipmap.ic_logo_menu, R.mipmap.ic_last_news, R.mipmap.ic_my_news, R.mipmap.ic_score_press);
    }

    @Test
    public void choosingAnotherEditionStoresItAndReloadsThePages() {
        MainActivity main = main();
        assertTrue(Stage.until(() -> Stage.texts(main).contains("El Real Madrid gana el clásico")));
        // 558 is the id the cache holds for España (see RulesTest), stored once the default
        // edition has loaded.
        assertEquals(558, prefs().getInt("pref_user_country_id", 0));
        Spinner spinner = main.findViewById(R.id.spinner);
        spinner.setSelection(position(spinner, "Italia"));

        // The switch counts as finished only when the Italian headline is shown and no Spanish
        // headline remains on screen.
        assertTrue(Stage.until(() -> Stage.texts(main).contains("La Juventus ferma la capolista")
                && !Stage.texts(main).contains("Real Madrid")));
        assertEquals("Italia", prefs().getString("pref_user_country", ""));
        assertEquals("it", prefs().getString("pref_user_lan", ""));
        assertEquals("/it", prefs().getString("pref_country_acronym", ""));
        // Choosing Italia stores four values together: the name, the language "it", the acronym
        // "/it" and the id 162.
        assertEquals(162, prefs().getInt("pref_user_country_id", 0));
    }

    @Test
    public void menuOpensNotificationsTutorialShareAndTheWriterPanel() {
        MainActivity main = main();
        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.action_notifications);
        // getNextStartedActivity takes started intents in order, so each click's intent is read
        // before the next click.
        assertEquals(NotificationsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_tutorial);
        assertEquals(TutorialActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.action_share);
        // Share wraps an ACTION_SEND intent in a chooser. The site address travels as EXTRA_TEXT
        // of the inner intent.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.sportsnews.example", send.getStringExtra(Intent.EXTRA_TEXT));

        shadow.clickMenuItem(R.id.action_writer_panel);
        BrowserActivity browser = Stage.next(main, BrowserActivity.class);
        assertEquals("https://editor.sportsnews.example", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsTheStoredUserAndOpensTheLoginScreen() {
        // A stored user is needed first so that logout has something to clear.
        GeneralData.saveUserPreferens(prefs(), "{\"id\":\"u-mainscreen\",\"username\":\"mainscreen\",\"email\":\"mainscreen@mail.example\"}");
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_logout);

        LoginActivity login = Stage.next(main, LoginActivity.class);
        // A null default would come back if the keys were removed. Getting "" shows logout
        // overwrites them with empty strings.
        assertEquals("", prefs().getString("pref_user_id", null));
        assertEquals("", prefs().getString("pref_user_name", null));
        assertEquals("", prefs().getString("pref_user_email", null));
        // The login screen starts a new task that clears the old one, and main finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getIntent().getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineTheRetrySnackShowsAndRetryingOnlineReloads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored later. Until then, the app sees no
        // active network from creation onward.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = main();
        Spinner spinner = main.findViewById(R.id.spinner);
        int italy = position(spinner, "Italia"), spain = position(spinner, "España");
        // The snack stays off for ~3 s after resume; the user keeps switching editions until it shows.
        assertTrue(Stage.until(() -> {
            // Each check flips the spinner between Italia and España, so every check starts a new
            // load attempt.
            spinner.setSelection(spinner.getSelectedItemPosition() == italy ? spain : italy);
            return Stage.texts(main).contains("Intentar");
        }));
        assertTrue(Stage.texts(main).contains("Sin conexión"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The expected article depends on which edition the toggling left stored when the snackbar
        // appeared.
        String article = prefs().getString("pref_user_country", "").equals("Italia") ? "La Juventus ferma" : "El Real Madrid gana";
        main.findViewById(R.id.snackbar_action).performClick();
        // Once the network is back, tapping the snackbar action hides it and loads the stored
        // edition's articles.
        assertTrue(Stage.until(() -> !Stage.texts(main).contains("Intentar") && Stage.texts(main).contains(article)));
        assertFalse(Stage.texts(main).contains("Sin conexión"));
    }

    @Test
    public void everyActivityInTheManifestBuildsAndShows() throws Exception {
        prefs().edit().putBoolean("pref_show_tutorial", false).commit();
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Sixteen activities are declared. Adding or removing one in the manifest means changing
        // this count.
        assertEquals(16, declared.length);
        for (ActivityInfo info : declared) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(app, type);
            // BrowserActivity is started with a "mobile_link" extra and ArticleDetailActivity with
            // an article "id". Every other activity gets a bare intent.
            if (type == BrowserActivity.class) {
                intent.putExtra("mobile_link", "https://editor.sportsnews.example");
            } else if (type == ArticleDetailActivity.class) {
                intent.putExtra("id", "1001");
            }
            Activity shown = Robolectric.buildActivity(type, intent).setup().get();
            // Each activity must come up with a visible window and must not finish itself during
            // setup.
            assertTrue(info.name, shown.getWindow().getDecorView().isShown());
            assertFalse(info.name, shown.isFinishing());
        }
    }
}
