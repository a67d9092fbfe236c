/*
 * Builds request descriptors for the HTTP back ends without sending anything. Each public builder
 * returns a four-slot Object[]: [0] the full URL, [1] an action code (ACTION_ADD where values
 * travel in the map, 0 where everything is in the URL), [2] a String map of parameters, empty for
 * the URL-only calls, and [3] a String tag made from a TYPE_* constant, sometimes prefixed with an
 * id and an underscore. The four server bases are fixed when the class loads, from the
 * telvoria.server system property when it is set. URLs are built by plain string concatenation.
 */
package telvoria.com.app.Util;

import java.util.HashMap;
import java.util.Map;

public class WebServices {
    /**
     * _DEVICE is sent as the type parameter by addDevice.
     */
    private static final int _DEVICE = 1;
    private static final int _DEVICE_TAGS = 2;
    private static final int _DEVICE_CATEGORIES = 3;

    /**
     * ACTION_ADD fills slot 1 of every map-based descriptor and is also sent as the action
     * parameter by addDevice.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_CONSULT = 3;
    public static final int ACTION_UPDATE = 4;

    public static final String PARAM_COOKIE_KEY = "vvl.sig";
    public static final int TAKE = 10;
    public static final int DELAY_SEARCH = 500;

    /**
     * Field lists appended to article URLs; each starts with & so it can follow the other
     * parameters. FIELDS_LIVES is FIELDS_GENERAL plus match fields such as team1 and team2, and
     * FIELDS_CARRUSELES is a shorter subset of FIELDS_GENERAL.
     */
    public static final String FIELDS_GENERAL = "&fields=article_id,title,abstract,image,order_num,category.name,status,sefriendly,category,show_inarticle";
    public static final String FIELDS_LIVES = "&fields=article_id,title,abstract,image,order_num,category.name,status,sefriendly,category,show_inarticle,goles_local,goles_visitante,incidents,team1,team2,equipo_local,equipo_visitante";
    public static final String FIELDS_CARRUSELES = "&fields=article_id,title,image,order_num,show_inarticle";

    /**
     * Resolved once at class load, so setting telvoria.server after WebServices is first used has
     * no effect. Example: with the property set to a base B, URL_SERVER2 and URL_SERVER3 become B
     * + "/api" while URL_SERVER1 and URL_SERVER4 become B.
     */
    public static final String URL_SERVER1 = server("https://api.sportsnews.example", "");
    public static final String URL_SERVER2 = server("https://editor.sportsnews.example/api", "/api");
    public static final String URL_SERVER3 = server("https://search.sportsnews.example/api", "/api");
    public static final String URL_SERVER4 = server("https://www.sportsnews.example", "");

    /**
     * With the JVM property telvoria.server (e.g. the stand-in in stubs/ at http://127.0.0.1:PORT)
     * every server is that base, plus p_path; unset, p_url stays.
     */
    private static String server(String p_url, String p_path){
        String base = System.getProperty("telvoria.server");
        return base == null ? p_url : base + p_path;
    }

    /**
     * These image bases and the two share bases below do not pass through server(), so they stay
     * fixed even when telvoria.server is set.
     */
    public static final String URL_IMAGES_SCALE = "https://img.sportsnews.example/t200_";
    public static final String URL_IMAGES_SMALL = "https://img.sportsnews.example/thumb_";
    public static final String URL_IMAGES = "https://img.sportsnews.example/c700_373_";

    public static final String URL_SERVER_SHARE = "https://www.sportsnews.example";
    public static final String URL_SERVER_SHARE_APP = "https://www.sportsnews.example";

