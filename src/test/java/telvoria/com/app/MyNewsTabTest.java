/*
 * Robolectric tests of the My News tab, FragMyNews, at pager index 2. They rely on TabsTest
 * helpers and start each test from TabsTest.freshProcess. user() signs up a verified account and
 * adds carousels through ConexionUtil before the screen opens. The tests check the rows the tab
 * lists, adding and removing carousels, switching a carousel's source, and the fallback to topics
 * stored in DataCacheController. The row count is always one more than the number of carousels (2
 * → 3, 6 → 7, 7 → 8).
 */
package telvoria.com.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import telvoria.com.app.Main.FragMyNews;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Util.AccessData.DataCacheController;
import telvoria.com.app.Util.AccessData.DataCacheUtil;
import telvoria.com.app.Util.ConexionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telvoria.com.app.TabsTest.count;
import static telvoria.com.app.TabsTest.list;
import static telvoria.com.app.TabsTest.main;
import static telvoria.com.app.TabsTest.offline;
import static telvoria.com.app.TabsTest.pull;
import static telvoria.com.app.TabsTest.row;
import static telvoria.com.app.TabsTest.rowShows;
import static telvoria.com.app.TabsTest.select;
import static telvoria.com.app.TabsTest.swipe;
import static telvoria.com.app.TabsTest.tab;

@RunWith(RobolectricTestRunner.class)
public class MyNewsTabTest {

    @BeforeClass
    public static void server() {
        Stage.server();
    }

    @Before
    public void setUp() throws Exception {
        TabsTest.freshProcess();
    }

    /** A user signed up and verified on the stand-in, with these carousels added as the tab adds them (on the web). */
    static String[] user(String name, String... carousels) throws Exception {
        // The account is verified, so the server accepts carousels for it.
        String id = AccountTest.signUp(name, true);
        Context app = RuntimeEnvironment.getApplication();
        // Each addCarousel reply is awaited before the next one is sent, so the server stores the
        // carousels in the order given. The rows are then asserted in that order.
        for (String query : carousels) {
            Object[] reply = new Object[1];
            new ConexionUtil(AccountTest.prefs(app)).addCarousel(app, (type, ok, result) -> reply[0] = result, id, query, "es");
            assertTrue(Stage.until(() -> reply[0] != null));
        }
        // The id and the name are returned in that order, which is the order main(...) takes them
        // in.
        return new String[]{id, name};
    }

    static RecyclerView myNews(MainActivity main) {
        // Selecting page 2 creates the tab's fragment, and only then can its list be looked up.
        select(main, 2);
        return list(tab(main, FragMyNews.class));
    }

    static void add(MainActivity main, String text) {
        View tab = tab(main, FragMyNews.class).getView();
        ((EditText) tab.findViewById(R.id.txtSearch)).setText(text);
        tab.findViewById(R.id.btnAddCarusel).performClick();
    }

    @Test
    public void myNewsWithoutAUserOpensTheLoginScreen() {
        MainActivity main = main();
        select(main, 2);
        // Without a stored user, opening My News starts LoginActivity.
        Stage.next(main, LoginActivity.class);
    }

    @Test
    public void myNewsListsTheUsersCarouselsWithTheirArticles() throws Exception {
        MainActivity main = main(user("t2reader", "Real Madrid", "Nadal"));
        RecyclerView list = myNews(main);
        assertTrue(Stage.until(() -> count(list) == 3));
        // A row shows the query in upper case, its source "En la web", the remove action "Quitar"
        // and the first headline found for it.
        assertTrue(rowShows(list, 0, "REAL MADRID | En la web | Quitar | Cinco datos del Real Madrid campeón"));
        assertTrue(rowShows(list, 1, "NADAL | En la web | Quitar | Nadal entrena en Roma con buenas sensaciones"));

        // While offline, a pull still ends with the refresh indicator off, and the three rows stay
        // as they were.
        offline(main);
        pull(tab(main, FragMyNews.class));
        assertFalse(swipe(tab(main, FragMyNews.class)).isRefreshing());
        assertEquals(3, count(list));
    }

