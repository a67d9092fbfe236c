/*
 * Robolectric tests of the first-run flow: main screen, tutorial, edition picker, topic picker and
 * back to main. A first launch opens the tutorial. The chosen edition is stored as an id and an
 * acronym and decides which topics and articles load next. The test without an account checks that
 * the chosen topics reach the server under a generated username. The tests read and write the
 * app's shared preferences file directly to set up and check each step.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import telvoria.com.app.Models.ClsSuggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @BeforeClass
    public static void server() {
        Stage.server();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TelvoriaPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchOpensTheTutorialWhichLeadsToTheEditionScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default true is used here, so false can only come from MainActivity writing the flag
        // on this first launch.
        assertFalse(prefs().getBoolean("pref_show_tutorial", true));
        TutorialActivity tutorial = Stage.next(main, TutorialActivity.class);
        tutorial.findViewById(R.id.btnNext).performClick();
        Stage.next(tutorial, EditionActivity.class);
        // Next on the tutorial opens the edition screen and finishes the tutorial.
        assertTrue(tutorial.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second launch reads the stored flag and starts no activity.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void typingFiltersTheEditionsAndThePickedOneReachesTheMainScreenThroughTheTopics() {
        // The main screen that opened behind the tutorial has loaded the default edition.
        prefs().edit().putBoolean("pref_show_tutorial", false).commit();
        MainActivity behind = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Stage.until(() -> Stage.texts(behind).contains("El Real Madrid gana el clásico")));
        EditionActivity edition = Robolectric.buildActivity(EditionActivity.class).setup().get();
        EditText box = edition.findViewById(R.id.txtSearch);
        ListView list = edition.findViewById(R.id.lstSuggestions);
        // Tapping the box opens the suggestion list with every edition. Typing "ita" narrows it to
        // a single entry.
        box.performClick();
        assertTrue(Stage.until(() -> Stage.texts(edition).contains("España")));
        box.setText("ita");
        assertTrue(Stage.until(() -> Stage.texts(edition).contains("Italia") && !Stage.texts(edition).contains("España")));
        assertEquals(1, list.getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picking an entry copies its text into the box and makes Next visible.
        assertEquals("Italia", box.getText().toString());
        View next = edition.findViewById(R.id.btnNext);
        assertTrue(next.isShown());
        next.performClick();
        SubscriptionActivity subscription = Stage.next(edition, SubscriptionActivity.class);
        // Next stores Italia's id 162 and acronym "/it" before the topic screen opens, and the
        // edition screen finishes.
        assertEquals(162, prefs().getInt("pref_user_country_id", 0));
        assertEquals("/it", prefs().getString("pref_country_acronym", ""));
        assertTrue(edition.isFinishing());

        RecyclerView topics = subscription.findViewById(R.id.mRecyclerViewTags);
        // The topic list belongs to the chosen edition, so an Italian topic appears. Tapping the
        // first topic and Next leads to the main screen.
        assertTrue(Stage.until(() -> Stage.texts(subscription).contains("Calcio")));
        topics.getChildAt(0).performClick();
        subscription.findViewById(R.id.btnNext).performClick();
        MainActivity main = Stage.next(subscription, MainActivity.class);
        // The main screen's spinner starts on the stored edition and its pages load that edition's
        // articles.
        assertEquals("Italia", ((ClsSuggestion) ((Spinner) main.findViewById(R.id.spinner)).getSelectedItem()).getText());
        assertTrue(Stage.until(() -> Stage.texts(main).contains("La Juventus ferma la capolista")
                && !Stage.texts(main).contains("Real Madrid")));
    }

    @Test
    public void nextWithoutAPickedEditionIsRefused() {
        EditionActivity edition = Robolectric.buildActivity(EditionActivity.class).setup().get();
        View next = edition.findViewById(R.id.btnNext);
        next.performClick();
        // Next with nothing picked only shows this toast.
        assertEquals("Selecciona tu edición", ShadowToast.getTextOfLatestToast());

        // Typed but not picked from the list.
        EditText box = edition.findViewById(R.id.txtSearch);
        box.performClick();
        box.setText("Italia");
        // Text typed and then closed with back is not a pick. Next shows the same toast a second
        // time, starts nothing and keeps the screen open.
        edition.findViewById(R.id.btnBackSearch).performClick();
        next.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(edition).getNextStartedActivity());
        assertFalse(edition.isFinishing());
    }

    @Test
    public void recentAndSearchedTopicsAreSentAndTheDeviceIdBecomesTheUserName() throws Exception {
        prefs().edit().putString("pref_country_acronym", "/es").putBoolean("pref_show_tutorial", false).commit();
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        RecyclerView recent = subscription.findViewById(R.id.mRecyclerViewTags);
        // Four recent topics load for "/es". Tapping the first removes it from that list, leaving
        // three.
        assertTrue(Stage.until(() -> recent.getAdapter().getItemCount() == 4 && Stage.texts(subscription).contains("Fútbol")));
        recent.getChildAt(0).performClick();
        assertTrue(Stage.until(() -> recent.getAdapter().getItemCount() == 3 && !Stage.texts(subscription).contains("Fútbol")));

        EditText box = subscription.findViewById(R.id.txtSearch);
        ListView list = subscription.findViewById(R.id.lstSuggestions);
        box.performClick();
        box.setText("nadal");
        assertTrue(Stage.until(() -> Stage.texts(subscription).contains("Rafa Nadal")));
        // A suggestion picked from the search results is added to the chosen topics as well.
        list.performItemClick(list.getChildAt(0), 0, 0);
        subscription.findViewById(R.id.btnNext).performClick();

        Stage.next(subscription, MainActivity.class);
        String devId = prefs().getString("pref_user_name", "");
        // With no account, the stored username is generated and starts with "d".
        assertTrue(devId, devId.startsWith("d"));
        // The account is read back from the server by that username. Its settings.carousels hold
        // the tapped recent topic, then the searched one, with language "es" taken from "/es".
        String sent = new String(new URL(System.getProperty("telvoria.server") + "/users/getByFilter?username=" + devId)
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONArray carousels = new JSONObject(sent).getJSONObject("settings").getJSONArray("carousels");
        assertEquals(2, carousels.length());
        assertEquals("Fútbol", carousels.getJSONObject(0).getString("name"));
        assertEquals("Rafa Nadal", carousels.getJSONObject(1).getString("name"));
        assertEquals("es", carousels.getJSONObject(1).getString("lang"));
    }
}
