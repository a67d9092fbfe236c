/*
 * Checks without any screen how ClsArticle turns article JSON into the values the screens read,
 * and how Compiler_ reshapes dates, links, text and HTML bodies. Each test builds objects straight
 * from literal JSON or strings and compares the getters' results to exact expected values, so a
 * changed rule in either class shows here as a string mismatch.
 */
package telvoria.com.app;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Util.Compiler.Compiler_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the article, live, author and search screens rest on: ClsArticle's parsing and Compiler_'s formatting. */
@RunWith(RobolectricTestRunner.class)
public class ScreensRulesTest {

    @BeforeClass
    public static void server() {
        // Stage.server() runs once before any test here, so every test in the class shares one
        // setup.
        Stage.server();
    }

    /**
     * Wraps the literal in a JSONObject first, so malformed test JSON fails here with a
     * JSONException rather than inside ClsArticle.
     */
    private static ClsArticle article(String json) throws Exception {
        return new ClsArticle(new JSONObject(json));
    }

    @Test
    public void aWebResultKeepsOnlyItsLinkTitleImageSourceAndSummary() throws Exception {
        // A mobile_link makes this a web result: the image is read from the url field of an image
        // object and the category from feed_name.
        ClsArticle web = article("{\"title\":\"Las claves\",\"mobile_link\":\"https://m.d.example/5001\",\"image\":{\"url\":\"https://img.d.example/5001.jpg\"},"
                + "\"feed_name\":\"Diario\",\"short_description\":\"Resumen\",\"publish_date\":\"2024-05-12T08:00:00.000Z\",\"article_id\":\"9\",\"show_inarticle\":21}");
        assertTrue(web.isArticleWeb());
        assertEquals("https://img.d.example/5001.jpg", web.getImage());
        assertEquals("Diario", web.getCategoryName());
        assertEquals("Resumen", web.getAbstract_());
        assertEquals("2024-05-12T08:00:00.000Z", web.getFecha());
        // article_id is present yet the id is null, and show_inarticle 21 still gives isLive
        // false, so a web result ignores both fields.
        assertNull(web.getId());
        assertFalse(web.isLive());

        // The image may also be a plain string, and startDate is taken over publish_date when both
        // are given.
        ClsArticle plainImage = article("{\"mobile_link\":\"https://m.d.example/1\",\"image\":\"https://img.d.example/1.jpg\",\"startDate\":\"s\",\"publish_date\":\"p\"}");
        assertEquals("https://img.d.example/1.jpg", plainImage.getImage());
        assertEquals("s", plainImage.getFecha());
        // Without mobile_link the article counts as one of the site's own, so a relative image
        // path gets the prefix seen in the expected URL and the category comes from category.name.
        ClsArticle site = article("{\"article_id\":\"1001\",\"image\":\"fotos/1001.jpg\",\"category\":{\"name\":\"LaLiga\"}}");
        assertFalse(site.isArticleWeb());
        assertEquals("https://img.news.example/c700_373_fotos/1001.jpg", site.getImage());
        assertEquals("LaLiga", site.getCategoryName());
    }

    @Test
    public void aLiveMatchTakesItsTeamsGoalsAndBodyByItsKind() throws Exception {
        // show_inarticle 21 together with isbodylive true and a bodylive array makes this a live
        // match.
        ClsArticle live = article("{\"article_id\":\"1101\",\"show_inarticle\":21,\"isbodylive\":true,\"body\":\"<p>x</p>\","
                + "\"bodylive\":[{\"description\":\"Gol\"},{\"description\":\"Final\"}],\"goles_local\":null,\"goles_visitante\":2,"
                + "\"equipo_local_new\":{\"image\":\"rm.png\",\"name\":\"Real Madrid\"},\"equipo_visitante_new\":{\"image\":\"sev.png\",\"name\":\"Sevilla\"},"
                + "\"equipo_local\":\"X\",\"equipo_visitante\":\"Y\"}");
        assertTrue(live.isLive());
        // A JSON null for the home goals reads as "0", while 2 becomes the string "2".
        assertEquals("0", live.getGoles_local());
        assertEquals("2", live.getGoles_visitante());
        // Team names and images come from equipo_local_new and equipo_visitante_new, not from the
        // plain equipo_local and equipo_visitante strings.
        assertEquals("Real Madrid", live.getEquipo_local());
        assertEquals("sev.png", live.getEquipo_visitante_img());
        live.loadBody();
        // Each bodylive entry becomes a div of class d holding its description, followed by two
        // newlines; the HTML body field is not used.
        assertEquals("<div class=\"d\">Gol</div>\n\n<div class=\"d\">Final</div>\n\n", live.getBody());

        // Here bodylive is the string "[]" and show_inarticle is 2, so the team getter gives an
        // empty string even though equipo_local is set.
        ClsArticle emptyLive = article("{\"show_inarticle\":2,\"isbodylive\":true,\"bodylive\":\"[]\",\"body\":\"<p>a</p><p>b</p>\",\"equipo_local\":\"Napoli\",\"equipo_visitante\":\"Milan\"}");
        assertEquals("", emptyLive.getEquipo_local());
        emptyLive.loadBody();
        // With no live entries the HTML body is used instead, with an empty div of class d
        // inserted after each closing paragraph tag.
        assertEquals("<p>a</p><div class=\"d\" ></div><p>b</p><div class=\"d\" ></div>", emptyLive.getBody());

        // show_inarticle 1 is not a live kind: the goals come back null even though goles_local is
        // 3.
        ClsArticle notLive = article("{\"show_inarticle\":1,\"goles_local\":3,\"equipo_local\":\"A\",\"equipo_visitante\":\"B\",\"body\":\"<p>a</p>\"}");
        assertFalse(notLive.isLive());
        assertNull(notLive.getGoles_local());
        assertTrue(notLive.isNull());
        notLive.loadBody();
        // A non-live body is returned exactly as given, with no divider added.
        assertEquals("<p>a</p>", notLive.getBody());
        // Under show_inarticle 20, a team whose name is the literal string "null" makes isNull
        // true, while two real names make it false.
        assertTrue(article("{\"show_inarticle\":20,\"equipo_local\":\"null\",\"equipo_visitante\":\"B\"}").isNull());
        assertFalse(article("{\"show_inarticle\":20,\"equipo_local\":\"A\",\"equipo_visitante\":\"B\"}").isNull());
    }

