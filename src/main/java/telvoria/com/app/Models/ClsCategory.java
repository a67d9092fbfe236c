/*
 * Models a category or a tag, together with the paging state used to load its articles. Instances
 * are built from field lists or from server JSON through initCategory or initTag. getBuildJson
 * writes back the fields that identify the search. Callers page with resetSkips and then
 * nextSkips, which move skip and page together, while mArticles holds the loaded rows as ClsHolder
 * entries. posSelected caches the spinner row for lan: it is -1 until HolderTagNotification
 * computes it, and it goes back to -1 when the user picks another language.
 */
package telvoria.com.app.Models;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import telvoria.com.app.Util.WebServices;

public class ClsCategory {

    // method
    public static final int ARTICLES_ON_TELVORIA = 0;
    public static final int ARTICLES_ON_THE_WEB = 1;

    /**
     * Index into the language list shown by HolderTagNotification's spinner; -1 means it has not
     * yet been resolved from lan.
     */
    public int posSelected;

    private int cat_id;
    private String _id;
    private String id;
    private String name;
    private int order_num;
    private String article_num;
    private String css;
    private String view_subcat;
    private String redirect;
    private String lan;
    private String sefriendly;
    private String facebook;
    private String twitter;
    private String image;
    private String parent_categories;
    private boolean check;
    /**
     * Paging cursor: skip counts the articles already requested, take is the batch size and page
     * is the 1-based batch number; resetSkips and nextSkips keep the three in step.
     */
    public int skip;
    public int take;
    public int page;

    /**
     * Holds ARTICLES_ON_TELVORIA or ARTICLES_ON_THE_WEB; both JSON parsers fall back to the first
     * when the key "search" is missing.
     */
    private int search_type;
    private String query;
    /**
     * Null after the seven-argument constructor and after the JSON constructor with isTag true,
     * until initArticles or setArticles runs.
     */
    public ArrayList<ClsHolder> mArticles;
    /**
     * Set true by the seven-argument constructor and by initTag, and false on the other paths.
     */
    private boolean _isTag;


    /**
     * The skip and take arguments replace the defaults set just above, while page stays 1 and
     * search_type stays ARTICLES_ON_TELVORIA.
     */
    public ClsCategory(int cat_id, String _id, String id, String name, int order_num, String article_num, String css, String view_subcat, String redirect, String lan, String sefriendly, String facebook, String twitter, String image, String parent_categories,int skip,int take,boolean isCheck) {
        this.posSelected = -1;
        this._id = "";
        this.id = "";
        this.skip = 0;
        this.take = WebServices.TAKE;
        this.page = 1;
        this.search_type = ARTICLES_ON_TELVORIA;
        this.query = "";
        this._isTag = false;

        this.take = take;
        this.skip = skip;

        this.cat_id = cat_id;
        this._id = _id;
        this.id = id;
        this.name = name;
        this.order_num = order_num;
        this.article_num = article_num;
        this.css = css;
        this.view_subcat = view_subcat;
        this.redirect = redirect;
        this.lan = lan;
        this.sefriendly = sefriendly;
        this.facebook = facebook;
        this.twitter = twitter;
        this.image = image;
        this.parent_categories = parent_categories;
        this.check = isCheck;
        this.mArticles = new ArrayList<>();
    }

