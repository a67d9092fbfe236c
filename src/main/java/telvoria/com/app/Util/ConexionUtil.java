/*
 * Sends the app's HTTP requests through a Volley queue and turns each JSON reply into model
 * objects for a listener the caller supplies. Each public method stores the caller's context,
 * listener and an args array, asks WebServices for a request description, and passes it to
 * callVolley, which queues a StringRequestCookies whose success and error listeners capture those
 * values. A reply starts a TaskProcess. Its doInBackground picks a parse branch from the number in
 * the request tag, reads args by position and, in some branches, updates the DataCacheController
 * cache; onPostExecute then clears or extends the caller's holder lists and reports type, success
 * and result through EvtConexionUtil. Network errors and failed parses reach the same listener
 * with success false, and cancel stops the request and the parse task that this instance started
 * last.
 */
package telvoria.com.app.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import telvoria.com.app.Main.Holders.AdapterCategoryHorizontal;
import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsAuthor;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Models.ClsUser;
import telvoria.com.app.Models.ItemDrawer;
import telvoria.com.app.Util.AccessData.DataCache;
import telvoria.com.app.Util.AccessData.DataCacheController;
import telvoria.com.app.Util.Volley.CustomVolleyRequestQueue;
import telvoria.com.app.Util.Volley.StringRequestCookies;

/**
 * A single instance may have several requests in flight, because each call queues a new request
 * without waiting for the previous one. Only the most recent request and the most recent parse
 * task are kept in fields, so cancel reaches just those.
 */
public class ConexionUtil {

    //Variables globales------------------------------------------------------------------------------
    private Context mContext;
    /**
     * These fields down to pull describe only the most recent request. Every public method
     * overwrites them before queueing, and callVolley hands their values to that request's own
     * listeners, so each answer is handled with the values of the request it answers.
     */
    private TaskProcess mTaskProcess;
    private EvtConexionUtil mEvtConexionUtil;
    private Object[] args;

    /**
     * Obtained from CustomVolleyRequestQueue on the first callVolley and reused by every later
     * call on this instance. cancel also takes a non-null queue as a sign that something was sent.
     */
    private RequestQueue mQueue;
    /**
     * Overwritten by each callVolley, so it always refers to the request queued last. Earlier
     * requests from this instance can no longer be cancelled through it.
     */
    private StringRequestCookies mStringRequestCookies;
    private boolean firstError=false;

    private boolean pull=true;

    /**
     * Handed to every request through setPreferens before it is queued. The instance itself never
     * reads it.
     */
    private SharedPreferences mSharedPreferences = null;

    /**
     * Nothing is sent here. Context and listener come with each request call, not with the
     * constructor.
     */
    public ConexionUtil(SharedPreferences mSharedPreferences){
        this.mSharedPreferences = mSharedPreferences;
    }

    /**
     * onClickTabs Articulos
     */
    public boolean getLivescore(Context mContext, EvtConexionUtil mEvtConexionUtil, int skip, int take, boolean pull, ArrayList<ClsHolder> mHolders, int idCategory, int parentId) {
        // Each request method first stores context and listener in fields, because callVolley
        // reads them from there when it builds the request's listeners.
        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // The parse branch that the reply's tag selects reads this layout by position: an int at
        // index 0 and the holder list at index 1. A wrong type in either slot turns the reply into
        // a failed result.
        args = new Object[]{idCategory,mHolders};
        this.pull=pull;

        // A refresh always asks for the first page. With pull true, a caller's skip 40 and take 10
        // become 0 and WebServices.TAKE, so the list is rebuilt from the top.
        if(pull) {skip=0; take=WebServices.TAKE;}

        WebServices webims=new WebServices();
        // callVolley reads the returned array as URL, HTTP method, parameter map and tag, in that
        // order. The tag later chooses the parse branch.
        Object[] dataVolley=webims.getArticlesLivescore(skip, take,parentId);
        callVolley(mContext, dataVolley);
        // The true return only means the request was queued. Data or failure arrives later through
        // the listener.
        return true;
    }

    /**
     * Get Article
     */
    public boolean getArticle(Context mContext, EvtConexionUtil mEvtConexionUtil, String sku, int cacheId) {
        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // The article branch sets the article's id from args[0] and, if that id is not cached yet,
        // caches the article under args[1], so cacheId must be an Integer.
        args = new Object[]{sku, cacheId};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.getArticle(sku);
        callVolley(mContext, dataVolley);
        return true;
    }

    /**
     * onClickTabs Articulos
     */
    public boolean getArticles(Context mContext, EvtConexionUtil mEvtConexionUtil, int skip, int take, boolean pull, ArrayList<ClsHolder> mHolders, int idCategory, String parentId, int colapsado) {
        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // colapsado sits third so that a branch that reads args[2] when present, as the
        // article-list branch does, returns it as the fourth element of its result.
        args = new Object[]{idCategory, mHolders, colapsado};
        this.pull=pull;

        // Only colapsado 17 keeps the caller's skip and take on a refresh; any other value resets
        // them as the other paged calls do. Example: skip 20, take 10, pull true and colapsado 17
        // send 20 and 10, while colapsado 3 sends 0 and TAKE.
        if(pull) {if(colapsado!=17) {skip = 0; take = WebServices.TAKE;}}

        WebServices webims=new WebServices();
        // parentId is passed as text here, unlike the integer parentId of getLivescore.
        Object[] dataVolley=webims.getArticles(skip, take, parentId, colapsado);
        callVolley(mContext, dataVolley);

        return true;
    }

    public boolean getAuthor(Context mContext, EvtConexionUtil mEvtConexionUtil, String mId) {
        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // The author branch returns the reply as raw text together with this array, so args only
        // echoes the id back to the listener.
        args = new Object[]{mId};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.getAuthor(mId);
        callVolley(mContext, dataVolley);
        return true;
    }