    /**
     * Each TYPE_* code is written into slot 3 as a decimal string, e.g. TYPE_LOGIN gives "20"; the
     * carousel and category builders prefix it with an id.
     */
    public static final int TYPE_GET_ARTICLES = 1;
    public static final int TYPE_GET_ARTICLES_CATEGORY = 2;
    public static final int TYPE_GET_CATEGORIES = 3;
    public static final int TYPE_GET_LIVESCORE = 4;
    public static final int TYPE_SEARCH_TAGS = 5;
    public static final int TYPE_GET_ARTICLES_TAGS = 6;
    public static final int TYPE_GET_ARTICLE = 7;
    public static final int TYPE_ADD_DEVICE = 8;
    public static final int TYPE_UPDATE_TAGS_ON = 9;
    public static final int TYPE_UPDATE_TAGS_OFF = 10;
    public static final int TYPE_UPDATE_CATEGORIES_ON = 11;
    public static final int TYPE_UPDATE_CATEGORIES_OFF = 12;
    public static final int TYPE_UPDATE_PARENT = 13;
    public static final int TYPE_GET_MENU = 14;
    public static final int TYPE_GET_ARTICLES_PATH = 15;
    public static final int TYPE_GET_USER_SUBSCRIPTIONS = 16;
    public static final int TYPE_UPDATE_TAG_LAN = 17;
    public static final int TYPE_GET_LAST_SUBSCRIPTION = 18;

    public static final int TYPE_LOGIN = 20;
    public static final int TYPE_REGISTER_USER = 21;

    public static final int TYPE_GET_FILTER = 2111;
    public static final int TYPE_GET_AUTHOR = 2123;
    public static final int TYPE_GET_ARTICLES_CAROUSELS = 1721;
    public static final int TYPE_ADD_CAROUSEL = 112;
    public static final int TYPE_REMOVE_CAROUSEL = 113;
    public static final int TYPE_VERIFIED_CODE = 13273;
    public static final int TYPE_CHANGE_USER = 12332;
    public static final int TYPE_LOGOUT = 12342;

    //RULES

    public static final String RULE_MOBILE = "rule=mobile&";
    /**
     * Equals the response value that the addDevice javadoc gives for success.
     */
    public static final String RESPONSE_OK = "777";

    /**
     * Sent as a parameter map with ACTION_ADD.
     */
    public Object[] registerUser(String p_user, String p_password, String p_email, String p_firtsName, String p_lastName, String p_country){
        Object[] obj = new Object[4];
        Map<String, String> params = new HashMap<String, String>();
        params.put("rule", "mobile");
        params.put("user", p_user);
        params.put("password", p_password);
        params.put("email", p_email);
        params.put("firstName", p_firtsName);
        params.put("lastName", p_lastName);
        params.put("country", p_country);
        obj[0] = URL_SERVER4 + "/user/signup";
        obj[1] = ACTION_ADD;
        obj[2] = params;
        obj[3] = "" + TYPE_REGISTER_USER;
        return obj;
    }

    /**
     * The search text goes under key q here, while addCarousel sends it as query together with
     * lang and search=1; both descriptors use ACTION_ADD.
     */
    public Object[] removeCarousel(String p_id, String p_search){
        Object[] obj = new Object[4];
        Map<String, String> params = new HashMap<String, String>();
        params.put("rule", "mobile");
        params.put("userId", p_id);
        params.put("q", p_search);
        obj[0] = URL_SERVER4 + "/api/users/removeCarousel";
        obj[1] = ACTION_ADD;
        obj[2] = params;
        obj[3] = "" + TYPE_REMOVE_CAROUSEL;
        return obj;
    }

    public Object[] addCarousel(String p_id, String p_search, String p_lan){
        Object[] obj = new Object[4];
        Map<String, String> params = new HashMap<String, String>();
        params.put("rule", "mobile");
        params.put("userId", p_id);
        params.put("query", p_search);
        params.put("lang", p_lan);
        params.put("search", "1");
        obj[0] = URL_SERVER4 + "/api/users/addCarousel";
        obj[1] = ACTION_ADD;
        obj[2] = params;
        obj[3] = "" + TYPE_ADD_CAROUSEL;
        return obj;
    }

    public Object[] verifiedCode(String p_id, String p_code){
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String,String>();
        // The id and code are placed in the query string as given.
        obj[0] = URL_SERVER4 + "/api/users/verify?id=" + p_id     + "&token=" + p_code;
        // Zero marks a descriptor whose values are all in the URL; params stays empty.
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_VERIFIED_CODE;
        return obj;
    }

