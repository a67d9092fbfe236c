/*
 * Drives the article, live-score, author, search and notifications screens under Robolectric and
 * checks what they show, which screens they start and how they page, refresh and behave offline.
 * Screens are opened with one string extra through open, and the tests then poll with Stage.until
 * until asynchronous loads have reached the views. Navigation is checked by waiting in started for
 * the next Intent a screen fires. The notification tests first create their server-side state
 * through ConexionUtil, using reply to turn its callback into a blocking call, and then read the
 * effects of spinner changes from ShadowLog entries.
 */
package telvoria.com.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import telvoria.com.app.Models.ClsUser;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.host.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class before any test, so all screens below are served from the same
        // Stage setup.
        Stage.server();
    }

    /**
     * Builds the screen with an Intent carrying the single string extra and runs it through setup,
     * which creates, starts and resumes it.
     */
    private static <T extends Activity> T open(Class<T> screen, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(key, value);
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup().get();
    }

    /**
     * Starting another screen can happen after an asynchronous load, so this polls until one is
     * recorded and fails if none ever arrives.
     */
    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        Stage.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Sends a request through the app's ConexionUtil and waits for its reply. */
    private static Object reply(java.util.function.Consumer<ConexionUtil.EvtConexionUtil> request) {
        Object[] got = new Object[1];
        // A failed request stores the string "failed" instead of a value, so got[0] is filled
        // either way and the wait ends; callers that cast the result then fail loudly.
        request.accept((type, ok, value) -> got[0] = ok ? value : "failed");
        // Stage.until returning false means no reply came, so the test fails here instead of going
        // on with null.
        assertTrue(Stage.until(() -> got[0] != null));
        return got[0];
    }

    @Test
    public void articleScreenShowsTheArticleAndOpensTagAuthorAndShare() throws Exception {
        ArticleDetailActivity article = open(ArticleDetailActivity.class, "id", "1001");
        // The content view only becomes shown once the article has loaded, so the checks on the
        // text below are made after it.
        assertTrue(Stage.until(() -> article.findViewById(R.id.content).isShown()));
        String shown = Stage.texts(article);
        assertTrue(shown.contains("El Real Madrid gana el clásico y acaricia el título"));
        assertTrue(shown.contains("2024-05-12 09:40 PM"));
        assertTrue(shown.contains("Dos goles en la segunda parte dejan la liga casi decidida a falta de cuatro jornadas."));
        assertTrue(shown.contains("Lucía García"));
        // The body is rendered in the WebView, so it is checked in the last HTML the view loaded
        // rather than in the TextViews.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("El Bernabéu celebró una remontada"));

        // Tapping a tag opens the search screen with the tag's name as the query.
        tap(article, "FC Barcelona");
        Intent search = started(article);
        assertEquals(SearchTelvoriaActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("FC Barcelona", search.getStringExtra("query"));

        article.findViewById(R.id.itemFocus_avatar).performClick();
        Intent author = started(article);
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        // The author screen receives the author as a JSON string, so its username is read back by
        // parsing the extra.
        assertEquals("lgarcia", new JSONObject(author.getStringExtra("author")).getString("username"));

        shadowOf(article).clickMenuItem(R.id.action_share);
        Intent share = started(article);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing wraps a send Intent in a chooser, and the article URL is the EXTRA_TEXT of that
        // inner Intent.
        assertEquals("https://www.sportsnews.example/es/futbol/laliga/1001-el-real-madrid-gana-el-clasico-y-acaricia-el-titulo.html",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void tap(Activity activity, String text) {
        View[] found = new View[1];
        find(activity.getWindow().getDecorView(), text, found);
        assertNotNull("no " + text, found[0]);
        found[0].performClick();
    }

    /**
     * Walks the whole view tree depth first; a later match overwrites an earlier one, so tap
     * clicks the last TextView whose text equals the given string.
     */
    private static void find(View view, String text, View[] found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) found[0] = view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) find(((android.view.ViewGroup) view).getChildAt(i), text, found);
    }

    @Test
    public void aLiveArticleOpensTheLiveScreen() {
        ArticleDetailActivity article = open(ArticleDetailActivity.class, "id", "1101");
        // Article 1101 is a live match, so the article screen hands its id to the live screen and
        // finishes itself instead of showing the article.
        Intent live = started(article);
        assertEquals(LiveScoreDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1101", live.getStringExtra("id"));
        assertTrue(article.isFinishing());
    }

    @Test
    public void offlineTheArticleScreenShowsTheCachedCopy() {
        // This first read happens while online and gives the screen a copy of article 1002 to
        // keep.
        ArticleDetailActivity read = open(ArticleDetailActivity.class, "id", "1002");
        assertTrue(Stage.until(() -> read.findViewById(R.id.content).isShown()));
        Context app = RuntimeEnvironment.getApplication();
        // Setting the active network to null makes the app treat the device as offline from here
        // on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ArticleDetailActivity article = open(ArticleDetailActivity.class, "id", "1002");
        assertTrue(Stage.until(() -> article.findViewById(R.id.content).isShown()));
        // Offline, the screen still shows the copy of 1002 read above, including its author.
        assertTrue(Stage.texts(article).contains("El Atlético prepara la vuelta de semifinales en Múnich"));
        assertTrue(Stage.texts(article).contains("Lucía García"));

        // Article 1001 has not been read in this test, so offline it can only show the no-network
        // view.
        ArticleDetailActivity unread = open(ArticleDetailActivity.class, "id", "1001");
        assertTrue(Stage.until(() -> unread.findViewById(R.id.noNet).isShown()));
    }

    @Test
    public void liveScreenShowsTheMatchAndRefreshesItself() {
        LiveScoreDetailActivity live = open(LiveScoreDetailActivity.class, "id", "1101");
        assertTrue(Stage.until(() -> live.findViewById(R.id.content).isShown()));
        assertEquals("Real Madrid", text(live, R.id.txtLocal));
        assertEquals("Sevilla", text(live, R.id.txtVisitante));
        assertEquals("2", text(live, R.id.txtGolesLocal));
        assertEquals("1", text(live, R.id.txtGolesVisitante));
        assertTrue(shadowOf((WebView) live.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Minuto a minuto del encuentro."));

        // Waits 30 seconds of virtual time and samples the countdown; the next 31 seconds pass the
        // 60-second mark, so a refresh must restart the countdown above the sample plus 10, for
        // example above 40 if 30 were left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        int before = secondsLeft(live);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(Stage.until(() -> live.findViewById(R.id.content).isShown() && secondsLeft(live) > before + 10));
        // After the refresh the tag group shows exactly the two team names.
        assertEquals(Arrays.asList("Real Madrid", "Sevilla"), StartApp.visibleTexts(live.findViewById(R.id.viewGroupTags)));
    }

    @Test
    public void liveScreenLeftStopsRefreshingAndOfflineKeepsTheMatchOrShowsNoNetwork() {
        ActivityController<LiveScoreDetailActivity> left = Robolectric.buildActivity(LiveScoreDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveScoreDetailActivity.class).putExtra("id", "1101")).setup();
        // Pausing stands for leaving the screen; the label must then stay the same for the whole
        // wait, so Stage.until is expected to give up and return false.
        left.pause();
        String label = text(left.get(), R.id.txtAutorefresh);
        assertFalse(Stage.until(() -> !label.equals(text(left.get(), R.id.txtAutorefresh))));

        LiveScoreDetailActivity live = open(LiveScoreDetailActivity.class, "id", "1101");
        assertTrue(Stage.until(() -> live.findViewById(R.id.content).isShown()));
        // The match is already loaded before going offline, so the refresh due after 61 seconds
        // must keep it shown instead of replacing it.
        TabsTest.offline(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(live.findViewById(R.id.content).isShown());
        // A live screen opened fresh while offline has nothing to show and goes straight to the
        // no-network view.
        assertTrue(open(LiveScoreDetailActivity.class, "id", "1101").findViewById(R.id.noNet).isShown());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the number after the autorefresh_in_60 text and a space, or -1 when the label is in
     * any other state, such as while a refresh runs.
     */
    private static int secondsLeft(Activity live) {
        String label = text(live, R.id.txtAutorefresh), counting = live.getString(R.string.autorefresh_in_60) + " ";
        // For example, if the label reads that text followed by " 27", the result is 27.
        return label.startsWith(counting) ? Integer.parseInt(label.substring(counting.length())) : -1;
    }

    @Test
    public void authorScreenShowsTheProfileAndPagesTheirArticles() {
        AuthorActivity author = open(AuthorActivity.class, "author", "{\"username\":\"lgarcia\",\"name\":\"Lucía García\"}");
        // The profile's role and biography come from the server, not from the name and username
        // passed in the extra.
        assertTrue(Stage.until(() -> Stage.texts(author).contains("Redactora de fútbol")));
        assertTrue(Stage.texts(author).contains("Sigue a LaLiga y a la selección desde 2010."));
        RecyclerView list = author.findViewById(R.id.recyclerViewVertical);
        // The first page gives 11 rows; scrolling to the last row asks for the next page, which
        // brings the count to 12 and later shows the standings article.
        assertTrue(Stage.until(() -> rows(list) == 11 && Stage.texts(author).contains("El Real Madrid gana el clásico y acaricia el título")));
        toEnd(list);
        assertTrue(Stage.until(() -> rows(list) == 12));
        toEnd(list);
        assertTrue(Stage.until(() -> Stage.texts(author).contains("Así queda la clasificación tras la jornada 34")));
    }

    private static int rows(RecyclerView list) {
        // A list with no adapter yet counts as 0 rows, so polling before the first load does not
        // throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Scrolling to the last row is what makes the screen load its next page.
     */
    private static void toEnd(RecyclerView list) {
        list.scrollToPosition(rows(list) - 1);
    }

    @Test
    public void searchScreenListsTheQueryOnTheSiteAndOnTheWebPageByPage() {
        SearchTelvoriaActivity search = open(SearchTelvoriaActivity.class, "query", "la");
        RecyclerView list = search.findViewById(R.id.mRecyclerView);
        // The site search for "la" first gives 12 rows, then 21 after scrolling to the end, and a
        // further scroll shows a later article.
        assertTrue(Stage.until(() -> rows(list) == 12));
        assertTrue(Stage.texts(search).contains("El Real Madrid gana el clásico y acaricia el título"));
        toEnd(list);
        assertTrue(Stage.until(() -> rows(list) == 21));
        toEnd(list);
        assertTrue(Stage.until(() -> Stage.texts(search).contains("El Atlético de Madrid estrena césped en su estadio")));

        // The web button is found again only after scrolling back to the top, as it is looked up
        // through the activity and may not exist while that part of the list is off screen.
        list.scrollToPosition(0);
        assertTrue(Stage.until(() -> search.findViewById(R.id.btnOnTheWeb) != null));
        search.findViewById(R.id.btnOnTheWeb).performClick();
        assertTrue(Stage.until(() -> Stage.texts(search).contains("Doncic, el mejor de los playoffs hasta ahora")));
        // Switching to web results replaces the list, so it is back at 12 rows, and paging then
        // grows it to 14.
        assertEquals(12, rows(list));
        toEnd(list);
        assertTrue(Stage.until(() -> rows(list) == 14));
        toEnd(list);
        assertTrue(Stage.until(() -> Stage.texts(search).contains("Nadal entrena en Roma con buenas sensaciones")));
    }

    @Test
    public void notificationsScreenListsTheTopicsSendsALanguageAndSearchesOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = app.getSharedPreferences("TelvoriaPreferences", 0);
        ClsUser user = new ClsUser();
        user.setUsername("t3topics");
        user.setPassword("secreto1");
        user.setEmail("t3topics@example.com");
        user.setName("Tere");
        user.setLastname("Tópicos");
        user.setCountry("España");
        // Registering a user first gives an id that the topic requests and the notifications
        // screen need.
        Object[] signedUp = (Object[]) reply(done -> new ConexionUtil(prefs).registerUser(app, done, user));
        String id = ((JSONObject) signedUp[0]).getString("id");
        // Saving the user preferences comes before addCarousel, whose user id and language are
        // read from the preferences with fallbacks of 1234 and es.
        GeneralData.saveUserPreferens(prefs, new JSONObject().put("id", id).put("username", "t3topics").toString());
        for (String topic : new String[]{"Fernando Alonso", "Juventus"})
            reply(done -> new ConexionUtil(prefs).addCarousel(app, done, prefs.getString("pref_user_id", "1234"), topic, prefs.getString("pref_user_lan", "es")));

        NotificationsActivity topics = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = topics.findViewById(R.id.mRecyclerView);
        assertTrue(Stage.until(() -> list.getChildCount() == 2 && Stage.texts(topics).contains("Juventus")));
        assertTrue(Stage.texts(topics).contains("Fernando Alonso"));
        // Runs the pending main-thread work so the rows are fully set up before the spinner is
        // changed below.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) list.getChildAt(1).findViewById(R.id.spinner)).setSelection(4);
        // Picking position 4 in the second row's spinner must send an updateCarousel request whose
        // logged text contains 777.
        assertTrue(Stage.until(() -> ShadowLog.getLogsForTag("updateCarousel?").stream().anyMatch(log -> log.msg.contains("777"))));

        // Tapping the first topic opens a search for that topic's name.
        list.getChildAt(0).findViewById(R.id.itemFocus).performClick();
        Intent search = started(topics);
        assertEquals(SearchTelvoriaActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Fernando Alonso", search.getStringExtra("query"));

        NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // A new screen shows the language picked above: Juventus now reads Italia, while Fernando
        // Alonso keeps España.
        assertTrue(Stage.until(() -> Stage.texts(again).contains("Juventus\nItalia")));
        assertTrue(Stage.texts(again).contains("Fernando Alonso\nEspaña"));
        // rows bound again to the other topic, as when they scroll back into view, send no language
        RecyclerView rows = again.findViewById(R.id.mRecyclerView);
        // Counts the updateCarousel URLs logged so far, so that requests caused by the rebinding
        // below would show as a higher count.
        long sent = ShadowLog.getLogsForTag("URL").stream().filter(log -> log.msg.contains("updateCarousel")).count();
        for (int row = 0; row < 2; row++)
            rows.getAdapter().onBindViewHolder(rows.getChildViewHolder(rows.getChildAt(row)), 1 - row);
        // Gives any request the rebinding might start a second of virtual time to be logged before
        // counting again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(sent, ShadowLog.getLogsForTag("URL").stream().filter(log -> log.msg.contains("updateCarousel")).count());
    }

    @Test
    public void aRegisteredDeviceTopicSwitchedToAnotherLanguageKeepsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = app.getSharedPreferences("TelvoriaPreferences", 0);
        // A device with no user is registered together with a Baloncesto topic in Spanish, and the
        // reply's dev_id is used as the identity.
        JSONObject device = (JSONObject) reply(done -> new ConexionUtil(prefs).addDevice(app, done, "", "/es",
                "{\"name\":\"Baloncesto\",\"sefriendly\":\"baloncesto\",\"lan\":\"es\"}"));
        // Storing dev_id under pref_user_name and saving it with commit makes the screen read this
        // device's topics as soon as it opens.
        prefs.edit().putString("pref_user_name", device.getString("dev_id")).commit();

        NotificationsActivity topics = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = topics.findViewById(R.id.mRecyclerView);
        assertTrue(Stage.until(() -> Stage.texts(topics).contains("Baloncesto\nEspaña")));
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) list.getChildAt(0).findViewById(R.id.spinner)).setSelection(4);
        assertTrue(Stage.until(() -> ShadowLog.getLogsForTag("updateCarousel?").stream().anyMatch(log -> log.msg.contains("777"))));

        NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // After position 4 is picked, a newly built screen shows Baloncesto as Italia, so the
        // device keeps the change.
        assertTrue(Stage.until(() -> Stage.texts(again).contains("Baloncesto\nItalia")));
    }
}
