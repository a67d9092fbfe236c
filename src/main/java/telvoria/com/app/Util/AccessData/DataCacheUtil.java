/*
 * Runs cache reads and writes off the main thread and hands each result to a listener. Every
 * public request method wraps its arguments in a Task tagged with one of the operation codes and
 * executes it. doInBackground dispatches on that code to DataCacheController. onPostExecute then
 * passes the code, the result and the original arguments to EvtDataCacheUtil.onLoad on the main
 * thread. Only the latest Task is kept, so cancel() stops just that one, and tag writes read the
 * stored country acronym from shared preferences to set the tag's language.
 */
package telvoria.com.app.Util.AccessData;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import telvoria.com.app.Main.Holders.AdapterCategoryHorizontal;
import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Util.GeneralData;

public class DataCacheUtil {

    /**
     * Used only to open shared preferences when tags are added.
     */
    private Context mContext;
    /**
     * Created in the constructor from the same context; every cache read and write below goes
     * through it.
     */
    private DataCacheController mDataCacheController;
    /**
     * Overwritten by each request, so earlier tasks keep running and still report to the listener;
     * only the most recent one can be cancelled.
     */
    private Task mTask;
    /**
     * May be null, in which case results are still computed but dropped in onPostExecute.
     */
    private EvtDataCacheUtil mEvtDataCacheUtil;

    public DataCacheUtil(final Context context, final EvtDataCacheUtil evtDataCacheUtil) {
        mContext=context;
        mDataCacheController=new DataCacheController(context);
        mEvtDataCacheUtil=evtDataCacheUtil;
    }

    /**
     * Operation codes: the same value picks the branch in Task.doInBackground and comes back as
     * onLoad's type, so one listener can tell results apart. Write operations report an empty
     * string on success, and every operation reports null when it throws.
     */
    public final static int GET_ARTICLE=0;
    public final static int GET_ARTICLES=1;
    public final static int GET_ARTICLES_CATEGORY=2;
    public final static int GET_CATEGORIES=3;
    public final static int GET_CATEGORY=4;
    public final static int GET_COUNTRIES=5;
    public final static int GET_TAGS_SUGGESTIONS=6;
    public final static int GET_TAGS_HOLDERS=7;
    public final static int GET_ARTICLES_PATH=8;
    public final static int ADD_TAGS=9;

    public final static int ADD_TAG=10;
    public final static int DELETE_TAG=11;
    public final static int UPDATE_CATEGORY=12;

    public final static int GET_TAG=13;
    public final static int UPDATE_TAG=14;

    /**
     * Each suggestion must wrap a ClsCategory; they are added to DataCache.MY_NEWS, skipping any
     * tag already stored there.
     */
    public void addTags(final ArrayList<ClsSuggestion> tags) {
        mTask=new Task(ADD_TAGS, tags);
        mTask.execute();
    }

    /**
     * The country id is boxed into the array and unboxed again in the background branch, so both
     * entries must be present.
     */
    public void updateCategory(final ClsCategory mClsCategory, int country_id) {
        Object params[]=new Object[2];
        params[0]=mClsCategory;
        params[1]=country_id;
        mTask=new Task(UPDATE_CATEGORY, params);
        mTask.execute();
    }

    public void updateTag(final ClsCategory mClsCategory) {
        Object params[]=new Object[1];
        params[0]=mClsCategory;
        mTask=new Task(UPDATE_TAG, params);
        mTask.execute();
    }

    public void addTag(final ClsCategory mClsCategory, int country_id) {
        Object params[]=new Object[2];
        params[0]=mClsCategory;
        params[1]=country_id;
        mTask=new Task(ADD_TAG, params);
        mTask.execute();
    }

    public void getTagsSuggestions() {
        mTask=new Task(GET_TAGS_SUGGESTIONS, null);
        mTask.execute();
    }

    /**
     * The query does not read this array; it reaches the listener unchanged as args.
     */
    public void getTagsHolders(final Object[] params) {
        mTask=new Task(GET_TAGS_HOLDERS, params);
        mTask.execute();
    }

    public void deleteTag(final ClsCategory mClsCategory) {
        mTask=new Task(DELETE_TAG, mClsCategory);
        mTask.execute();
    }

    /**
     * Only params[2], an Integer passed to getArticles, is read; the other slots just travel back
     * to the listener.
     */
    public void getArticles(final Object[] params) {
        mTask=new Task(GET_ARTICLES, params);
        mTask.execute();
    }