    /**
     * Builds a tag: only _id, name, sefriendly, lan, check and the paging values come from the
     * arguments, and id keeps its default.
     */
    public ClsCategory(String _id, String name, String sefriendly,int skip,int take,boolean isCheck,String lan ) {
        this.posSelected = -1;
        this._id = "";
        this.id = "";
        this.skip = 0;
        this.take = WebServices.TAKE;
        this.page = 1;
        this.search_type = ARTICLES_ON_TELVORIA;
        this.query = "";
        this._isTag = false;


        this.take = take;
        this.skip = skip;
        this._id = _id;
        this.name = name;
        this.sefriendly = sefriendly;
        this._isTag = true;
        this.lan = lan;
        this.check =isCheck;
    }
    /**
     * mArticles is an empty list afterwards even if parsing threw, because both initCategory and
     * this constructor create it.
     */
    public ClsCategory(JSONObject json) {
        this.posSelected = -1;
        this._id = "";
        this.id = "";
        this.skip = 0;
        this.take = WebServices.TAKE;
        this.page = 1;
        this.search_type = ARTICLES_ON_TELVORIA;
        this.query = "";
        this._isTag = false;

        initCategory(json);
        mArticles = new ArrayList<>();
    }
    /**
     * Chooses the parser by isTag; with isTag true, initTag does not create mArticles.
     */
    public ClsCategory(JSONObject json, boolean isTag) {
        this.posSelected = -1;
        this._id = "";
        this.id = "";
        this.skip = 0;
        this.take = WebServices.TAKE;
        this.page = 1;
        this.search_type = ARTICLES_ON_TELVORIA;
        this.query = "";
        this._isTag = false;

        this._isTag = isTag;
        if (_isTag) {
            initTag(json);
        } else {
            initCategory(json);
        }
    }

    /**
     * initArticles calls this, so reloading a category starts again from skip 0 and page 1.
     */
    public void resetSkips() {
        this.skip = 0;
        this.take = WebServices.TAKE;
        this.page = 1;
    }

    /**
     * Advances by WebServices.TAKE rather than by the current take, so a category built with
     * another take still pages by the shared size. Example: from skip 0, page 1, two calls give
     * skip 2×TAKE and page 3.
     */
    public void nextSkips() {
        this.skip += WebServices.TAKE;
        this.take = WebServices.TAKE;
        this.page ++;
    }

    public int getSkip() {
        return skip;
    }

    /**
     * Readable paging state for logs, for example "skip: 0 - page: 1" after resetSkips.
     */
    public String getSkips() {
        return "skip: " + skip + " - page: " + page;
    }

    /**
     * Reads each key only when it is present: search, lang, query and orderNumber fall back to
     * defaults, name falls back to query, and id falls back to cat_id. A missing key with no
     * fallback leaves its field unchanged. If a read throws, for example when "search" is not
     * numeric, the remaining keys are skipped and the error is logged, but mArticles is still
     * replaced with an empty list.
     */
    public void initCategory(JSONObject json) {
        try {
            if(json.has("search")) {
                search_type = json.getInt("search");
            }else{
                search_type = ARTICLES_ON_TELVORIA;
            }
            if(json.has("lang")) {
                lan = json.getString("lang");
            }else{
                lan = "";
            }
            if(json.has("query")) {
                query = json.getString("query");
            }else{
                query = "";
            }
            // query is parsed first so that an entry without a name is labelled by its query;
            // {"query":"x"} gives name "x".
            if(json.has("name")) {
                name = json.getString("name");
            }else{
                name = query;
            }
            if(json.has("_id")) {
                _id = json.getString("_id");
            }
            if(json.has("id")) {
                id = json.getString("id");
            }else if(json.has("cat_id")){
                id = json.getString("cat_id");
            }
            if(json.has("article_num")) {
                article_num = json.getString("article_num");
            }
            if(json.has("view_subcat")) {
                view_subcat = json.getString("view_subcat");
            }
            if(json.has("redirect")) {
                redirect = json.getString("redirect");
            }
            if(json.has("sefriendly")) {
                sefriendly = json.getString("sefriendly");
            }
            if(json.has("facebook")) {
                facebook = json.getString("facebook");
            }
            if(json.has("parent_categories")) {
                parent_categories = json.getString("parent_categories");
            }
            if(json.has("image")) {
                image = json.getString("image");
            }
            if(json.has("twitter")) {
                twitter = json.getString("twitter");
            }
            // check becomes true only for the integer 1; any other number gives false.
            if(json.has("check")) {
                check = (json.getInt("check")==1);
            }
            if (json.has("orderNumber")) {
                order_num = json.getInt("orderNumber");
            } else {
                order_num = 0;
            }
            // css is reset on every parse that gets this far; the JSON is not consulted for it.
            css = "";
        }
        catch (Exception e)
        {
            Log.e("error",getClass().toString()+" "+e.getMessage().toString());
        }
        mArticles = new ArrayList<>();
    }

