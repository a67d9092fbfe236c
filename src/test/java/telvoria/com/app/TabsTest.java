/*
 * Drives the main screen's four tabs in Robolectric against the news server that Stage.server
 * starts, and checks what their lists show, how paging, pull-to-refresh and going offline behave,
 * and which screen a tap opens. Before each test the tab classes' static state is wiped, and
 * main() writes the preferences the activity reads at setup before building it. The helpers then
 * find a tab fragment, its RecyclerView and a row's texts, joined with " | ". Each helper waits
 * through Stage.until, because replies only land as the main looper runs.
 */
package telvoria.com.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import telvoria.com.app.Main.FragHomePage;
import telvoria.com.app.Main.FragLastNews;
import telvoria.com.app.Main.FragLiveScore;
import telvoria.com.app.Main.FragMyNews;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Views.RecyclerView.HolderProgressBar;
import telvoria.host.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, ahead of every MainActivity built here, so each activity sees
        // the server address that Stage.server sets.
        Stage.server();
    }

    /** Each test starts as a new process would: the tabs keep their lists in static fields. */
    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    /**
     * Also used inside a test to act as a restart. It nulls every static field of the four tab
     * classes that is not final, not primitive and not a String, on the field's declared class.
     * REFRESH is then set false on its own, being a boolean. getField only finds a public field,
     * so a tab class without a public REFRESH makes this throw NoSuchFieldException and fails the
     * test.
     */
    static void freshProcess() throws Exception {
        for (Class<?> tab : new Class<?>[]{FragHomePage.class, FragLastNews.class, FragMyNews.class, FragLiveScore.class}) {
            for (Field f : tab.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    // A null receiver is how reflection reaches a static field; setAccessible lets
                    // it reach private ones.
                    f.set(null, null);
                }
            }
            tab.getField("REFRESH").setBoolean(null, false);
        }
    }

    /**
     * Takes no arguments, or an id followed by a name; a single argument would fail at
     * userIdAndName[1]. With none, both preferences are written as empty strings. commit() writes
     * synchronously, so the values are in place before setup() runs the activity's creation.
     */
    static MainActivity main(String... userIdAndName) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TelvoriaPreferences", Context.MODE_PRIVATE).edit().putBoolean("pref_show_tutorial", false)
                .putString("pref_user_id", userIdAndName.length > 0 ? userIdAndName[0] : "")
                .putString("pref_user_name", userIdAndName.length > 0 ? userIdAndName[1] : "").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Waits up to 10 s for a fragment of the type to be attached. If none ever is,
        // findFirst().get() below throws NoSuchElementException.
        Stage.until(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /**
     * The TabLayout's first child is the strip holding one view per tab, so index picks a tab by
     * position; the tests use 3 for the live score tab. The wait ends once the ViewPager has moved
     * to that page, or after 10 s.
     */
    static void select(MainActivity main, int index) {
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(index).performClick();
        Stage.until(() -> ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager_full)).getCurrentItem() == index);
    }

    static RecyclerView list(Fragment tab) {
        // Every tab's layout uses the same id for its list, so this works for any of the four
        // fragments.
        return (RecyclerView) tab.getView().findViewById(R.id.recyclerViewVertical);
    }

    static int count(RecyclerView list) {
        // Gives 0 while the fragment has not set an adapter yet, so the waits that poll the count
        // see 0 instead of failing on a null adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Scrolls the list to the row and gives the texts it shows. */
    static String row(RecyclerView list, int position) {
        // A RecyclerView only has a holder for a laid-out position, so the row is scrolled into
        // view first. If it never appears within 10 s, the lookup below returns null and the call
        // throws.
        list.scrollToPosition(position);
        Stage.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return String.join(" | ", StartApp.visibleTexts(list.findViewHolderForAdapterPosition(position).itemView));
    }

    static boolean rowShows(RecyclerView list, int position, String text) {
        // Calls row again on each looper turn, so the text may come from a reply that arrives
        // after the first binding.
        return Stage.until(() -> row(list, position).contains(text));
    }

    static void tap(RecyclerView list, int position) {
        // Needs the row already laid out, which is why the tests call row() or rowShows() before
        // tapping.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Drags the tab's list down from its top, as a user pulls to refresh. */
    static void pull(Fragment tab) throws Exception {
        // SwipeRefreshLayout only takes a drag when its list cannot scroll further up, so the list
        // is first brought back to its top.
        list(tab).scrollToPosition(0);
        Stage.until(() -> !list(tab).canScrollVertically(-1));
        SwipeRefreshLayout swipe = swipe(tab);
        long t = SystemClock.uptimeMillis();
        // Every event reuses time t. The finger goes down at y 5, then moves in 25-pixel steps to
        // 400 and lifts there, a drag long enough that the assertion below finds the layout
        // refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 25; y <= 400; y += 25) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws nothing, so the spinner's end of animation, which calls the listener, never comes
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is the listener the fragment registered. It is read by reflection and called
        // directly, so the tab's refresh code runs as a real pull would run it.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static SwipeRefreshLayout swipe(Fragment tab) {
        return (SwipeRefreshLayout) tab.getView().findViewById(R.id.mSwipeRefreshLayout);
    }

    static void offline(Context context) {
        // From here on in this test the shadow's getActiveNetworkInfo() returns null, which is how
        // the tests take the device offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void homeListsTheEditionsArticlesThenTheNextPageFromTheLoadingRowAndPullRestarts() throws Exception {
        // Positions traced: row 0 is the header with the two source buttons, rows 1 to 4 are the
        // first page, and row 5 is the loading row.
        MainActivity main = main();
        FragHomePage home = tab(main, FragHomePage.class);
        RecyclerView list = list(home);
        // the tabs row, the four status-17 articles of España 558 by order number, the loading row
        assertTrue(Stage.until(() -> count(list) == 6));
        assertEquals("En Telvoria | En la web", row(list, 0));
        assertTrue(row(list, 1).contains("El Real Madrid gana el clásico y acaricia el título"));
        assertTrue(row(list, 4).contains("El Real Madrid de baloncesto cierra la liga regular como líder"));

        // Laying out the loading row asks for the next page. Ten articles follow, giving 1 header
        // + 14 articles + 1 loading row = 16, with the old row 5 now holding the fifth article and
        // row 14 the last of the new page.
        list.scrollToPosition(5);
        assertTrue(Stage.until(() -> count(list) >= 16));
        assertTrue(row(list, 5).contains("Directo: Real Madrid - Sevilla"));
        assertTrue(row(list, 14).contains("Doncic firma cuarenta puntos"));

        // A pull drops the pages loaded so far and loads only the first one again, so the count
        // falls back to 6.
        pull(home);
        assertTrue(Stage.until(() -> count(list) == 6));
        assertTrue(row(list, 1).contains("El Real Madrid gana el clásico"));
    }

    @Test
    public void homePagingEndsAtAnEmptyPageAndOfflineKeepsTheListUnderTheNoNetworkNote() throws Exception {
        MainActivity main = main();
        FragHomePage home = tab(main, FragHomePage.class);
        RecyclerView list = list(home);
        assertTrue(Stage.until(() -> count(list) == 6));
        // 4 + 10 + 6 articles; the empty page after them adds nothing and clears the loading row
        for (int rows : new int[]{16, 22}) {
            // Scrolling to the last row, the loading row, asks for one more page each time: 6
            // becomes 1 + 14 + 1 = 16, then 1 + 20 + 1 = 22.
            list.scrollToPosition(count(list) - 1);
            assertTrue(Stage.until(() -> count(list) == rows));
        }
        // Binding the loading row at 21 asks for a fourth page, which comes back empty. The row
        // stays in the list, so the count remains 22, but its container loses the spinner.
        row(list, 21);
        ViewGroup loading = ((HolderProgressBar) list.findViewHolderForAdapterPosition(21)).container;
        assertTrue(Stage.until(() -> loading.getChildCount() == 0));
        assertEquals(22, count(list));

        offline(main);
        // Offline, the pull shows the no-network note over the old list rather than clearing it,
        // and the refreshing state has already ended when the pull returns.
        pull(home);
        assertTrue(home.getView().findViewById(R.id.noNet).isShown());
        assertEquals(22, count(list));
        assertFalse(swipe(home).isRefreshing());
    }

    @Test
    public void homeOfflineTheNextPageClearsTheLoadingRow() {
        MainActivity main = main();
        RecyclerView list = list(tab(main, FragHomePage.class));
        assertTrue(Stage.until(() -> count(list) == 6));
        offline(main);
        // Binding the loading row while offline empties it without adding rows, so the count stays
        // at 6.
        row(list, 5);
        assertEquals(0, ((HolderProgressBar) list.findViewHolderForAdapterPosition(5)).container.getChildCount());
        assertEquals(6, count(list));
    }

    @Test
    public void homeOnTheWebSwitchListsWebResultsThatOpenInTheBrowser() {
        MainActivity main = main();
        RecyclerView list = list(tab(main, FragHomePage.class));
        assertTrue(Stage.until(() -> count(list) == 6));
        // The header row holds the switch between the app's own articles and web results; this
        // taps the web side.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnOnTheWeb).performClick();
        // the newest Spanish web results, ten a page
        assertTrue(rowShows(list, 1, "CANASTA | Doncic, el mejor de los playoffs hasta ahora"));
        // 1 header + one page of ten web results + 1 loading row.
        assertEquals(12, count(list));
        assertTrue(row(list, 2).contains("Las claves tácticas del clásico"));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tab_onTheWeb).getVisibility());

        // A web result opens in BrowserActivity, and the article's mobile address travels as the
        // "mobile_link" extra.
        tap(list, 2);
        BrowserActivity browser = Stage.next(main, BrowserActivity.class);
        assertEquals("https://m.diario-deportes.example/5001-las-claves-tacticas-del-clasico", browser.getIntent().getStringExtra("mobile_link"));

        // The header has to be laid out again before its other button can be clicked, since the
        // list may have scrolled.
        row(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnOnTelvoria).performClick();
        assertTrue(rowShows(list, 1, "El Real Madrid gana el clásico"));
    }

    @Test
    public void homeSearchBoxSuggestsTagsAndSubmitOpensTheSearchScreen() {
        MainActivity main = main();
        View home = tab(main, FragHomePage.class).getView();
        EditText box = (EditText) home.findViewById(R.id.txtSearch);
        ListView suggestions = (ListView) home.findViewById(R.id.lstSuggestions);
        // Each of the three suggestions is checked by its shown text, in the order the list shows
        // them.
        box.performClick();
        box.setText("madrid");
        assertTrue(Stage.until(() -> StartApp.visibleTexts(suggestions).toString().equals("[Real Madrid, Atlético de Madrid, Real Madrid Baloncesto]")));

        // Submitting from the keyboard starts the search screen with the box's text as the "query"
        // extra.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("madrid", Stage.next(main, SearchTelvoriaActivity.class).getIntent().getStringExtra("query"));

        // The suggestions are opened again and waited for until all three rows are laid out, so
        // the third can be clicked.
        box.performClick();
        Stage.until(() -> suggestions.getChildCount() == 3);
        // Picking a suggestion searches for its full tag name rather than the typed text, and
        // hides the list afterwards.
        suggestions.performItemClick(suggestions.getChildAt(2), 2, 2);
        assertEquals("Real Madrid Baloncesto", Stage.next(main, SearchTelvoriaActivity.class).getIntent().getStringExtra("query"));
        assertEquals(View.GONE, suggestions.getVisibility());
    }

    @Test
    public void homeArticleOpensTheArticleScreenAndALiveOneTheLiveScreen() {
        MainActivity main = main();
        RecyclerView list = list(tab(main, FragHomePage.class));
        assertTrue(Stage.until(() -> count(list) == 6));
        row(list, 1);
        tap(list, 1);
        // An ordinary article row starts ArticleDetailActivity, while the live one at row 5,
        // reached after the next page loads, starts LiveScoreDetailActivity; each passes the
        // tapped item's id as the "id" extra.
        assertEquals("1001", Stage.next(main, ArticleDetailActivity.class).getIntent().getStringExtra("id"));

        list.scrollToPosition(5);
        assertTrue(rowShows(list, 5, "Directo: Real Madrid - Sevilla"));
        tap(list, 5);
        assertEquals("1101", Stage.next(main, LiveScoreDetailActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void lastNewsListsTheMenuCategoriesEachWithItsArticlesAndOfflineTheCachedOnes() throws Exception {
        MainActivity main = main();
        FragLastNews last = tab(main, FragLastNews.class);
        RecyclerView list = list(last);
        // the /es menu's first level by order number, and the loading row
        assertTrue(Stage.until(() -> count(list) == 5));
        assertTrue(rowShows(list, 0, "FÚTBOL | El Real Madrid gana el clásico y acaricia el título"));
        assertTrue(rowShows(list, 1, "BALONCESTO | La NBA anuncia los premios de la temporada"));
        // Only the third row's leading category name is checked here, not its articles.
        assertTrue(row(list, 2).startsWith("MOTOR"));

        // a new start offline shows the categories and articles the app stored as they arrived
        freshProcess();
        offline(main);
        RecyclerView cached = list(tab(main(), FragLastNews.class));
        assertTrue(Stage.until(() -> count(cached) == 5));
        assertTrue(rowShows(cached, 0, "FÚTBOL | El Real Madrid gana el clásico y acaricia el título"));
        assertTrue(rowShows(cached, 1, "BALONCESTO | La NBA anuncia los premios de la temporada"));
    }

    @Test
    public void liveScoreListsTheEditionsMatchesAndOpensTheLiveDetail() throws Exception {
        MainActivity main = main();
        // Tab 3 is the live score tab; its fragment is only looked up after the pager has moved
        // there.
        select(main, 3);
        RecyclerView list = list(tab(main, FragLiveScore.class));
        assertTrue(Stage.until(() -> count(list) == 4));
        // A match row reads home team | home goals | - | away goals | away team.
        assertEquals("Real Madrid | 2 | - | 1 | Sevilla", row(list, 0));
        assertEquals("Atlético de Madrid | 0 | - | 1 | FC Barcelona", row(list, 1));
        assertEquals("España | 0 | - | 0 | Italia", row(list, 2));
        tap(list, 1);
        assertEquals("1102", Stage.next(main, LiveScoreDetailActivity.class).getIntent().getStringExtra("id"));

        offline(main);
        // Offline, the pull ends with the refresh stopped and the list left at its four rows.
        pull(tab(main, FragLiveScore.class));
        assertFalse(swipe(tab(main, FragLiveScore.class)).isRefreshing());
        assertEquals(4, count(list));
    }

    @Test
    public void liveScoreShowsTheMatchesAgainAfterAListOfOver200WasDroppedAtDestroy() throws Exception {
        MainActivity main = main();
        select(main, 3);
        FragLiveScore live = tab(main, FragLiveScore.class);
        assertTrue(Stage.until(() -> count(list(live)) == 4));
        // paging has grown the list past 200 matches when the tab goes
        Field category = FragLiveScore.class.getDeclaredField("mCategory");
        category.setAccessible(true);
        ArrayList<ClsHolder> matches = ((ClsCategory) category.get(null)).mArticles;
        // Copies of the first match are added until the list holds 201 entries, more than 200.
        while (matches.size() <= 200) {
            matches.add(matches.get(0));
        }
        // commitNow removes the fragment at once, running its destroy before the next activity is
        // built.
        main.getSupportFragmentManager().beginTransaction().remove(live).commitNow();

        // freshProcess is not called here, so the new tab starts from whatever the destroy left in
        // the statics, and it must still show the server's matches.
        MainActivity again = main();
        select(again, 3);
        RecyclerView list = list(tab(again, FragLiveScore.class));
        assertTrue(Stage.until(() -> count(list) == 4));
        assertEquals("Real Madrid | 2 | - | 1 | Sevilla", row(list, 0));
    }
}