    public Object[] login(String p_user, String p_password){
        Object[] obj = new Object[4];
        Map<String, String> params = new HashMap<String, String>();
        params.put("rule", "mobile");
        params.put("user", p_user);
        params.put("password", p_password);
        obj[0] = URL_SERVER4 + "/user/login";
        obj[1] = ACTION_ADD;
        obj[2] = params;
        obj[3] = "" + TYPE_LOGIN;
        return obj;
    }

    /**
     * The user id is sent under key id, not userId as in the carousel calls.
     */
    public Object[] logout(String p_id){
        Object[] obj = new Object[4];
        Map<String, String> params = new HashMap<String, String>();
        params.put("rule", "mobile");
        params.put("id", p_id);
        obj[0] = URL_SERVER4 + "/user/logout";
        obj[1] = ACTION_ADD;
        obj[2] = params;
        obj[3] = "" + TYPE_LOGOUT;
        return obj;
    }

    /**
     * p_carousels passes through formatSpecialChars, e.g. "my team #1" becomes "my%20team%20%231";
     * p_id is stored unchanged. A null p_carousels throws NullPointerException from replace.
     */
    public Object[] changeUser(String p_id, String p_carousels){
        Object[] obj = new Object[4];
        Map<String, String> params = new HashMap<String, String>();
        params.put("rule", "mobile");
        params.put("carousels", formatSpecialChars(p_carousels));
        params.put("id", p_id);
        obj[0] = URL_SERVER4 + "/api/users/change";
        obj[1] = ACTION_ADD;
        obj[2] = params;
        obj[3] = "" + TYPE_CHANGE_USER;
        return obj;
    }

    /**
     * Unlike changeUser, nothing here goes through formatSpecialChars; all four values are
     * concatenated into the URL as given, and slot 3 is the same "12332" tag changeUser produces.
     */
    public Object[] updateCarousel(String p_userid, String p_calouselid, String p_lan, String p_search){
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String,String>();
        obj[0] = URL_SERVER4 + "/api/users/updateCarousel?userId=" + p_userid
                + "&carouselId=" + p_calouselid
                + "&lang=" + p_lan
                + "&search=" + p_search;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_CHANGE_USER;//Mismo tipo que el cambiar user
        return obj;
    }

    /**
     * Percent-escapes only space as %20 and # as %23; every other character, including % and &, is
     * kept, so "a&b c" becomes "a&b%20c".
     */
    private String formatSpecialChars(String p_string){
        String value = p_string;
        value = value.replace(" ", "%20");
        value = value.replace("#", "%23");
        return value;
    }

    /**
     * Both the key and the value come from the caller, e.g. ("email", "x") gives a URL ending in
     * /api/users/getByFilter?email=x.
     */
    public Object[] getFilter(String p_key, String p_value){
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String,String>();
        obj[0] = URL_SERVER4 + "/api/users/getByFilter?" + p_key + "=" + p_value;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_FILTER;
        return obj;
    }

    public Object[] getAuthor(String p_name){
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String,String>();
        obj[0] = URL_SERVER1 + "/authors/getByUserName?name=" + p_name;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_AUTHOR;
        return obj;
    }

    /**
     * The article id is used as a path segment after /articles/.
     */
    public Object[] getArticle(String p_article_id){
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String,String>();
        obj[0] = URL_SERVER1 + "/articles/"+ p_article_id;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_ARTICLE;
        return obj;
    }

    /**
     * Builds the same URL as getDeviceCategories; the slot-3 tag ("18" here, "3" there) is the
     * only difference between the two descriptors.
     */
    public Object[] getLastNews(String p_tag_id){
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String,String>();
        obj[0] = URL_SERVER1 + "/menus?depth=3&path="+p_tag_id;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_LAST_SUBSCRIPTION;
        return obj;
    }