    public void getArticlesPath(final Object[] params) {
        mTask=new Task(GET_ARTICLES_PATH, params);
        mTask.execute();
    }

    /**
     * Expects params[2] to be an AdapterCategoryHorizontal and params[3] an Integer country, which
     * together resolve the cached category id.
     */
    public void getArticlesCategory(final Object[] params) {
        mTask=new Task(GET_ARTICLES_CATEGORY, params);
        mTask.execute();
    }

    /**
     * Only params[2], an Integer, is read.
     */
    public void getCategories(final Object[] params) {
        mTask=new Task(GET_CATEGORIES, params);
        mTask.execute();
    }

    /**
     * Expects params[0] to be a String key and params[1] an Integer country, both passed straight
     * to getTag.
     */
    public void getCategory(final Object[] params) {
        mTask=new Task(GET_CATEGORY, params);
        mTask.execute();
    }

    /**
     * Same array layout as getCategory, but the lookup tries DataCache.MY_NEWS before the country
     * in params[1].
     */
    public void getTag(final Object[] params) {
        mTask=new Task(GET_TAG, params);
        mTask.execute();
    }

    public void getArticle(final String path) {
        mTask=new Task(GET_ARTICLE, path);
        mTask.execute();
    }

    public void getCountries() {
        mTask=new Task(GET_COUNTRIES, null);
        mTask.execute();
    }

    /**
     * One-shot AsyncTask: type and args are fixed at construction, execute() passes no varargs,
     * and both values are read again in onPostExecute.
     */
    private class Task extends AsyncTask<Object, Void, Object> {

        private int type;
        private Object args;