    /**
     * Recuperar menu
     */
    public boolean getDeviceCategories(Context mContext, EvtConexionUtil mEvtConexionUtil, boolean pull, ArrayList<ClsHolder> mHolders, int idCategory, String mActualDrawer, String mLanguage){
        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // The category branch reads args[1] as the list to extend on a load that is not a refresh.
        // idCategory in args[0] is not read there.
        args = new Object[]{idCategory, mHolders};
        this.pull=pull;

        WebServices webims=new WebServices();
        // The language is lower-cased before the request is built. A null mLanguage throws here,
        // before anything is queued.
        Object[] dataVolley=webims.getDeviceCategories(mLanguage.toLowerCase());
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean getArticlesSearchTelvoria(Context mContext, EvtConexionUtil mEvtConexionUtil, ArrayList<ClsHolder> mHolders, String mQuery, String mLan, int skip, int take, boolean pull){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // A search has no category id, so the fixed 0 fills the integer slot that a branch casting
        // args[0] to int needs. The holder list follows at args[1].
        args = new Object[]{0, mHolders};
        this.pull=pull;

        if(pull) {skip=0; take=WebServices.TAKE;}

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.getArticlesSearchTelvoria(mQuery,skip,take, mLan);
        callVolley(mContext, dataVolley);
        return true;
    }

    /**
     * Obtiene resultados de la búsqueda en la web
     * @param mContext
     * @param mEvtConexionUtil
     * @param mHolders
     * @param mQuery
     * @param mLan
     * @param page
     * @return
     */
    public boolean getArticlesSearchWeb(Context mContext, EvtConexionUtil mEvtConexionUtil, ArrayList<ClsHolder> mHolders, String mQuery, String mLan, int page, boolean pull){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // Same layout as the Telvoria search: an integer slot first, then the holders.
        args = new Object[]{0, mHolders};
        this.pull=pull;

        // Web search pages by page number starting at 1, not by skip and take. A refresh goes back
        // to page 1 whatever page the caller was on.
        if(pull) {page=1;}

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.getArticlesSearchWeb(mQuery,page, mLan);
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean getArticlesSearchTelvoriaCarousels(Context mContext, EvtConexionUtil mEvtConexionUtil, ClsCategory mCarousel, RecyclerView.Adapter mAdapter, int typeSearch, boolean pull){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // The carousel branches read args by position: the adapter at index 0, the carousel whose
        // mArticles list receives the new items at index 1, and typeSearch at index 2, which comes
        // back as the fifth element of the result.
        args = new Object[]{mAdapter, mCarousel, typeSearch};
        this.pull=pull;

        // Paging state is read from the carousel itself. This method only reads skip and take and
        // never advances them.
        int skip=mCarousel.skip;
        int take=mCarousel.take;
        String mLan=mCarousel.getLan();
        String mQuery=mCarousel.getQuery();

        if(pull) {skip=0; take=WebServices.TAKE;}

        WebServices webims=new WebServices();
        Object[] dataVolley = webims.getArticlesSearchTelvoriaCarousels(mQuery,skip,take, mLan, mCarousel.get_id());
        callVolley(mContext, dataVolley);
        return true;
    }

    /**
     * Obtiene resultados de la búsqueda en la web en carousel
     * @param mContext
     * @param mEvtConexionUtil
     * @param mCarousel
     * @param mAdapter
     * @param typeSearch
     * @param pull
     * @return boolean
     */
    public boolean getArticlesSearchWebCarousels(Context mContext, EvtConexionUtil mEvtConexionUtil, ClsCategory mCarousel, RecyclerView.Adapter mAdapter, int typeSearch, boolean pull){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        args = new Object[]{mAdapter, mCarousel, typeSearch};

        this.pull=pull;

        // page also comes from the carousel, and a refresh uses 1 instead.
        int page = mCarousel.page;
        String mLan=mCarousel.getLan();
        String mQuery=mCarousel.getQuery();

        if(pull) {page = 1;}

        WebServices webims=new WebServices();
        Object[] dataVolley = webims.getArticlesSearchWebCarousels(mQuery,page, mLan, mCarousel.get_id());
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean getArticlesCategory(Context mContext, EvtConexionUtil mEvtConexionUtil, boolean pull, ClsCategory mCategory, RecyclerView.Adapter mAdapter, int mEsInfo){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // The category branch casts args[0] to AdapterCategoryHorizontal, so mAdapter must be of
        // that type or the reply ends as a failure. mEsInfo comes back as the fifth element of the
        // result.
        args = new Object[]{mAdapter, mCategory, mEsInfo};

        this.pull=pull;

        int skip=mCategory.skip;
        int take=mCategory.take;

        if(pull) {skip=0; take=WebServices.TAKE;}

        WebServices webims=new WebServices();
        // The request uses mCategory.getId(), while the category parse pairs that value with
        // get_id() to find the category's cache row.
        Object[] dataVolley=webims.getArticlesCategory(skip,take, mCategory.getId());
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean getArticlesAuthor(Context mContext, EvtConexionUtil mEvtConexionUtil, boolean pull, ClsAuthor mAuthor, ArrayList<ClsHolder> mHolders, int cacheId){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // cacheId fills the integer slot args[0], ahead of the holder list.
        args = new Object[]{cacheId, mHolders};

        this.pull=pull;

        // Paging comes from the author object and, as in the other paged calls, is reset to 0 and
        // WebServices.TAKE on a refresh.
        int skip=mAuthor.skip;
        int take=mAuthor.take;

        if(pull) {skip=0; take=WebServices.TAKE;}

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.getArticlesAuthor(skip,take, mAuthor.getUsername());
        callVolley(mContext, dataVolley);
        return true;
    }

    /***
     * User
     ***/
    public boolean getUserSubscriptions(Context mContext, EvtConexionUtil mEvtConexionUtil, boolean pull, ArrayList<ClsHolder> mHolders, String _id){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // Here the holder list is alone at args[0], where the subscriptions branch looks for it,
        // unlike the list calls that put it at args[1].
        args = new Object[]{mHolders};
        this.pull=pull;
        WebServices webims=new WebServices();
        Object[] dataVolley=webims.getUserSubscriptions(_id);
        callVolley(mContext, dataVolley);
        return true;
    }

    /***
     * Extras
     ***/
    public boolean searchTags(Context mContext, EvtConexionUtil mEvtConexionUtil, String mSearch){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // The search text is kept in args so the tag branches can return it beside the
        // suggestions, which lets the listener match a reply to the query it answers.
        args = new Object[]{mSearch};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.searchTags(mSearch);
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean getLastNews(Context mContext, EvtConexionUtil mEvtConexionUtil, String mLanguage) {

        this.mContext = mContext;
        this.mEvtConexionUtil = mEvtConexionUtil;

        args = new Object[]{mLanguage};

        WebServices webims = new WebServices();
        Object[] dataVolley = webims.getLastNews(mLanguage);
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean getFilter(Context mContext, EvtConexionUtil mEvtConexionUtil, String mCategory, String mLanguage){
        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // The filter branch returns the parsed reply with the whole args array, so both values
        // reach the listener.
        args = new Object[]{mCategory, mLanguage};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.getFilter(mCategory, mLanguage);
        callVolley(mContext, dataVolley);
        return true;
    }

    /***
     * Usuario
     */
    public boolean addCarousel(Context mContext, EvtConexionUtil mEvtConexionUtil, String mUserId, String mSearch, String mLan){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // The carousel add and remove branches return the reply unparsed together with args, so
        // the listener gets back the values it sent.
        args = new Object[]{mUserId, mSearch, mLan};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.addCarousel(mUserId, mSearch, mLan);
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean removeCarousel(Context mContext, EvtConexionUtil mEvtConexionUtil, String mUserId, String mSearch){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        args = new Object[]{mUserId, mSearch};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.removeCarousel(mUserId, mSearch);
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean verifiedCode(Context mContext, EvtConexionUtil mEvtConexionUtil, String mId, String mCode){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        args = new Object[]{mId, mCode};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.verifiedCode(mId, mCode);
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean registerUser(Context mContext, EvtConexionUtil mEvtConexionUtil,
                                ClsUser mUser){
        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // Only the user's built JSON goes into args, and the register branch returns it beside the
        // parsed reply. The user's fields are passed one by one to WebServices.
        args = new Object[]{mUser.getBuildJson()};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.registerUser(mUser.getUsername(), mUser.getPassword(),
                mUser.getEmail(), mUser.getName(), mUser.getLastname(),
                mUser.getCountry());
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean login(Context mContext, EvtConexionUtil mEvtConexionUtil, String mUser, String mPassword){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // The login branch returns these values together with the parsed reply.
        args = new Object[]{mUser, mPassword};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.login(mUser, mPassword);
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean addDevice(Context mContext, EvtConexionUtil mEvtConexionUtil, String mToken, String mCountry, String mTags){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        args = new Object[]{mToken, mCountry, mTags};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.addDevice(mToken, mCountry, mTags);
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean logout(Context mContext, EvtConexionUtil mEvtConexionUtil, String token){
        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        args = new Object[]{token};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.logout(token);
        callVolley(mContext, dataVolley);
        return true;
    }

    public boolean updateCarousel(Context mContext, EvtConexionUtil mEvtConexionUtil, String mUserId, String mCarouselId, String mLan, String mSearchType){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // Only the user id is kept for the listener, although four values go into the request.
        args = new Object[]{mUserId};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.updateCarousel(mUserId, mCarouselId, mLan, mSearchType);
        callVolley(mContext, dataVolley);
        return true;
    }

    /***
     * Administrador
     */
    public boolean changeUser(Context mContext, EvtConexionUtil mEvtConexionUtil, String mUserId, String mCarousels){

        this.mContext=mContext;
        this.mEvtConexionUtil=mEvtConexionUtil;

        // Here too only the user id is echoed back; mCarousels goes only into the request.
        args = new Object[]{mUserId};

        WebServices webims=new WebServices();
        Object[] dataVolley=webims.changeUser(mUserId, mCarousels);
        callVolley(mContext, dataVolley);
        return true;
    }

    /***
     * TaskProcess
     ***/
    private class TaskProcess extends AsyncTask<Object, Object, Object> {
        //Variables del constructor.--------------------------------------------------------------------
        private Context mContext;
        /**
         * Captured when the reply arrives, so a later call on the outer instance cannot redirect
         * this result to another listener.
         */
        private EvtConexionUtil mEvtConexionUtil;
        /**
         * Raw reply text. When it is null no branch runs and the string no results is returned,
         * which onPostExecute reports as a success with that string as the result.
         */
        private String json;
        /**
         * The number after the tag's underscore. It chooses the switch branch and is passed to the
         * listener as type.
         */
        private int type;
        private Object[] args;
        /**
         * When true, the list branches never mark the caller's list for appending. The category
         * branch instead marks it for clearing.
         */
        private boolean pull;
        // The caller's list that a page load's new items join on the UI thread, in onPostExecute.
        private ArrayList<ClsHolder> mAddTo;
        // The caller's list that a refresh empties there first.
        private ArrayList<ClsHolder> mClearTo;

        //Constructor del Task Process.--------------------------------------------------------------------
        public TaskProcess(Context mContext, String mResponse, int type, EvtConexionUtil mEvtConexionUtil, Object[] args, boolean pull) {
            // The constructor only stores values. Parsing starts when execute runs doInBackground
            // off the UI thread.
            this.mContext = mContext;
            this.json=mResponse;
            this.type=type;
            this.mEvtConexionUtil=mEvtConexionUtil;
            this.args = args;
            this.pull = pull;
        }

        /***
         * doInBackground
         */
        @Override
        protected Object doInBackground(Object... params) {
            // Any exception in a branch, such as a JSON error or a wrong type in args, returns
            // null, which onPostExecute reports as a failure.
            try{
                //Validar si existe la respuesta del servidor--------------------------------------------------.
                if(json!=null){
                    // Branches return different shapes. List branches return an Object array with
                    // pull at index 0 and the new items at index 1, others return the parsed JSON
                    // or the raw text with args, and a single article comes back as one ClsHolder.
                    switch (type){
                        case WebServices.TYPE_GET_ARTICLES://Onclick tabs for get articles.-----------------------------------------------
                            JSONArray mArrArticles;
                            // The reply may be a bare array or an object that holds it under
                            // articles, and a leading [ decides which.
                            if(json.startsWith("[")) mArrArticles = new JSONArray(json);
                            else mArrArticles=new JSONObject(json).getJSONArray("articles");

                            int mExecuteCell = -1;
                            // mExecuteCell stays -1 when args has only two slots or when args[2]
                            // is not an Integer, because that cast failure is caught on its own.
                            try { if(args.length > 2) mExecuteCell = (int) args[2]; } catch (Exception e) {}
                            // args[0] must still be an Integer. A failed cast here is not caught
                            // locally and ends the whole parse as a failure.
                            int mTabPreview = (int) args[0];
                            ArrayList<ClsHolder> mArtHolders = (ArrayList<ClsHolder>) args[1];

                            ArrayList<ClsHolder> arrHoldTmp = new ArrayList<>();
                            for(int i=0;i<mArrArticles.length();i++){
                                JSONObject jObject=(JSONObject) mArrArticles.get(i);
                                ClsArticle mArticle = new ClsArticle(jObject);
                                mArticle.getCategoryName();
                                ClsHolder mHold = new ClsHolder(ClsHolder.TYPE_HOLDER_ARTICLE, mArticle);
                                arrHoldTmp.add(mHold);
                            }
                            // With pull false, the new items are also appended to the caller's
                            // list, by onPostExecute on the UI thread that shows it. With pull true
                            // the list is left untouched and only the fresh items are returned.
                            if(!pull) mAddTo = mArtHolders;

                            // Result layout: pull, the new holders, false and mExecuteCell.
                            // onPostExecute reads index 1 as the item list.
                            return new Object[]{pull,arrHoldTmp, false, mExecuteCell};

                        case WebServices.TYPE_GET_ARTICLES_CATEGORY://OnClick feed or home.----------------------------------------------
                            JSONArray mArtsFeed = new JSONArray(json);

                            DataCacheController mCache = new DataCacheController(mContext);
                            AdapterCategoryHorizontal mCatAdapter = (AdapterCategoryHorizontal)args[0];
                            ClsCategory mCategory = (ClsCategory) args[1];
                            ArrayList<ClsHolder> mArtHolder = mCategory.mArticles;

                            // The cache row for the category is found from both its _id and its
                            // id, and the articles below are stored under this number.
                            int catsId = mCache.getCatId(mCategory.get_id(), mCategory.getId());
                            // A refresh empties the category's cached articles before parsing,
                            // and its list in onPostExecute, even when the reply turns out to be
                            // empty.
                            if(pull) mClearTo = mArtHolder;
                            // Because the cache is emptied before the loop, a parse error on a
                            // later entry leaves the cache empty. The list is still cleared in
                            // onPostExecute, and the listener gets false.
                            if(pull) mCache.clearArticles(catsId);

                            ArrayList<ClsHolder> arrArtsTmp = new ArrayList<ClsHolder>();

                            for(int e=0;e<mArtsFeed.length();e++){
                                JSONObject jObject=(JSONObject) mArtsFeed.get(e);
                                ClsArticle mArticle = new ClsArticle(jObject);
                                mArticle.getCategoryName();
                                ClsHolder mHold = new ClsHolder(ClsHolder.TYPE_HOLDER_ARTICLE, mArticle);
                                arrArtsTmp.add(mHold);
                                // Each article is written to the cache as soon as it is parsed, so
                                // a failure midway leaves the earlier ones stored.
                                mCache.addArticle(mArticle, catsId);
                            }
                            if(!pull) mAddTo = mArtHolder;

                            // Result: pull, the new holders, the adapter, the category and args[2]
                            // passed through.
                            return new Object[]{pull, arrArtsTmp, mCatAdapter, mCategory, args[2]};

                        case WebServices.TYPE_GET_CATEGORIES://Get megamenu.------------------------------------------------------
                            // Only the first element's children are read. An empty array, or a
                            // first element without children, throws and the listener gets false.
                            JSONArray mArrCategories=new JSONArray(json).getJSONObject(0).getJSONArray("children");
                            Log.e("llEGARON",":: "+mArrCategories.length());

                            ArrayList<ClsHolder> mHolders = (ArrayList<ClsHolder>) args[1];
                            int category=0;
                            if(pull) category=mArrCategories.length();
                            ArrayList<ClsHolder> mCategHolders = new ArrayList<ClsHolder>();
                            // The menu replaces the cached last-news categories and their articles.
                            DataCacheController mCacheMenu = new DataCacheController(mContext);
                            mCacheMenu.clearCategoriesAndArticles(DataCache.LAST_NEWS);

                            for(int i=0;i<mArrCategories.length();i++){
                                JSONObject jObject=(JSONObject) mArrCategories.get(i);
                                ClsCategory mCat = new ClsCategory(jObject);
                                ClsHolder mHold = new ClsHolder(ClsHolder.TYPE_HOLDER_CATEGORY, mCat);
                                mCategHolders.add(mHold);
                                // Each category is cached right after the clear above, as it is
                                // parsed, so a failure partway leaves only the categories read so
                                // far.
                                mCacheMenu.addCategory(mCat, DataCache.LAST_NEWS);
                            }
                            if(!pull) mAddTo = mHolders;

                            // Result: pull and the new category holders at index 1, which
                            // onPostExecute appends when this is not a refresh.
                            return new Object[]{pull, mCategHolders};

                        case WebServices.TYPE_GET_LIVESCORE://Get articles for home tabs.----------------------------------------
                            JSONArray mArrReco=new JSONArray(json);
                            // args[0] must be an Integer, because otherwise this cast fails the
                            // parse.
                            int dObjBef=(int)args[0];
                            ArrayList<ClsHolder> mArrReco_Holders = (ArrayList<ClsHolder>)args[1];
                            ArrayList<ClsHolder> mArrReco_Reco = new ArrayList<ClsHolder>();

                            for(int i=0;i<mArrReco.length();i++){
                                JSONObject jObject=(JSONObject) mArrReco.get(i);
                                ClsArticle mArticle = new ClsArticle(jObject);
                                ClsHolder mHold = new ClsHolder(ClsHolder.TYPE_HOLDER_LIVESCORE, mArticle);
                                // Articles that report isNull are dropped, so the result can hold
                                // fewer items than the reply. With 5 entries of which 1 is null, 4
                                // holders come back.
                                if(!mArticle.isNull()) {
                                    mArrReco_Reco.add(mHold);
                                }
                            }
                            if(!pull) mAddTo = mArrReco_Holders;

                            return new Object[]{pull, mArrReco_Reco};

                        case WebServices.TYPE_SEARCH_TAGS://Search Tags.---------------------------------------------------
                            JSONArray mArrTags=new JSONArray(json);
                            ArrayList<ClsSuggestion> mSuggestions = new ArrayList<ClsSuggestion>();

                            for(int i=0;i<mArrTags.length();i++){
                                JSONObject jObject=(JSONObject) mArrTags.get(i);
                                // Tag entries use the two-argument ClsCategory constructor, and
                                // each suggestion pairs the tag with its name and an empty third
                                // value.
                                ClsCategory mCatTag = new ClsCategory(jObject, true);
                                mSuggestions.add(new ClsSuggestion(mCatTag, mCatTag.getName(), ""));
                            }
                            // The original search text comes back at index 1.
                            return new Object[]{mSuggestions, args[0]};

                        case WebServices.TYPE_GET_ARTICLES_TAGS://Get articles Category------------------------------------------------
                            JSONArray jArrArticles=new JSONArray(json);

                            DataCacheController mCacheC = new DataCacheController(mContext);
                            Object mCatAdapt = args[0];
                            ClsCategory mCategoryc = (ClsCategory) args[1];
                            ArrayList<ClsHolder> mArtHoldersc = mCategoryc.mArticles;

                            // The cache row is looked up under DataCache.MY_NEWS, not under the
                            // category's own id as in the category branch.
                            int catsId2 = mCacheC.getCatId(mCategoryc.get_id(), DataCache.MY_NEWS);
                            // Unlike the category branch, a refresh with an empty reply keeps the
                            // cached articles and the paging. mClearTo is never set here, so the
                            // caller's list is not cleared on a refresh either.
                            if(pull && jArrArticles.length() > 0) {
                                mCacheC.clearArticles(catsId2);
                                mCacheC.resetSkipTake(catsId2);
                            }

                            ArrayList<ClsHolder> arrArtsTmp2 = new ArrayList<ClsHolder>();

                            // This branch only parses articles into holders and writes none of
                            // them to the cache.
                            for(int e=0;e<jArrArticles.length();e++){
                                JSONObject jObject=(JSONObject) jArrArticles.get(e);
                                ClsArticle mArticle = new ClsArticle(jObject);
                                mArticle.getCategoryName();
                                ClsHolder mHold = new ClsHolder(ClsHolder.TYPE_HOLDER_ARTICLE, mArticle);
                                arrArtsTmp2.add(mHold);
                            }
                            if(!pull) mAddTo = mArtHoldersc;

                            // The cache's paging counters advance only when at least one article
                            // arrived, so an empty page does not move them.
                            if(arrArtsTmp2.size() > 0) mCacheC.autoSkipTake(catsId2);

                            return new Object[]{pull, arrArtsTmp2, mCatAdapt, mCategoryc, args[2]};

                        case WebServices.TYPE_GET_ARTICLE://Get Article-----------------------------------------------------
                            JSONObject jObject=new JSONObject(json);
                            ClsArticle mArticle = new ClsArticle(jObject);
                            mArticle.loadTags();
                            mArticle.getCategoryName();
                            // The id is set from the requested sku after the tags and the category
                            // name are read and before the body is loaded. The cache check below
                            // uses that id.
                            mArticle.setId((String)args[0]);
                            mArticle.loadBody();
                            // Kept for offline reading, under the cache id the caller passed.
                            DataCacheController mCacheArt = new DataCacheController(mContext);
                            // An article that is already cached is updated in place. Otherwise it
                            // is added under the cache id from args[1].
                            if(mCacheArt.existsArticle(mArticle.getId())) mCacheArt.updateArticle(mArticle);
                            else mCacheArt.addArticle(mArticle, (int)args[1]);
                            // This branch returns a single ClsHolder, not an array, and marks no
                            // list for onPostExecute to touch.
                            return new ClsHolder(ClsHolder.TYPE_HOLDER_ARTICLE, mArticle);

                        case WebServices.TYPE_ADD_DEVICE:
                            // Only the parsed reply is returned, without args.
                            return new JSONObject(json);

                        case WebServices.TYPE_UPDATE_TAGS_ON:
                            // These update branches parse the reply as an object and return it
                            // with the whole args array. A reply that is not a JSON object makes
                            // them fail.
                            return new Object[]{new JSONObject(json), args};

                        case WebServices.TYPE_UPDATE_TAGS_OFF:
                            return new Object[]{new JSONObject(json), args};

                        case WebServices.TYPE_UPDATE_CATEGORIES_ON:
                            return new Object[]{new JSONObject(json), args};

                        case WebServices.TYPE_UPDATE_CATEGORIES_OFF:
                            return new Object[]{new JSONObject(json), args};

                        case WebServices.TYPE_GET_MENU://Items del menú lateral----------------------------------------------
                            JSONArray mArrDrawer=new JSONArray(json);
                            // An empty array skips the descent and yields an empty list. A name
                            // equal to the text null counts as missing, because getString yields
                            // that text for a JSON null. The descent stops at an entry without
                            // children.
                            if(mArrDrawer.length() > 0){
                                String mName = "";
                                if(mArrDrawer.getJSONObject(0).has("name")){
                                    mName = mArrDrawer.getJSONObject(0).getString("name");
                                }

                                //Bajar por los hijos hasta encontrar un nombre
                                while ((mName == null || mName.length() == 0 || mName.equals("null")) && mArrDrawer.getJSONObject(0).has("children")) {
                                    JSONObject mObjFirst = mArrDrawer.getJSONObject(0);
                                    if(mObjFirst.has("children"))
                                        mArrDrawer = mObjFirst.getJSONArray("children");

                                    if(mArrDrawer.getJSONObject(0).has("name"))
                                        mName = mArrDrawer.getJSONObject(0).getString("name");
                                }
                            }

                            ArrayList<ItemDrawer> mDrawerItems = new ArrayList<ItemDrawer>();

                            // The bound is read again on each pass. Once the loop below switches
                            // mArrDrawer to a child array, the remaining indexes run over that
                            // child array's length.
                            for(int i=0;i<mArrDrawer.length();i++){
                                JSONObject mObjItem = mArrDrawer.getJSONObject(i);
                                String mItemId = "";
                                if(mObjItem.has("_id")){
                                    mItemId = mObjItem.getString("_id");
                                }

                                // An entry without an _id is replaced by the element at the same
                                // index in its children, and mArrDrawer now points at that child
                                // array for the following indexes. One without children is kept.
                                while ((mItemId == null || mItemId.length() == 0 || mItemId.equals("null")) && mObjItem.has("children")) {
                                    if(mObjItem.has("children"))
                                        mArrDrawer = mObjItem.getJSONArray("children");

                                    // The child array must have an entry at the same index i. With
                                    // i = 2 and a child array of two entries, getJSONObject throws
                                    // and the whole menu fails.
                                    mObjItem = mArrDrawer.getJSONObject(i);
                                    if(mObjItem.has("_id"))
                                        mItemId = mObjItem.getString("_id");
                                }

                                // After any descent this is the same object as mObjItem, now taken
                                // from the current mArrDrawer.
                                JSONObject jObjectDrawer=(JSONObject) mArrDrawer.get(i);
                                ItemDrawer mDrawer = new ItemDrawer(jObjectDrawer);
                                mDrawer.validateChilds();
                                mDrawerItems.add(mDrawer);
                            }
                            // The menu comes back as a bare list of ItemDrawer, with no pull flag
                            // around it.
                            return mDrawerItems;

                        case WebServices.TYPE_GET_USER_SUBSCRIPTIONS://Obtiene carousels de preferencias del usuario-------------------------
                            // Carousels are read from settings.carousels in the reply object, and
                            // a missing key fails the parse.
                            JSONArray mArrCarousel=new JSONObject(json).getJSONObject("settings").getJSONArray("carousels");
                            ArrayList<ClsHolder> mCarouselHolders = (ArrayList<ClsHolder>) args[0];
                            ArrayList<ClsHolder> mHoldersCarousel= new ArrayList<ClsHolder>();

                            for(int i=0;i<mArrCarousel.length();i++){
                                JSONObject jsonObject=(JSONObject) mArrCarousel.get(i);
                                ClsCategory mCat = new ClsCategory(jsonObject, true);
                                mCat.initArticles();
                                ClsHolder mHold = new ClsHolder(ClsHolder.TYPE_HOLDER_CATEGORY, mCat);
                                mHoldersCarousel.add(mHold);
                            }
                            if(!pull) mAddTo = mCarouselHolders;

                            // Result: pull and the carousel holders at index 1, which are appended
                            // to args[0]'s list when this is not a refresh.
                            return new Object[]{pull, mHoldersCarousel};

                        case WebServices.TYPE_UPDATE_TAG_LAN:
                            // The parsed reply object is returned with the whole args array.
                            return new Object[]{new JSONObject(json), args};

                        case WebServices.TYPE_GET_LAST_SUBSCRIPTION:
                            JSONArray mArrTagss=new JSONArray(json);
                            // Same descent as the side menu: entries whose name or _id is empty or
                            // the text null are replaced by their children, while they have any.
                            if(mArrTagss.length() > 0){
                                String mValue = "";
                                if(mArrTagss.getJSONObject(0).has("name")){
                                    mValue = mArrTagss.getJSONObject(0).getString("name");
                                }

                                while ((mValue == null || mValue.length() == 0 || mValue.equals("null")) && mArrTagss.getJSONObject(0).has("children")) {
                                    JSONObject mObjVal = mArrTagss.getJSONObject(0);
                                    if(mObjVal.has("children"))
                                        mArrTagss = mObjVal.getJSONArray("children");

                                    if(mArrTagss.getJSONObject(0).has("name"))
                                        mValue = mArrTagss.getJSONObject(0).getString("name");
                                }
                            }

                            ArrayList<ClsSuggestion> mSuggestionss = new ArrayList<ClsSuggestion>();

                            // As in the menu, the bound follows mArrTagss, which the descent below
                            // may switch to a child array.
                            for(int i=0;i<mArrTagss.length();i++){
                                JSONObject mObjChaild = mArrTagss.getJSONObject(i);
                                String mId = "";
                                if(mObjChaild.has("_id")){
                                    mId = mObjChaild.getString("_id");
                                }

                                while ((mId == null || mId.length() == 0 || mId.equals("null")) && mObjChaild.has("children")) {
                                    if(mObjChaild.has("children"))
                                        mArrTagss = mObjChaild.getJSONArray("children");

                                    // Same index in the child array. A shorter child array throws,
                                    // and the whole result fails.
                                    mObjChaild = mArrTagss.getJSONObject(i);
                                    if(mObjChaild.has("_id"))
                                        mId = mObjChaild.getString("_id");
                                }

                                JSONObject jObjectVal=(JSONObject) mArrTagss.get(i);
                                ClsCategory mCatTag = new ClsCategory(jObjectVal, true);
                                mSuggestionss.add(new ClsSuggestion(mCatTag, mCatTag.getName(), ""));
                            }
                            // The suggestions come back with args[0] at index 1.
                            return new Object[]{mSuggestionss, args[0]};

                        case WebServices.TYPE_ADD_CAROUSEL:
                            // The reply is passed back as raw text without parsing, so a body that
                            // is not JSON still counts as a success. The same holds for the
                            // removal, author and user-change replies below.
                            return new Object[]{json, args};

                        case WebServices.TYPE_REMOVE_CAROUSEL:
                            return new Object[]{json, args};

                        case WebServices.TYPE_GET_FILTER:
                            // Filter replies must be a JSON object, or the parse fails.
                            return new Object[]{new JSONObject(json), args};

                        case WebServices.TYPE_GET_AUTHOR:
                            return new Object[]{json, args};

                        case WebServices.TYPE_CHANGE_USER:
                            return new Object[]{json, args};

                        case WebServices.TYPE_LOGOUT:
                            return new Object[]{new JSONObject(json), args};

                        case WebServices.TYPE_GET_ARTICLES_CAROUSELS:
                            JSONArray mArrArticulos;
                            // The same two reply formats are accepted as in the article-list
                            // branch.
                            if(json.startsWith("[")) mArrArticulos = new JSONArray(json);
                            else mArrArticulos=new JSONObject(json).getJSONArray("articles");

                            // Only args[1] is cast here. The adapter at args[0] is passed through
                            // untyped, so any adapter type works, unlike in the category branch.
                            ClsCategory mCategoryUltmT = (ClsCategory) args[1];
                            ArrayList<ClsHolder> mArtUltmtHolders = mCategoryUltmT.mArticles;

                            ArrayList<ClsHolder> arrHoldTm = new ArrayList<ClsHolder>();
                            for(int i=0;i<mArrArticulos.length();i++){
                                JSONObject jObjectUltm=(JSONObject) mArrArticulos.get(i);
                                ClsArticle mArticleUltm = new ClsArticle(jObjectUltm);
                                mArticleUltm.getCategoryName();
                                ClsHolder mHold = new ClsHolder(ClsHolder.TYPE_HOLDER_ARTICLE, mArticleUltm);
                                arrHoldTm.add(mHold);
                            }
                            if(!pull) mAddTo = mArtUltmtHolders;

                            // Result: pull, the new holders, the adapter, the carousel and
                            // args[2], the same layout as the category branch.
                            return new Object[]{pull, arrHoldTm, args[0], mCategoryUltmT, args[2]};

                        case WebServices.TYPE_VERIFIED_CODE:
                            return new Object[]{new JSONObject(json), args};

                        case WebServices.TYPE_LOGIN:
                            return new Object[]{new JSONObject(json), args};

                        case WebServices.TYPE_REGISTER_USER:
                            return new Object[]{new JSONObject(json), args};
                    }
                    // A type with no branch falls out of the switch and returns null, which the
                    // listener receives as a failure.
                    return null;
                }else return "no results";
            }catch (Exception ex){
                // The exception is not logged, so the listener only sees success false.
                return null;
            }
        }

        /***
         * onPostExecute
         */
        @Override
        protected void onPostExecute(Object result){
            super.onPostExecute(result);
            // A cancelled task delivers nothing. success is true when result is non-null.
            // Exceptions thrown by the listener are swallowed here.
            if (!isCancelled()) {
                try {
                    // Clearing comes before appending and before the listener call, so on a
                    // refresh the category list is already empty when the listener runs. It
                    // happens even when result is null.
                    if (mClearTo != null) mClearTo.clear();
                    if (result != null) {
                        // mAddTo is set only on loads that are not refreshes, so the list is
                        // extended here on the UI thread before the listener sees it. Each branch
                        // that sets mAddTo returns its holder list at index 1, as this cast
                        // requires.
                        if (mAddTo != null) mAddTo.addAll((ArrayList<ClsHolder>) ((Object[]) result)[1]);
                        // The listener receives the whole result, including the new items at index
                        // 1 for the list branches.
                        mEvtConexionUtil.onEvtConexionUtil(type,true,result);
                    } else { //Mostrar error.-------------------------------------------
                        mEvtConexionUtil.onEvtConexionUtil(type,false,null);
                    }
                }catch (Exception ex){}
            }
        }
    }//Final

    /***
     * CallVolley
     */
    private void callVolley(Context mContext, Object[] mData){

        // mData must hold URL, method, parameter map and tag in this order. A wrong type throws
        // here on the caller's thread, before anything is queued.
        String mURL = (String)mData[0];
        int mMethod = (int)mData[1];
        Map<String, String> mParams = (Map<String, String>)mData[2];
        String mTag = (String)mData[3];

        Log.e("URL",mURL);
        //Solo las claves: los valores pueden contener contraseñas
        Log.e("PARAMS",mParams.keySet().toString());

        firstError=false;

        if(mQueue==null) mQueue = CustomVolleyRequestQueue.getInstance(mContext).getRequestQueue();
        //Si se manda un thread
        if(mTag.contains("_")){
            // Any request in this queue still pending under the same tag is cancelled before the
            // new one is added, so repeated requests of that kind leave only the newest. Tags
            // without an underscore are never cancelled this way.
            try{mQueue.cancelAll(mTag);}catch (Exception ex){}
        }

        // Only spaces and # are encoded before the request is built.
        mURL = formatUrl(mURL);
        // The success listener receives the fields' current values. The error listener gets only
        // the listener and the tag, not args.
        mStringRequestCookies = new StringRequestCookies(mMethod, mURL, mParams,
                evtResponseString(mContext, mEvtConexionUtil, args, pull, mTag), evtErrorListenerString(mEvtConexionUtil, mTag));
        // A later callVolley with the same tag matches this tag in cancelAll.
        mStringRequestCookies.setTag(mTag);
        mStringRequestCookies.setPreferens(mSharedPreferences);

        mQueue.add(mStringRequestCookies);
    }

    /***
     * GetTagString
     */
    private String getTagString(String tag){
        // Returns -1 when there is no tag. Only the text after the first underscore is kept, and
        // callers parse it with Integer.parseInt, so that part must be a plain number.
        String mTag="-1";
        if(tag!=null){
            mTag=""+tag;
            //Separar el tag por medio del guión bajo.
            if(mTag.contains("_")){
                // Example: articles_12 gives index 8 and keeps 12, while a_b_3 keeps b_3, which
                // parseInt rejects.
                int indexOf=mTag.indexOf("_");
                if(indexOf!=-1) mTag=mTag.substring(indexOf+1);
            }
        }
        return mTag;
    }

    /**
     * Formatear url
     * @param mUrl
     * @return
     */
    private String formatUrl(String mUrl){
        // Example: news today#top becomes news%20today%23top. Other characters are sent unchanged.
        return mUrl.replace(" ", "%20").replace("#","%23");
    }

    /***
     * Listener Volley
     */
    private Response.Listener<String> evtResponseString(final Context mContext, final EvtConexionUtil mEvtConexionUtil, final Object[] args, final boolean pull, final String mTag) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESPONSE",response.toString());

                // The tag decides how the reply is parsed. getTagString keeps only the text after
                // the first underscore, so a tag written as prefix_6 runs case 6. A tag without an
                // underscore must itself be a whole number, or parseInt throws. Tag, args, pull,
                // context and listener are those of the request this reply answers, even when
                // later calls were made on this instance meanwhile.
                mTaskProcess = new TaskProcess(mContext, response, Integer.parseInt(getTagString(mTag)), mEvtConexionUtil, args, pull);
                // mTaskProcess now points at this task, so cancel stops only the parse started
                // last. If the tag's number does not parse, the line above throws and no task or
                // callback follows.
                mTaskProcess.execute();
            }
        };
    }

    /***
     * Return error
     */
    private Response.ErrorListener evtErrorListenerString(final EvtConexionUtil mEvtConexionUtil, final String mTagRequest) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    Log.e("error server", ""+error.toString());

                    // networkResponse may be null, and then no status code or body is logged.
                    if (error.networkResponse != null) {

                        Log.e("error codigo",""+error.networkResponse.statusCode);

                        if (error.networkResponse.data != null) {
                            Log.e("error data",""+new String(error.networkResponse.data));
                        }else{
                            Log.e("error data","data was null");
                        }

                    }else{
                        Log.e("error codigo","networkResponse is null");
                    }

                    // The type comes from the same tag parse as for a reply, so the listener can
                    // tell which request failed. A tag that cannot be parsed falls into the empty
                    // catch, and no callback is made.
                    mEvtConexionUtil.onEvtConexionUtil(Integer.parseInt(getTagString(mTagRequest)),false,null);
                }catch (Exception ex){
                }
            }
        };
    }

    /***
     * Metodo cancelar
     */
    public void cancel(){
        // After this instance's request is cancelled in the queue, the parse task is stopped as
        // well. cancel(true) makes onPostExecute skip the listener for a reply already being
        // parsed. Other instances' requests of the same type are left alone.
        try{
            if(mQueue!=null && mStringRequestCookies!=null)
                mStringRequestCookies.cancel();
        }catch (Exception ex){}

        try{
            if(mTaskProcess!=null)  mTaskProcess.cancel(true);
        }catch (Exception ex){}
    }

    /***
     * Interface
     */
    public interface EvtConexionUtil {
        /**
         * type is the numeric part of the request tag. success is true when result carries data,
         * and false after a network error or a failed parse. result is always null in the false
         * case.
         */
        void onEvtConexionUtil(int type, boolean success, Object result);
    }

}