    /**
     * The status filter is the single value p_statuses, unlike the fixed not_statuses list the
     * other article queries use. Example: p_skip 20 and p_take 10 put &skip=20&take=10 into the
     * URL.
     */
    public Object[] getArticles(int p_skip, int p_take, String p_tagsId, int p_statuses) {
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String, String>();
        obj[0] = URL_SERVER1 + "/articles/?parent="
                + p_tagsId + "&statuses=" + p_statuses + "&sort=-orderNumber&skip="
                + p_skip + "&take=" + p_take + FIELDS_GENERAL;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_ARTICLES;
        return obj;
    }

    /**
     * p_author is lowercased before use, so a null author throws NullPointerException; the tag is
     * the same TYPE_GET_ARTICLES used by the plain listing and both searches.
     */
    public Object[] getArticlesAuthor(int p_skip, int p_take, String p_author) {
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String, String>();
        obj[0] = URL_SERVER1 + "/articles/?author="
                + p_author.toLowerCase() + "&not_statuses=0,-1,-2,-3,90&sort=-orderNumber&skip="
                + p_skip + "&take=" + p_take + FIELDS_GENERAL;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_ARTICLES;
        return obj;
    }

    /**
     * Slot 3 is prefixed with the tag id, e.g. p_tagsId "45" gives "45_2", so descriptors for
     * different categories carry distinct tags; this query also uses FIELDS_CARRUSELES and sorts
     * by -created_at.
     */
    public Object[] getArticlesCategory(int p_skip, int p_take, String p_tagsId) {
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String, String>();
        obj[0] = URL_SERVER1 + "/articles?parent="
                + p_tagsId + "&not_statuses=0,-1,-2,-3,90&sort=-created_at&skip="
                + p_skip + "&take=" + p_take + FIELDS_CARRUSELES;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = p_tagsId + "_" + TYPE_GET_ARTICLES_CATEGORY;
        return obj;
    }

    /**
     * Shared by both search builders that use URL_SERVER4; p_category fills cat_sefriendly and the
     * query is inserted as received.
     */
    private String getArticlesSearchTelvoriaURL(String p_query, int p_skip, int p_take, String p_category) {
        return URL_SERVER4 + "/api/search?term="
                + p_query + "&cat_sefriendly=" + p_category + "&not_statuses=0,-1,-2,-3,90&sort=-created_at&skip="
                + p_skip + "&take=" + p_take + FIELDS_GENERAL;
    }

    /**
     * An empty query drops the q parameter entirely, e.g. ("", 2, "es") yields a URL ending
     * /articles?l=es&page=2; a null query throws on length().
     */
    private String getArticlesSearchWebURL(String p_query, int p_page, String p_lan) {
        String url = "";
        if(p_query.length() > 0) {
            url = URL_SERVER3 + "/articles?l="
                    + p_lan + "&page=" + p_page + "&q=" + p_query;
        }else{
            url = URL_SERVER3 + "/articles?l="
                    + p_lan + "&page=" + p_page;
        }
        return url;
    }

    public Object[] getArticlesSearchTelvoria(String p_query, int p_skip, int p_take, String p_category) {
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String, String>();
        obj[0] = getArticlesSearchTelvoriaURL(p_query, p_skip, p_take, p_category);
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_ARTICLES;
        return obj;
    }

    /**
     * Paging here is by page number, not skip and take; this is the only builder besides its
     * carousel variant that uses URL_SERVER3.
     */
    public Object[] getArticlesSearchWeb(String p_query, int p_page, String p_lan) {
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String, String>();
        obj[0] = getArticlesSearchWebURL(p_query, p_page, p_lan);
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_ARTICLES;
        return obj;
    }

    public Object[] getArticlesSearchTelvoriaCarousels(String p_query, int p_skip, int p_take, String p_category, String p_category_id) {
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String, String>();
        // The query is lowercased and stripped of accents before the URL is built, unlike in
        // getArticlesSearchTelvoria.
        obj[0] = getArticlesSearchTelvoriaURL(removeSpecialChars(p_query), p_skip, p_take, p_category);
        obj[1] = 0;
        obj[2] = params;
        // p_category_id prefixes the tag as in getArticlesCategory, e.g. "7" gives "7_1721".
        obj[3] = p_category_id + "_" + TYPE_GET_ARTICLES_CAROUSELS;
        return obj;
    }