        public Task(final int type,final Object args) {
            this.type=type;
            this.args=args;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                Object result;
                switch (type) {
                    case GET_ARTICLE:
                        Log.e("encontro ", "**** 0 consult "+(String)  args);
                        ClsHolder dataCache = mDataCacheController.getArticle((String) args);
                        Log.e("encontro ", "**** 1 "+(dataCache!=null?false:true));
                        ClsArticle clsArticle;
                        // The holder's class object is cast to ClsArticle and its author and tags
                        // are loaded here, so the listener receives a filled article; if no holder
                        // is found, the dereference throws and the result is null.
                        clsArticle = (ClsArticle) dataCache.getmClass();
                        clsArticle.getAuthorClass();
                        clsArticle.loadTags();

                        Log.e("encontro ", "**** 2");
                        return dataCache;
                    case GET_ARTICLES:
                        Log.e("her1", "**********1");
                        Object[] params2=(Object[]) args;
                        Log.e("her1", "**********2");
                        ArrayList<ClsHolder> dataCache2 = mDataCacheController.getArticles((Integer) params2[2]);
                        Log.e("her1", "**********3");
                        return dataCache2;
                    case GET_ARTICLES_CATEGORY:
                        Object[] params5=(Object[]) args;
                        AdapterCategoryHorizontal adapterHorizontal=(AdapterCategoryHorizontal) params5[2];
                        // The adapter's category id and the country are mapped to the id the cache
                        // stores articles under, and those articles are then read.
                        int category_id=mDataCacheController.getCatId(adapterHorizontal.getCategory().get_id(), (Integer) params5[3]);
                        result=mDataCacheController.getArticles(category_id);
                        return result;
                    case GET_CATEGORIES:
                        Object[] params6=(Object[]) args;
                        result=mDataCacheController.getCategories((Integer) params6[2]);
                        return result;
                    case GET_CATEGORY:
                        Object[] params8=(Object[]) args;
                        result = mDataCacheController.getTag((String) params8[0], (Integer) params8[1]);
                        return result;
                    case GET_COUNTRIES:
                        return mDataCacheController.getCountries(DataCache.COUNTRY);
                    case GET_TAGS_SUGGESTIONS:
                        result = mDataCacheController.getTags();
                        ArrayList<ClsSuggestion> categories = new ArrayList<ClsSuggestion>();
                        // Each category becomes a suggestion labelled with the category name and
                        // with an empty third field.
                        for (ClsCategory mItemCategory:(ArrayList<ClsCategory>) result) {
                            categories.add(new ClsSuggestion(mItemCategory, mItemCategory.getName(), ""));
                        }
                        return categories;
                    case GET_TAGS_HOLDERS:
                        result = mDataCacheController.getTags();
                        ArrayList<ClsHolder> holders = new ArrayList<>();
                        Object item = null;
                        for (ClsCategory mItemCategory:(ArrayList<ClsCategory>) result) {
                            // initArticles runs on every category before it is wrapped as a
                            // TYPE_HOLDER_CATEGORY holder.
                            mItemCategory.initArticles();
                            item = mItemCategory;
                            holders.add(new ClsHolder(ClsHolder.TYPE_HOLDER_CATEGORY, item));
                        }
                        return holders;
                    case GET_ARTICLES_PATH:
                        return null;
                    case ADD_TAGS:
                        SharedPreferences mPrefs = mContext.getSharedPreferences(
                                GeneralData.PREFERENCES_NAME, Context.MODE_PRIVATE);
                        // When no acronym is stored, the default empty string gives an empty
                        // language.
                        String lan = getLan(mPrefs.getString(GeneralData.PREF_COUNTRY_ACRONYM, ""));
                        for (ClsSuggestion mClsSuggestion:(ArrayList<ClsSuggestion>) args) {
                            ClsCategory tag = (ClsCategory) mClsSuggestion.getmClass();
                            // The existence check keeps a repeated suggestion or an already saved
                            // tag from being added twice; only new tags get the language set.
                            if (!mDataCacheController.existsTag(tag, DataCache.MY_NEWS)) {
                                tag.setLan(lan);
                                mDataCacheController.addTag(tag, DataCache.MY_NEWS);
                            }
                        }
                        return "";
                    case DELETE_TAG:
                        ClsCategory clsCategory3 = (ClsCategory) args;
                        mDataCacheController.clearTagAndArticles(clsCategory3);
                        return "";
                    case UPDATE_CATEGORY:
                        Object params3[] = (Object[]) args;
                        ClsCategory clsCategory = (ClsCategory) params3[0];
                        // The cast to int unboxes the Integer stored by updateCategory.
                        int country_id = (int) params3[1];
                        mDataCacheController.updateCategory(clsCategory, country_id);
                        return "";
                    case ADD_TAG:
                        SharedPreferences qPrefs = mContext.getSharedPreferences(
                                GeneralData.PREFERENCES_NAME, Context.MODE_PRIVATE);
                        String qLan = getLan(qPrefs.getString(GeneralData.PREF_COUNTRY_ACRONYM, ""));
                        Object params4[] = (Object[]) args;
                        ClsCategory mClsCategory = (ClsCategory) params4[0];
                        int country = (int) params4[1];
                        // Same duplicate guard as ADD_TAGS, but checked and written against the
                        // given country instead of MY_NEWS.
                        if (!mDataCacheController.existsTag(mClsCategory, country)) {
                            mClsCategory.setLan(qLan);
                            mDataCacheController.addTag(mClsCategory, country);
                        }
                        return "";
                    case GET_TAG:
                        Object[] args = (Object[]) this.args;
                        // Look in the default country first, then in the given one
                        ClsHolder dataCache1 = mDataCacheController.getTag((String) args[0], DataCache.MY_NEWS);
                        if (dataCache1 == null) {
                            Log.e("lo encontro", "22da vez");
                            dataCache1 = mDataCacheController.getTag((String) args[0], (int) args[1]);
                        } else {
                            Log.e("lo encontro", "pra vez");
                        }
                        // Null when neither lookup finds the key.
                        return dataCache1;
                    case UPDATE_TAG:
                        Object argsCategory[] = (Object[]) this.args;
                        ClsCategory mClsCategory1 = (ClsCategory) argsCategory[0];
                        mDataCacheController.updateTag(mClsCategory1);
                        return "";
                }
                // Reached only for a code with no case, since every case returns.
                return null;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (!isCancelled()) {
                    if (mEvtDataCacheUtil!=null) {
                        mEvtDataCacheUtil.onLoad(type, result, args);
                    }
                }
            } catch (Exception ex) {
                Log.e("error onLoad", "" + ex, ex);
            }
        }
    }

    /**
     * Interrupts only the task held in mTask; exceptions from cancelling are ignored.
     */
    public void cancel() {
        try {
            if (mTask!=null) mTask.cancel(true);
        } catch (Exception ex) {}
    }

    /**
     * Drops the first character, e.g. "abc" gives "bc". Concatenating with "" turns null into
     * "null", which gives "ull" rather than an exception. An empty acronym, the default while none
     * is stored, gives an empty language.
     */
    private String getLan(String lan) {
        if ("".equals(lan)) return "";
        return ("" + lan).substring(1);
    }

    /**
     * args is the same object given to the request method, so the listener can recover what the
     * request was for.
     */
    public interface EvtDataCacheUtil {
        void onLoad(int type, Object result, Object args);
    }
}