    @Test
    public void articleTagsAreParsedFromTheirJsonAndNoneLeavesThemUnset() throws Exception {
        ClsArticle tagged = article("{\"tags\":[{\"_id\":\"t1\",\"name\":\"Real Madrid\"},{\"_id\":\"t2\",\"name\":\"FC Barcelona\"}]}");
        // loadTags must be called before mTags is read, because the constructor alone does not
        // fill it.
        tagged.loadTags();
        assertEquals(2, tagged.mTags.size());
        assertEquals("FC Barcelona", tagged.mTags.get(1).getName());
        ClsArticle untagged = article("{\"tags\":[]}");
        untagged.loadTags();
        // An empty tags array leaves mTags null rather than an empty list, so callers have to
        // check for null.
        assertNull(untagged.mTags);
    }

    @Test
    public void compilerFormatsDatesIdsTextAndBodies() {
        Compiler_ c = new Compiler_();
        // Converts the Zulu timestamp to a 12-hour clock with no zone shift, so 21:40 becomes
        // 09:40 PM on the same date.
        assertEquals("2024-05-12 09:40 PM", c.formatDateZuluToNormal("2024-05-12T21:40:00.000Z"));
        assertEquals("2024-05-11 08:05 AM", c.formatDateZuluToNormal("2024-05-11T08:05:00.000Z"));
        // Input that is not a timestamp, such as "ayer", comes back unchanged.
        assertEquals("ayer", c.formatDateZuluToNormal("ayer"));

        // The id is the run of digits before the first dash in the last path segment, giving
        // "1001" here.
        assertEquals("1001", c.getArticleId("http://www.sportsnews.example/es/futbol/1001-el-real-madrid.html"));
        // A trailing slash, a segment with no leading digits, or an eleven-digit number all give
        // an empty id.
        assertEquals("", c.getArticleId("http://www.sportsnews.example/es/futbol/"));
        assertEquals("", c.getArticleId("http://www.sportsnews.example/es/futbol/portada-hoy"));
        assertEquals("", c.getArticleId("http://www.sportsnews.example/es/99999999999-x.html"));

        // Lower-cases the text and drops the accents on á, é, í, ó and ú, but keeps the diaeresis
        // in ü.
        assertEquals("cancion aeiou pingüino", c.formatSpecialChars("Canción ÁÉÍÓÚ Pingüino"));
        // Removes the tags and decodes the &amp; entity to a plain ampersand.
        assertEquals("Hola & adiós", c.stripHtml2("<b>Hola</b> &amp; adiós"));

        // Adds the divider after each "</p>", and text without that marker is left as it is.
        assertEquals("<p>a</p><hr><p>b</p><hr>", c.formatWithDivider("<p>a</p><p>b</p>", "</p>", "<hr>"));
        assertEquals("sin parrafos", c.formatWithDivider("sin parrafos", "</p>", "<hr>"));
        // Cuts each span from height=" through the next quote, so the attribute's value goes too
        // and a double space remains before src.
        assertEquals("<img  src=\"a.jpg\"><img  src=\"b.jpg\">",
                c.getHtmlFormat("<img height=\"300\" src=\"a.jpg\"><img height=\"20\" src=\"b.jpg\">", "height=\"", "\""));
        assertEquals("<p>sin alto</p>", c.getHtmlFormat("<p>sin alto</p>", "height=\"", "\""));
        // Protocol-relative sources get a scheme: the YouTube embed gets http: and the Getty embed
        // gets https:.
        assertEquals("<iframe src=\"http://www.youtube.com/embed/a\"></iframe><div src=\"https://embed.getty.example/b\"></div>",
                c.completeURLS("<iframe src=\"//www.youtube.com/embed/a\"></iframe><div src=\"//embed.getty.example/b\"></div>"));
    }
}