    /**
     * Writes the keys _id, search, lang and query, which initCategory and initTag read back; on
     * failure it logs and returns "{}". Example: _id "a", search 0, lang "en" and query "x" give
     * those four keys with those values.
     */
    public String getBuildJson () {
        try {
            JSONObject json = new JSONObject();
            json.put("_id", _id);
            json.put("search", search_type);
            json.put("lang", lan);
            json.put("query", query);
            return json.toString();
        } catch (Exception e) {
            Log.e("error getBuildJson", getClass().toString() + " - " + e.getMessage().toString());
            return "{}";
        }
    }

    public boolean isTag() {
        return _isTag;
    }

    /**
     * Unlike initCategory, every field read here gets a default when its key is missing, and check
     * is forced true afterwards even if parsing threw.
     */
    public void initTag(JSONObject json) {
        _isTag = true;
        try {
            if(json.has("search")) {
                search_type = json.getInt("search");
            }else{
                search_type = ARTICLES_ON_TELVORIA;
            }
            if(json.has("lang")) {
                lan = json.getString("lang");
            }else{
                lan = "";
            }
            if(json.has("query")) {
                query = json.getString("query");
            }else{
                query = "";
            }
            if(json.has("_id")) {
                _id = json.getString("_id");
            }else{
                _id = "";
            }
            if(json.has("id")) {
                id = json.getString("id");
            }else{
                id = "";
            }
            if(json.has("name")) {
                name = json.getString("name");
            }else{
                name = query;
            }
            // The fallback reads the raw "name" key, so JSON with only a query leaves sefriendly
            // empty.
            if(json.has("sefriendly")) {
                sefriendly = json.getString("sefriendly");
            }else if(json.has("name")){
                sefriendly=json.getString("name");
            }else{
                sefriendly="";
            }
            // nametag overrides the display name after sefriendly was taken, so sefriendly still
            // follows "name". Example: name "a" with nametag "b" gives name "b" and sefriendly
            // "a".
            if(json.has("nametag")) {
                name = json.getString("nametag");
            }
        } catch (Exception e) {
            Log.e("error", getClass().toString() + "--" + e.getMessage().toString());
        }
        check = true;
    }
    public void formatSpecialCharsSQL(){

    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here.
     */
    public void setArticles(ArrayList<ClsHolder> articles) {
        mArticles = articles;

    }

    public int get_search_type() {
        return search_type;
    }

    public void set_search_type(int search_type) {
        this.search_type = search_type;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public String getArticle_num() {
        return article_num;
    }

    public void setArticle_num(String article_num) {
        this.article_num = article_num;
    }

    public String getCss() {
        return css;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public String getView_subcat() {
        return view_subcat;
    }

    public void setView_subcat(String view_subcat) {
        this.view_subcat = view_subcat;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public String getSefriendly() {
        return sefriendly;
    }

    public void setSefriendly(String sefriendly) {
        this.sefriendly = sefriendly;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getParent_categories() {
        return parent_categories;
    }

    public void setParent_categories(String parent_categories) {
        this.parent_categories = parent_categories;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    /**
     * Creates the list only when it is null, keeping any existing rows, and then rewinds paging to
     * the first batch.
     */
    public void initArticles() {
        if (mArticles == null) {
            mArticles = new ArrayList<>();
        }
        resetSkips();
    }


    public boolean isCheck() {
        return check;
    }

    /**
     * Any search_type other than ARTICLES_ON_TELVORIA, including values read from JSON, gives
     * false.
     */
    public boolean isOnTelvoria () {
        return search_type == ARTICLES_ON_TELVORIA;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
