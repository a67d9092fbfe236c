/*
 * Unrelated Robolectric checks grouped in one class. They cover the seeded country cache, model
 * defaults, date formatting and the register form's email check and state saving. They also cover
 * the search box, ConexionUtil's reply routing, cancel and thread use, the session cookie,
 * notifications, the expandable drawer adapter, link spans and the inline image getter. Most tests
 * build their objects directly rather than going through screens. The asynchronous ones wait
 * through Stage.until, which returns false when its condition never comes true.
 */
package telvoria.com.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import telvoria.com.app.Drawer.AdapterExpandDrawer;
import telvoria.com.app.Drawer.EvtExpandDrawer2;
import telvoria.com.app.Drawer.HolderExpandDrawer;
import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsCountry;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Models.ClsUser;
import telvoria.com.app.Models.ItemDrawer;
import telvoria.com.app.Util.AccessData.DataCacheController;
import telvoria.com.app.Util.Compiler.Compiler_;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.NotificationUtil;
import telvoria.com.app.Util.Picasso.PicassoImageGetter2;
import telvoria.com.app.Util.Spans.URLSpanNoUnderline;
import telvoria.com.app.Util.Volley.StringRequestCookies;
import telvoria.com.app.Views.MaterialSearchView.MaterialSearchViewTelvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvoria.com.app.AccountTest.error;
import static telvoria.com.app.AccountTest.flagged;
import static telvoria.com.app.AccountTest.prefs;
import static telvoria.com.app.AccountTest.type;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @BeforeClass
    public static void server() {
        Stage.server();
    }

    @Test
    public void cacheSeedsEditionsAndLanguagesReadBackByNameAndType() {
        DataCacheController cache = new DataCacheController(RuntimeEnvironment.getApplication());
        // The second argument picks the entry kind: 1 returns editions, 2 returns languages, and 3
        // matches nothing, so null comes back.
        ClsCountry spain = cache.getCountry("España", 1), italian = cache.getCountry("Italia", 2);
        assertEquals(558, spain.getId());
        assertEquals("/es", spain.getAcronym());
        assertEquals("ic_es", spain.getIcon());
        assertEquals(162, italian.getId());
        assertEquals("/it", italian.getAcronym());
        assertEquals("it", italian.getLan());
        assertNull(cache.getCountry("España", 3));

        List<String> languages = new ArrayList<>();
        for (ClsSuggestion language : cache.getCountries(2)) languages.add(language.getText());
        // getCountries(2) returns the eight language entries in seeded order.
        assertEquals(Arrays.asList("España", "Argentina", "Inglaterra", "Portugal", "Italia", "Francia", "Arabia", "Indonesia"), languages);
        ClsSuggestion first = cache.getCountries(1).get(0);
        assertEquals("ic_es", first.getIcon());
        // A suggestion carries the icon and the whole ClsCountry, reachable through getmClass.
        assertEquals("/es", ((ClsCountry) first.getmClass()).getAcronym());
    }

    @Test
    public void modelsReadWhatTheirJsonLeavesOut() throws Exception {
        ClsArticle photoless = new ClsArticle(new JSONObject().put("article_id", "1001").put("title", "Sin foto"));
        // Missing image fields read as empty strings, not null.
        assertEquals("", photoless.getImage());
        assertEquals("", photoless.getImageScale());
        ClsCategory checked = new ClsCategory(new JSONObject().put("_id", "c45").put("name", "Fútbol").put("check", 1).put("orderNumber", 2));
        // A numeric "check" of 1 reads as true, and "orderNumber" is read back through
        // getOrder_num.
        assertTrue(checked.isCheck());
        assertEquals(2, checked.getOrder_num());
    }

    @Test
    public void zuluDatesAreShownInTheDevicesZone() {
        TimeZone zone = TimeZone.getDefault();
        // Madrid is two hours ahead of UTC in summer, so 21:40Z gives 23:40, written "11:40 PM",
        // and 12:00Z gives "02:00 PM". The format uses a zero-padded 12-hour clock with an AM/PM
        // marker.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            assertEquals("2024-05-12 11:40 PM", new Compiler_().formatDateZuluToNormal("2024-05-12T21:40:00.000Z"));
            assertEquals("2024-05-08 02:00 PM", new Compiler_().formatDateZuluToNormal("2024-05-08T12:00:00.000Z"));
        } finally {
            // The default zone is JVM-wide, so it is restored even if an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theArgentinaLanguageEntryLoadsSpanish() {
        assertEquals("es", new DataCacheController(RuntimeEnvironment.getApplication()).getCountry("Argentina", 2).getLan());
    }

    @Test
    public void registerFormRefusesMalformedEmailsAndKeepsTheUserAcrossRecreation() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        type(register, R.id.txtName, "Eva");
        type(register, R.id.txtLastname, "Sanz");
        type(register, R.id.txtUsername, "t4rules");
        type(register, R.id.txtPassword, "clave");
        type(register, R.id.txtEmail, "t4rules.mail.test");
        flagged(register, R.id.ti_txtEmail, "Email no válido");
        // No dot after the domain, a space in the local part and an empty local part are each
        // refused. The error is checked right after a single tap, with no waiting.
        for (String bad : new String[]{"t4rules@mail", "t4 rules@mail.test", "@mail.test"}) {
            type(register, R.id.txtEmail, bad);
            register.findViewById(R.id.btnRegister).performClick();
            assertEquals(bad, "Email no válido", error(register, R.id.ti_txtEmail));
        }
        type(register, R.id.txtEmail, " t4rules@mail.test ");
        flagged(register, R.id.ti_txtReplayPassword, "Las contraseñas no coinciden");
        assertNull(error(register, R.id.ti_txtEmail));

        Bundle saved = new Bundle();
        // The form is saved as one JSON string under "json" that ClsUser can parse back.
        controller.saveInstanceState(saved);
        ClsUser user = new ClsUser(saved.getString("json"));
        assertEquals("t4rules", user.getUsername());
        assertEquals("t4rules@mail.test", user.getEmail());
        assertEquals("Eva", user.getName());
        assertEquals("Sanz", user.getLastname());
        assertEquals("España", user.getCountry());
        assertEquals("clave", user.getPassword());
        Bundle again = new Bundle();
        // Restoring from that bundle and saving again yields the same JSON string.
        Robolectric.buildActivity(RegisterActivity.class).setup(saved).saveInstanceState(again);
        assertEquals(saved.getString("json"), again.getString("json"));
    }

    @Test
    public void topicsAreSubmittedWhileNoEditionAcronymIsStored() {
        // Unlike OnboardingTest, no pref_country_acronym is written, and submitting a topic still
        // reaches the main screen.
        prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_show_tutorial", false).commit();
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        RecyclerView recent = subscription.findViewById(R.id.mRecyclerViewTags);
        assertTrue(Stage.until(() -> Stage.texts(subscription).contains("Fútbol")));
        recent.getChildAt(0).performClick();
        subscription.findViewById(R.id.btnNext).performClick();
        Stage.next(subscription, MainActivity.class);
    }

    @Test
    public void searchBoxOpensShowsServerSuggestionsAsGivenSubmitsAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTelvoriaActivity.class).putExtra("query", "Nadal");
        SearchTelvoriaActivity search = Robolectric.buildActivity(SearchTelvoriaActivity.class, intent).setup().get();
        MaterialSearchViewTelvoria box = search.findViewById(R.id.search_view);
        EditText input = box.findViewById(R.id.txtSearch);
        ListView suggestions = box.findViewById(R.id.lstSuggestions);
        View back = box.findViewById(R.id.btnBackSearch);
        assertFalse(box.isSearchOpen());
        // The "query" extra fills the box while it stays closed.
        assertEquals("Nadal", box.getQuery());

        input.performClick();
        assertTrue(box.isSearchOpen());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        input.setText("madrid");
        // The three suggestions for "madrid" arrive in the order the server sends them, and
        // position 1 is the one picked.
        assertTrue(Stage.until(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 3));
        assertEquals("Atlético de Madrid", ((ClsSuggestion) suggestions.getAdapter().getItem(1)).getText());
        // Picking with a null view closes the box, hides the list, sets the query to the
        // suggestion text and loads its articles.
        suggestions.performItemClick(null, 1, 1);
        assertFalse(box.isSearchOpen());
        assertEquals(View.GONE, suggestions.getVisibility());
        assertEquals("Atlético de Madrid", box.getQuery());
        assertTrue(Stage.until(() -> Stage.texts(search).contains("Directo: Atlético de Madrid - FC Barcelona")));

        input.performClick();
        input.setText("NBA");
        // The IME search action submits the typed text and closes the box.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(box.isSearchOpen());
        assertTrue(Stage.until(() -> Stage.texts(search).contains("La NBA anuncia los premios de la temporada")));

        input.performClick();
        assertTrue(box.isSearchOpen());
        // Back closes the box without touching the query, which stays the last one submitted.
        back.performClick();
        assertFalse(box.isSearchOpen());
        assertEquals(View.GONE, back.getVisibility());
        assertEquals("NBA", box.getQuery());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tagNumberAfterTheUnderscoreChoosesTheParserAndErrorsReportIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Object[] got = new Object[3];
        // The listener records the reply type, the success flag and the result for the assertions.
        ConexionUtil.EvtConexionUtil listener = (type, ok, result) -> {
            got[0] = type;
            got[1] = ok;
            got[2] = result;
        };
        ClsCategory basket = new ClsCategory(new JSONObject().put("_id", "c46").put("id", "46").put("name", "Baloncesto"));
        new ConexionUtil(prefs(app)).getArticlesCategory(app, listener, false, basket, null, 7);
        assertTrue(Stage.until(() -> got[0] != null));
        // Type 2 is the category-article reply. Its result holds the same category object at index
        // 3 and echoes the last argument, 7, at index 4.
        assertEquals(2, got[0]);
        assertEquals(true, got[1]);
        Object[] result = (Object[]) got[2];
        assertSame(basket, result[3]);
        assertEquals(7, result[4]);
        List<String> titles = new ArrayList<>();
        // Index 1 holds ClsHolder rows wrapping ClsArticle, in server order. The same four
        // articles are also put into the category's mArticles.
        for (ClsHolder row : (ArrayList<ClsHolder>) result[1]) titles.add(((ClsArticle) row.getmClass()).getTitle());
        assertEquals(Arrays.asList("La NBA anuncia los premios de la temporada", "El Real Madrid de baloncesto cierra la liga regular como líder",
                "Doncic firma cuarenta puntos y acerca a Dallas a la final", "Horarios confirmados para los cuartos de final de la ACB"), titles);
        assertEquals(4, basket.mArticles.size());

        got[0] = null;
        // With the id "4|6" the call still reports type 2, but with ok false and a null result.
        ClsCategory unreadable = new ClsCategory(new JSONObject().put("_id", "c0").put("id", "4|6"));
        new ConexionUtil(prefs(app)).getArticlesCategory(app, listener, false, unreadable, null, 7);
        assertTrue(Stage.until(() -> got[0] != null));
        assertEquals(2, got[0]);
        assertEquals(false, got[1]);
        assertNull(got[2]);
    }

    @Test
    public void eachReplyIsParsedForItsOwnRequestWhenOneConexionUtilSendsTwo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Object[] articles = new Object[2], tags = new Object[2];
        ClsCategory basket = new ClsCategory(new JSONObject().put("_id", "c46").put("id", "46").put("name", "Baloncesto"));
        ConexionUtil conexion = new ConexionUtil(prefs(app));
        // Two requests share one ConexionUtil. Each listener must get its own type, 2 or 5, and
        // its own result: the category at index 3 for one, the query echoed at index 1 for the
        // other.
        conexion.getArticlesCategory(app, (type, ok, result) -> { articles[0] = type; articles[1] = result; }, false, basket, null, 7);
        conexion.searchTags(app, (type, ok, result) -> { tags[0] = type; tags[1] = result; }, "madrid");
        assertTrue(Stage.until(() -> articles[0] != null && tags[0] != null));
        assertEquals(2, articles[0]);
        assertSame(basket, ((Object[]) articles[1])[3]);
        assertEquals(5, tags[0]);
        assertEquals("madrid", ((Object[]) tags[1])[1]);
    }

    @Test
    public void cancelStopsAPendingRequestWhoseTagHasAnUnderscore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Object[] got = new Object[1];
        ClsCategory basket = new ClsCategory(new JSONObject().put("_id", "c46").put("id", "46").put("name", "Baloncesto"));
        ConexionUtil conexion = new ConexionUtil(prefs(app));
        conexion.getArticlesCategory(app, (type, ok, result) -> got[0] = type, false, basket, null, 7);
        // Cancel comes right after sending, and the wait returning false shows the callback never
        // ran.
        conexion.cancel();
        assertFalse(Stage.until(() -> got[0] != null));
    }

    @Test
    public void aPageLoadAddsItsItemsToTheCallersListOnTheMainThread() {
        Context app = RuntimeEnvironment.getApplication();
        List<Thread> writers = new ArrayList<>();
        // The subclass records the thread of every add and addAll on the caller's list.
        ArrayList<ClsHolder> shown = new ArrayList<ClsHolder>() {
            @Override
            public boolean add(ClsHolder holder) {
                writers.add(Thread.currentThread());
                return super.add(holder);
            }

            @Override
            public boolean addAll(Collection<? extends ClsHolder> holders) {
                writers.add(Thread.currentThread());
                return super.addAll(holders);
            }
        };
        Object[] got = new Object[1];
        // The callback records the list size at the moment it runs.
        new ConexionUtil(prefs(app)).getArticlesSearchTelvoria(app, (type, ok, result) -> got[0] = shown.size(), shown, "madrid", "es", 0, 10, false);
        assertTrue(Stage.until(() -> got[0] != null));
        assertTrue((int) got[0] > 0);
        // The list already holds items when the callback runs, and every write to it happened on
        // the main looper's thread.
        for (Thread writer : writers) assertSame(Looper.getMainLooper().getThread(), writer);
    }

    @Test
    public void theStoredSessionGoesBackInTheCookieHeaderAndAnEmptyOneClearsIt() throws Exception {
        SharedPreferences prefs = prefs(RuntimeEnvironment.getApplication());
        prefs.edit().putString("vvl.sig", "abc").commit();
        StringRequestCookies request = new StringRequestCookies(Request.Method.GET, "http://127.0.0.1/", new HashMap<>(), null, null);
        request.setPreferens(prefs);
        // The stored "vvl.sig" value is sent back as the Cookie header.
        assertEquals("vvl.sig=abc", request.getHeaders().get("Cookie"));
        // A Set-cookie header with an empty value stores "" rather than removing the key. A
        // removed key would read back as the null default.
        request.saveCookies(Collections.singletonMap("Set-cookie", "vvl.sig=; Path=/"));
        assertEquals("", prefs.getString("vvl.sig", null));
    }

    @Test
    public void aRepostedNotificationOpensWithItsNewExtras() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationUtil notifications = new NotificationUtil();
        notifications.generateNotification(app, 7, R.mipmap.ic_launcher, new Intent(app, MainActivity.class).putExtra("id", "1001"), "Gol", "1-0");
        // Both posts use id 7, so the second replaces the first. Its content intent carries the
        // new extra "1002" rather than the first one.
        notifications.generateNotification(app, 7, R.mipmap.ic_launcher, new Intent(app, MainActivity.class).putExtra("id", "1002"), "Gol", "2-0");
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("1002", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void partsNoScreenReaches() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ItemDrawer football = new ItemDrawer(new JSONObject("{name:'Fútbol',_id:'a45',children:[{name:'Liga',_id:'a1'},{name:'Copa',_id:'a2'}]}"));
        // The drawer item is built from JSON with two children, and validateChilds is called
        // before holders are made from mItems.
        football.validateChilds();
        EvtExpandDrawer2 rows = holder -> {
            TextView row = new TextView(activity);
            row.setText(holder.getItemDrawer().getName());
            return row;
        };
        // The top holder has no parent and each child holder points to it. The row callback turns
        // a holder into a TextView with its name.
        HolderExpandDrawer top = new HolderExpandDrawer(football, null, rows);
        List<HolderExpandDrawer> nodes = new ArrayList<>(Arrays.asList(top));
        for (ItemDrawer child : football.mItems) nodes.add(new HolderExpandDrawer(child, top, rows));
        AdapterExpandDrawer drawer = new AdapterExpandDrawer(nodes);
        // Only the top node is visible at first, while its children stay hidden under the
        // collapsed parent.
        assertEquals(1, drawer.getCount());
        drawer.toggle(0);
        // After a toggle, the filter recomputes the visible nodes, and the new count is only
        // waited for. Expanded it is 3, the parent plus two children, with the last child at
        // position 2; toggling again collapses back to 1.
        drawer.getFilter().filter();
        assertTrue(Stage.until(() -> drawer.getCount() == 3));
        assertEquals("Copa", ((TextView) drawer.getView(2, null, null)).getText().toString());
        drawer.toggle(0);
        drawer.getFilter().filter();
        assertTrue(Stage.until(() -> drawer.getCount() == 1));

        new NotificationUtil().generateNotification(activity, 5, R.mipmap.ic_launcher, new Intent(activity, MainActivity.class), "Gol", "Real Madrid 1-0");
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        // The title and text passed to generateNotification end up in the notification's extras.
        assertEquals("Gol", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Real Madrid 1-0", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Spannable text = new SpannableString(Html.fromHtml("Lee <a href=\"https://example.com/a\">la crónica</a>"));
        // Each URLSpan is replaced by a URLSpanNoUnderline with the same URL and the same range.
        URLSpanNoUnderline.removeUnderlines(text);
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertTrue(links[0] instanceof URLSpanNoUnderline);
        assertEquals("https://example.com/a", links[0].getURL());
        assertEquals("la crónica", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        // Even on a paint that underlines, the span's drawState turns underlining off.
        links[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());

        // The static wx is set to 0 before the getter is built.
        PicassoImageGetter2.wx = 0;
        PicassoImageGetter2 getter = new PicassoImageGetter2(new TextView(activity), activity, Picasso.with(activity));
        Spanned body = Html.fromHtml("<p>uno</p><img src=\"b\"><p>dos</p>", getter, null);
        // The img tag becomes an ImageSpan built from ic_line. The drawable is as wide as the
        // display and 2 pixels high.
        ImageSpan divider = body.getSpans(0, body.length(), ImageSpan.class)[0];
        assertEquals(R.drawable.ic_line, shadowOf(divider.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, divider.getDrawable().getBounds().width());
        assertEquals(2, divider.getDrawable().getBounds().height());
    }
}