    /**
     * Unlike the other carousel builder, the query reaches the URL without going through
     * removeSpecialChars.
     */
    public Object[] getArticlesSearchWebCarousels(String p_query, int p_page, String p_lan, String p_category_id) {
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String, String>();
        obj[0] = getArticlesSearchWebURL(p_query, p_page, p_lan);
        obj[1] = 0;
        obj[2] = params;
        obj[3] = p_category_id + "_" + TYPE_GET_ARTICLES_CAROUSELS;
        return obj;
    }

    /**
     * Lowercases with the default locale, then maps ñ and the five acute vowels to plain letters;
     * e.g. "Málaga Ñ" becomes "malaga n". Other accented letters such as ü or à are left as they
     * are.
     */
    private String removeSpecialChars(String p_query){
        String mquery = p_query.toLowerCase();
        mquery = mquery.replace("ñ", "n");
        mquery = mquery.replace("á", "a");
        mquery = mquery.replace("é", "e");
        mquery = mquery.replace("í", "i");
        mquery = mquery.replace("ó", "o");
        mquery = mquery.replace("ú", "u");

        return mquery;
    }

    /**
     * Takes the tag id as an int, unlike the String ids elsewhere, and adds show_inarticle=21 plus
     * the FIELDS_LIVES list to the usual paging parameters.
     */
    public Object[] getArticlesLivescore(int p_skip, int p_take, int p_tagsId) {
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String, String>();
        obj[0] = URL_SERVER1 + "/articles?parent="
                + p_tagsId + "&not_statuses=0,-1,-2,-3,90&sort=-orderNumber&skip="
                + p_skip + "&take=" + p_take + "&show_inarticle=21" + FIELDS_LIVES;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_LIVESCORE;
        return obj;
    }

    public Object[] getUserSubscriptions(String p_id){
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String,String>();
        // p_id is sent as the username filter.
        obj[0] = URL_SERVER1 + "/users/getByFilter?username="+ p_id;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_USER_SUBSCRIPTIONS;
        return obj;
    }

    /**
     * The only builder that uses URL_SERVER2; the query is appended after q= as given.
     */
    public Object[] searchTags(String p_query){
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String,String>();
        obj[0] = URL_SERVER2 + "/tags-search?q="+p_query;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_SEARCH_TAGS;
        return obj;
    }

    /**
     * Registers the device with its push token, edition and chosen topics. p_tags holds the
     * topics comma-joined without the enclosing brackets, so they are added here. A reply of
     * {"response":"777","dev_id":...} means success.
     */
    public Object[] addDevice(String p_token, String p_country, String p_tags){
        Object[] obj = new Object[4];
        Map<String, String> params = new HashMap<String, String>();
        params.put("rule", "mobile");
        // type and action are both sent as the decimal string "1".
        params.put("type", "" + _DEVICE);
        params.put("action", "" + ACTION_ADD);
        params.put("token", p_token);
        params.put("country", p_country);
        // For example, p_tags "a,b" is sent as "[a,b]"; an empty p_tags gives "[]".
        params.put("tags", "[" + p_tags + "]");
        obj[0] = URL_SERVER1 + "/devices";
        obj[1] = ACTION_ADD;
        obj[2] = params;
        obj[3] = "" + TYPE_ADD_DEVICE;
        return obj;
    }

    /**
     * Uses the menus URL with depth=3 and the tag id as path; slot 3 is "3".
     */
    public Object[] getDeviceCategories(String p_tag_id){
        Object[] obj = new Object[4];
        HashMap<String, String> params = new HashMap<String,String>();
        obj[0] = URL_SERVER1 + "/menus?depth=3&path="+p_tag_id;
        obj[1] = 0;
        obj[2] = params;
        obj[3] = "" + TYPE_GET_CATEGORIES;
        return obj;
    }
}