    @Test
    public void myNewsAddsACarouselButNotFromAnEmptyBoxNorAnEighth() throws Exception {
        MainActivity main = main(user("t2adder", "Real Madrid", "Nadal", "Alonso", "Doncic", "Sevilla", "Márquez"));
        RecyclerView list = myNews(main);
        assertTrue(Stage.until(() -> count(list) == 7));

        // An empty box only shows the "Escribe algo" toast; no carousel is added.
        add(main, "");
        assertEquals("Escribe algo", ShadowToast.getTextOfLatestToast());
        add(main, "Atlético");
        assertTrue(Stage.until(() -> count(list) == 8));
        // The new carousel lands at row 6, after the six that already exist.
        assertTrue(rowShows(list, 6, "ATLÉTICO | En la web | Quitar | El Atlético busca delantero para el verano"));

        // With seven carousels the tab refuses an eighth: a toast appears and the row count stays
        // at 8.
        add(main, "Eurocopa");
        assertEquals("Máximo de carruseles alcanzado", ShadowToast.getTextOfLatestToast());
        assertEquals(8, count(list));
    }

    @Test
    public void myNewsRemovesACarouselAndSwitchesOneToTheSite() throws Exception {
        MainActivity main = main(user("t2editor", "Real Madrid", "Nadal"));
        RecyclerView list = myNews(main);
        assertTrue(rowShows(list, 1, "NADAL | En la web"));
        // Quitar on row 1 removes that carousel and leaves two rows.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnRemoveCarousel).performClick();
        assertTrue(Stage.until(() -> count(list) == 2));

        assertTrue(rowShows(list, 0, "REAL MADRID | En la web | Quitar | Cinco datos del Real Madrid campeón"));
        // Tapping the switch moves the carousel from the web to the site, and the row then shows a
        // headline from the site.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtSwitch).performClick();
        assertTrue(rowShows(list, 0, "REAL MADRID | En Telvoria | Quitar | El Real Madrid gana el clásico y acaricia el título"));

        // what the stand-in kept: one carousel, searched on the site
        RecyclerView.Adapter shown = list.getAdapter();
        TabsTest.pull(tab(main, FragMyNews.class));
        // A new adapter instance marks the reload, which tells the server's data apart from the
        // rows shown before the pull.
        assertTrue(Stage.until(() -> list.getAdapter() != shown));
        assertEquals(2, count(list));
        assertTrue(rowShows(list, 0, "REAL MADRID | En Telvoria | Quitar | El Real Madrid gana el clásico"));
    }

    @Test
    public void myNewsFallsBackToTheCachedTopicsEachStoredOnceWithTheEditionsLanguage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AccountTest.prefs(app).edit().putString("pref_country_acronym", "/it").commit();
        ArrayList<ClsSuggestion> topics = new ArrayList<>();
        for (String name : new String[]{"Juventus", "Ferrari"}) {
            ClsCategory topic = new ClsCategory(new JSONObject("{\"_id\":\"t" + name + "\",\"name\":\"" + name + "\"}"), true);
            topics.add(new ClsSuggestion(topic, name, ""));
        }
        DataCacheController stored = new DataCacheController(app);
        stored.getTags();
        DataCacheUtil cache = new DataCacheUtil(app, null);
        // The same two topics are added twice. The wait for exactly two stored tags shows each one
        // is kept once.
        cache.addTags(topics);
        cache.addTags(topics);
        assertTrue(Stage.until(() -> stored.getTags().size() == 2));
        assertEquals("it", stored.getTags().get(0).getLan());

        // the stand-in knows no such user, so the tab shows the stored topics, newest first
        RecyclerView list = myNews(main("t2nobody", "t2nobody"));
        assertTrue(Stage.until(() -> count(list) == 3));
        // The stored topics are listed newest first: the second one added comes first.
        assertTrue(row(list, 0).startsWith("FERRARI"));
        assertTrue(row(list, 1).startsWith("JUVENTUS"));
    }
}
