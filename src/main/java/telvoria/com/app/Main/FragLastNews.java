/*
 * Fragment that shows a vertical list of category holders, each with its own horizontal article
 * list, filled from the network when the device is online and from a local cache otherwise.
 * Pull-to-refresh, first display and a delayed country refresh all go through refresh, then
 * validateRequest, then either request, whose results arrive in mEvtConexionUtil, or loadCache,
 * whose results arrive in mEvtDataCacheUtil. Each path ends in quitProgress, which clears the
 * overlay spinner, the swipe indicator and the adapter's loading row. Horizontal paging follows
 * the same online-or-cache split through refreshHorizontal. The static mHolders list and REFRESH
 * flag are shared by every instance. A search view offers typed suggestions and opens a search
 * screen on submit.
 */
package telvoria.com.app.Main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import telvoria.com.app.ArticleDetailActivity;
import telvoria.com.app.LiveScoreDetailActivity;
import telvoria.com.app.Main.Holders.AdapterCategoryHorizontal;
import telvoria.com.app.Main.Holders.AdapterVertical;
import telvoria.com.app.Main.Holders.HolderCategory;
import telvoria.com.app.MainActivity;
import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.R;
import telvoria.com.app.SearchTelvoriaActivity;
import telvoria.com.app.Util.AccessData.DataCache;
import telvoria.com.app.Util.AccessData.DataCacheUtil;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.WebServices;
import telvoria.com.app.Views.MaterialSearchView.MaterialSearchViewTelvoria;
import telvoria.com.app.Views.RecyclerView.HolderProgressBar;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class FragLastNews extends Fragment {
    public FragLastNews() {
    }

    /**
     * Allows one network retry when the cache returns nothing during a refresh of an empty list.
     * It is cleared by that retry, so a second empty cache result shows noNet instead of looping.
     * It is set back to true on cached success and on every view creation.
     */
    private boolean refresh_by_error = true;

    private MaterialSearchViewTelvoria mMaterialSearchView;
    /**
     * Pull-to-refresh reloads the whole list with no overlay spinner. The swipe indicator already
     * shows progress, and it is cleared later by quitProgress or setDataCategories.
     */
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh(false, true, false, null);
        }
    };
    private RelativeLayout mRelativeLayout;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar = null;
    /**
     * mConexionUtil is replaced on every request(), so cancelTask and onDestroy reach only the
     * latest list or page request. The suggestion request is kept apart, so typing cancels only
     * the previous suggestion call.
     */
    private ConexionUtil mConexionUtil, mConexionUtilQuery; //Conexion con el servicio
    private AdapterVertical adapterVertical;
    private View noNet, noResults;
    private DataCacheUtil mDataCacheUtil;


    /**
     * Passed as typeRequest to validateRequest and request. They choose between loading the
     * category list and loading one category's articles.
     */
    private final int
            VERTICAL = 1,
            HORIZONTAL = 2;


    /**
     * Network replies for both request kinds arrive here. The result is an Object[] payload whose
     * layout setDataCategories and setDataCategory document.
     */
    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object result) {
            // For type 2, exceptions are ignored, so a horizontal spinner is cleared through
            // setDataCategory, or by the request's own listener when it fails. For type 3, any
            // failure ends the progress with no data.
            switch (type) {
                case WebServices.TYPE_GET_ARTICLES_CATEGORY: //Cargar artículos de una categoría específica
                    if (success) {
                        try {
                            setDataCategory(((Object[]) result));
                        } catch (Exception e) {
                        }
                    }
                    break;
                case WebServices.TYPE_GET_CATEGORIES: //Obtener categorías con sus artículos
                    try {
                        if (success) {
                            setDataCategories(((Object[]) result));
                        } else {
                            quitProgress(false);
                        }
                    } catch (Exception e) {
                        quitProgress(false);
                    }
                    break;
            }
        }
    };
    /**
     * Cache replies arrive here. args is the same Object[] that loadCache or loadCacheHorizontal
     * passed in, so its indices must match the order built there.
     */
    DataCacheUtil.EvtDataCacheUtil mEvtDataCacheUtil = new DataCacheUtil.EvtDataCacheUtil() {

        @Override
        public void onLoad(int type, Object result, Object args) {
            switch (type) {
                case DataCacheUtil.GET_CATEGORIES://Telvoria categorías trae data vertical
                    ArrayList<ClsHolder> clsHolders = (ArrayList<ClsHolder>) result;
                    Object[] objects = ((Object[]) args);
                    // Indices follow loadCache: [hasShowProgress, isRefreshing,
                    // DataCache.LAST_NEWS].
                    boolean hasShowProgress = ((boolean) objects[0]);
                    boolean isRefreshing = ((boolean) objects[1]);
                    // Cached categories replace the list only during a refresh while nothing is
                    // loaded. In any other case the progress just ends and noNet is hidden, so a
                    // list already on screen is never overwritten from cache.
                    if (isRefreshing && FragLastNews.mHolders.size() == 0) {
                        if (clsHolders == null || clsHolders.size() == 0) {
                            if (refresh_by_error) {
                                refresh_by_error = false;
                                // Trace of a first open while offline: validateRequest fails and
                                // loadCache runs; the cache is empty, so the flag is cleared and
                                // the network is tried again. It is still offline, so
                                // validateRequest shows noNet and the snack, and the spinner is
                                // cleared here.
                                if (!validateRequest(hasShowProgress, isRefreshing, VERTICAL, null)) {
                                    quitProgress(false);
                                }
                            } else {
                                quitProgress(false);
                                noNet.setVisibility(View.VISIBLE);
                            }
                        } else {
                            refresh_by_error = true;
                            // Assigning the static field keeps the cached list for later views of
                            // any instance, so onViewCreated will not request again.
                            mHolders = clsHolders;
                            adapterVertical = new AdapterVertical(getActivity(), mHolders, mEvtRecyclerView, mEvtHolderProgressBar);
                            mRecyclerView.setAdapter(adapterVertical);
                            quitProgress(false);
                        }
                    } else {
                        quitProgress(false);
                        noNet.setVisibility(View.GONE);
                    }
                    break;
                case DataCacheUtil.GET_ARTICLES_CATEGORY:
                    Object[] objects2 = ((Object[]) args);
                    ArrayList<ClsHolder> clsArticles = (ArrayList<ClsHolder>) result;
                    // Indices follow loadCacheHorizontal: [hasShowProgress, isRefreshing, adapter,
                    // DataCache.LAST_NEWS].
                    AdapterCategoryHorizontal adapterCategoryHorizontal = (AdapterCategoryHorizontal) objects2[2];
                    if (clsArticles == null || clsArticles.size() == 0) {
                        quitProgress(false, adapterCategoryHorizontal);
                    } else {
                        // Cached articles replace the category's whole list rather than being
                        // appended. The quitProgress overload then notifies a horizontal adapter
                        // only while its isLiving is set.
                        adapterCategoryHorizontal.getCategory().mArticles = clsArticles;
                        quitProgress(true, adapterCategoryHorizontal);
                    }
                    break;
            }

        }
    };
    /**
     * Only article holders react to a click. A live article opens the live score screen and any
     * other article opens the detail screen; both get the article id under "id". Other holder
     * types are ignored.
     */
    RecyclerViewP.EvtRecyclerView mEvtRecyclerView = new RecyclerViewP.EvtRecyclerView() {
        @Override
        public void onEvtRecyclerViewClick(View v, int pos, Object obj) {
            ClsHolder o = ((ClsHolder) obj);
            if (o.getType() == ClsHolder.TYPE_HOLDER_ARTICLE) { //Holder de artículo
                ClsArticle article = ((ClsArticle) o.getmClass());
                if (article.isLive()) {
                    Intent intent = new Intent(getActivity(), LiveScoreDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", ((((ClsArticle) o.getmClass()).getId())));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", ((((ClsArticle) o.getmClass()).getId())));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        }

        @Override
        public void onEvtSwitch(View v, int pos, Object obj, boolean isChecked) {

        }

        @Override
        public void onEvtRecyclerViewLongClick(View v, int pos, Object obj) {
        }
    };
    HolderProgressBar.EvtHolderProgressBar mEvtHolderProgressBar = new HolderProgressBar.EvtHolderProgressBar() {//Request de cargado de json en horizontal o vertical
        @Override
        public void onEvtHolderProgressBar(int requestCode, RecyclerView.Adapter adapter, Object data) {
            // Only code 0 is handled. Vertical just ends the progress. Horizontal loads the next
            // page silently and passes the payload through as [adapter, category,
            // adapterPosition].
            if (requestCode == 0) {
                if (adapter instanceof AdapterVertical) {
                    quitProgress(false);
                } else if (adapter instanceof AdapterCategoryHorizontal) {
                    refreshHorizontal(false, false, ((Object[]) data));
                }
            }
        }
    };
    /**
     * Suggestion replies carry the suggestion list at index 0. Failed replies change nothing, and
     * a null search view is skipped.
     */
    ConexionUtil.EvtConexionUtil mEvtConexionUtilQuery = new ConexionUtil.EvtConexionUtil() {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object result) {
            Object[] object = ((Object[]) result);

            if (success) {
                if (mMaterialSearchView != null) {
                    mMaterialSearchView.setSuggestions(((ArrayList<ClsSuggestion>) object[0]));
                }
            }
        }
    };

    /**
     * Static, so it is shared by all instances. When it is set, onResume schedules refreshCountry.
     * onViewCreated clears it when it starts its own load, and setDataCategories clears it on
     * every network reply.
     */
    public static boolean REFRESH = false;
    /**
     * Static, so a recreated view reuses the categories already loaded and skips the network.
     * refresh and the data callbacks replace it wholesale.
     */
    private static ArrayList<ClsHolder> mHolders;


    public static FragLastNews newInstance() {
        FragLastNews fragment = new FragLastNews();
        // The fragment instance is kept across configuration changes, so its listener fields and
        // connections survive the recreation of the view.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_last_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh_by_error = true;
        noResults = view.findViewById(R.id.noResults);
        noNet = view.findViewById(R.id.noNet);

        //Instanciar la vista de búsqueda
        initSearchView();
        //Instanciar refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);
        //Instanciar Recycler Vertical
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewVertical);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //Cargar adaptador Vertical para el recycler
        mHolders = (mHolders == null) ? new ArrayList<ClsHolder>() : mHolders;
        adapterVertical = new AdapterVertical(getActivity(), mHolders, mEvtRecyclerView, mEvtHolderProgressBar);
        // Stays true until the first quitProgress call sets it to false.
        adapterVertical.saveInstanceIsNull = true;
        mRecyclerView.setAdapter(adapterVertical);
        //Instanciar contenedor del progress
        initProgressBar(view);

        // A load happens only when nothing is held yet. REFRESH is cleared because this load
        // already covers a pending country refresh.
        if (mHolders.size() == 0) {
            REFRESH = false;
            //Refrescar los articulos de la actividad
            refresh(true, true, true, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits two seconds on a background thread, then refreshes on the main thread. REFRESH and
        // isAdded are checked again there because the flag may have been cleared, or the fragment
        // detached, during the wait. Any exception is dropped.
        if (REFRESH) {
            new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        if (REFRESH && isAdded())
                            refreshCountry(true);
                    } catch (Exception e) {
                    }
                }
            }.execute();
        }
    }

    private void initProgressBar(View v) {
        mRelativeLayout = (RelativeLayout) v.findViewById(R.id.anchor);
    }

    /**
     * At most one spinner exists, because a new one is built only while the field is null. It is
     * centered in the anchor layout and animated in. Failures such as a detached activity are
     * swallowed.
     */
    private void addProgressBar() {
        try {
            if (mProgressBar == null) {
                mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
                mRelativeLayout.addView(mProgressBar);
                RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mProgressBar.setLayoutParams(mLayoutParams);
                mProgressBar.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in);
                mProgressBar.startAnimation(anim);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The field is nulled even when removal threw, so the next addProgressBar always builds a
     * fresh spinner.
     */
    private void removeProgressBar() {
        if (mProgressBar != null) {
            try {
                mProgressBar.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out);
                mProgressBar.startAnimation(anim);
                mRelativeLayout.removeView(mProgressBar);
            } catch (Exception e) {
            }
            mProgressBar = null;
        }
    }

    /**
     * Each cancel has its own try block, so a failure in one does not skip the other. The
     * suggestion request is not touched.
     */
    private void cancelTask() {
        try {
            if (mDataCacheUtil != null)
                mDataCacheUtil.cancel();
        } catch (Exception e) {
        }
        try {
            if (mConexionUtil != null)
                mConexionUtil.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * isLoadCache is not read. Earlier cache and network work is cancelled before the new request;
     * offline, the cached categories are loaded instead.
     */
    private void refresh(boolean hasShowProgress, boolean isRefreshing, boolean isLoadCache, Object[] data) {
        cancelTask();
        if (!validateRequest(hasShowProgress, isRefreshing, VERTICAL, data))
            loadCache(hasShowProgress, isRefreshing);
    }

    /**
     * Either field may still be null if nothing was loaded; the resulting exception is caught.
     */
    @Override
    public void onDestroy() {
        try {
            mConexionUtil.cancel();
        } catch (Exception e) {
        }
        try {
            mDataCacheUtil.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * data is [adapter, category, adapterPosition]. Offline, the cached articles for the adapter's
     * category are loaded instead.
     */
    private void refreshHorizontal(boolean hasShowProgress, boolean isRefreshing, Object[] data) {
        if (!validateRequest(hasShowProgress, isRefreshing, HORIZONTAL, data))
            loadCacheHorizontal(hasShowProgress, isRefreshing, ((AdapterCategoryHorizontal) data[0]));
    }

    /**
     * Shares the lazily created DataCacheUtil and its callback with loadCache. The request kind
     * tells the two replies apart in onLoad.
     */
    private void loadCacheHorizontal(boolean hasShowProgress, boolean isRefreshing, AdapterCategoryHorizontal mAdapter) {
        if (mDataCacheUtil == null)
            mDataCacheUtil = new DataCacheUtil(getActivity(), mEvtDataCacheUtil);
        noNet.setVisibility(View.GONE);
        // The spinner is removed first because addProgressBar does nothing while one exists. This
        // forces a fresh spinner and replays its animation.
        if (hasShowProgress) {
            removeProgressBar();
            addProgressBar();
        }
        mDataCacheUtil.getArticlesCategory(new Object[]{hasShowProgress, isRefreshing, mAdapter, DataCache.LAST_NEWS});
    }

    /**
     * Returns true only when online and a request has been issued. Offline, it clears a horizontal
     * loading row, shows noNet and asks MainActivity for its snack, then returns false so the
     * caller can fall back to the cache. loadCache hides noNet again at once, so noNet stays
     * visible only if the cache callback shows it.
     */
    private boolean validateRequest(boolean hasShowProgress, boolean isRefreshing, int typeRequest, Object[] data) {
        if (new NetWorkState().isOnLine(getActivity())) {
            noNet.setVisibility(View.GONE);
            if (hasShowProgress)
                addProgressBar();
            request(isRefreshing, typeRequest, data);
            return true;
        } else {
            if (typeRequest == HORIZONTAL) {
                ((AdapterCategoryHorizontal) data[0]).clearProgress();
            }
            noNet.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).addSnack();
        }
        return false;
    }

    /**
     * The array order here must match the indices read in onLoad for GET_CATEGORIES.
     */
    private void loadCache(boolean hasShowProgress, boolean isRefreshing) {
        if (mDataCacheUtil == null)
            mDataCacheUtil = new DataCacheUtil(getActivity(), mEvtDataCacheUtil);
        noNet.setVisibility(View.GONE);
        if (hasShowProgress) {
            removeProgressBar();
            addProgressBar();
        }
        mDataCacheUtil.getCategories(new Object[]{hasShowProgress, isRefreshing, DataCache.LAST_NEWS});
    }

    /**
     * The payload is laid out as [isRefreshing, categories]. Any reply clears the pending
     * country refresh.
     */
    private void setDataCategories(Object[] objects) {
        // Cleared on every reply, empty or not, so a pending delayed country refresh is dropped
        // once any list arrives.
        REFRESH = false;
        boolean isRefreshing = ((boolean) objects[0]);
        ArrayList<ClsHolder> clsHolders = ((ArrayList<ClsHolder>) objects[1]);
        if (clsHolders != null) {
            // An empty list still counts during a refresh: it replaces the list and sets the
            // per-section cache preference. Without a refresh, a non-empty reply only notifies the
            // adapter and the mHolders object is left in place. An empty reply clears the loading
            // row.
            if (clsHolders.size() > 0 || isRefreshing) {
                SharedPreferences.Editor mEditor = (((MainActivity) getActivity()).getPrefs()).edit();
                mEditor.putBoolean(GeneralData.PREF_LOAD_CACHE + DataCache.LAST_NEWS, true);
                mEditor.commit();
                if (isRefreshing) {
                    mHolders = null;
                    mHolders = clsHolders;
                    adapterVertical = new AdapterVertical(getActivity(), mHolders, mEvtRecyclerView, mEvtHolderProgressBar);
                    mRecyclerView.setAdapter(adapterVertical);
                    removeProgressBar();
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                }
                quitProgress(true);
            } else {
                quitProgress(false);
            }
        } else {
            quitProgress(false);
        }
    }

    /**
     * The payload is laid out as [isRefreshing, articles, adapter, category, adapterPosition].
     * Paging skips restart on a fresh load and advance only when articles arrived.
     */
    private void setDataCategory(Object[] objects) {
        boolean isRefreshing = ((boolean) objects[0]);
        ArrayList<ClsHolder> articles = ((ArrayList<ClsHolder>) objects[1]);
        AdapterCategoryHorizontal mAdapter = ((AdapterCategoryHorizontal) objects[2]);
        ClsCategory category = ((ClsCategory) objects[3]);
        int getAdapterPosition = ((int) objects[4]);
        // Trace of a refresh that returns 10 articles: skips are reset, then advanced once, and
        // the category's list is replaced. A later page that returns 0 articles leaves skips
        // unchanged, and only the loading row is cleared.
        if (isRefreshing) category.resetSkips();

        if (articles != null && articles.size() > 0) {
            category.nextSkips();
            if (isRefreshing) {
                category.mArticles = null;
                category.mArticles = articles;
            }
        }

        // The adapter that asked for the page may have been rebound to another category by
        // recycling. In that case the holder at the saved adapter position is updated instead. If
        // that row is off screen (null holder), only the category data has changed.
        if (mAdapter.getCategory() == category) {
            if (articles != null && articles.size() > 0) {//Proviene de la vista horizontal
                // When setData returns false, the adapter is notified here instead.
                if (!mAdapter.setData(category))
                    mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.clearProgress();
            }
        } else {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(getAdapterPosition);
            if (holder != null) {
                HolderCategory holderCategory = ((HolderCategory) holder);
                if (!holderCategory.horizontalAdapter.setData(category)) {
                    holderCategory.horizontalAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each call builds a new ConexionUtil and replaces the field, so only the latest request can
     * be cancelled. For VERTICAL, a request is sent only when data is null.
     */
    private void request(boolean isRefreshing, int opcRequest, Object[] data) {
        ((MainActivity) getActivity()).cancelSnack();
        noNet.setVisibility(View.GONE);
        noResults.setVisibility(View.GONE);
        mConexionUtil = new ConexionUtil(((MainActivity) getActivity()).getPrefs());
        switch (opcRequest) {
            case VERTICAL:
                if (data == null) {
                    // Sends the current holders, the LAST_NEWS section, the stored user name
                    // (empty if unset) and the acronym of MainActivity's country.
                    mConexionUtil.getDeviceCategories(getActivity(), mEvtConexionUtil, isRefreshing, mHolders, DataCache.LAST_NEWS, ((MainActivity) getActivity()).getPrefs().getString(GeneralData.PREF_USER_NAME, ""), "" + ((MainActivity) getActivity()).getMyCountry().getAcronym());
                }
                break;
            case HORIZONTAL://Articulos de una categoría
                AdapterCategoryHorizontal mAdapter = ((AdapterCategoryHorizontal) data[0]);
                ((AdapterCategoryHorizontal) data[0]).conexionUtil = mConexionUtil;
                ClsCategory category = ((ClsCategory) data[1]);
                int getAdapterPosition = ((int) data[2]);
                mConexionUtil.getArticlesCategory(getActivity(), new ConexionUtil.EvtConexionUtil() {
                    @Override
                    public void onEvtConexionUtil(int type, boolean success, Object result) {
                        // A failed page carries no payload, so the category's loading row is
                        // cleared here.
                        if (!success) quitProgress(false, mAdapter);
                        mEvtConexionUtil.onEvtConexionUtil(type, success, result);
                    }
                }, isRefreshing, category, mAdapter, getAdapterPosition);
                break;
        }
    }

    /**
     * Ends both progress forms for the vertical list. hasData true redraws the whole list; false
     * only clears the adapter's loading row.
     */
    private void quitProgress(boolean hasData) {
        removeProgressBar();
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        adapterVertical.saveInstanceIsNull = false;
        if (hasData) {
            adapterVertical.notifyDataSetChanged();
        } else {
            adapterVertical.clearProgress();
        }
    }

    /**
     * A null adapter is ignored. With data, a horizontal adapter is redrawn only while isLiving is
     * set, and any other adapter always. Without data, the loading row of either known adapter
     * type is cleared.
     */
    private void quitProgress(boolean hasData, RecyclerView.Adapter adapter) {
        if (adapter != null) {
            if (hasData) {
                if (adapter instanceof AdapterCategoryHorizontal) {
                    if (((AdapterCategoryHorizontal) adapter).isLiving) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (adapter instanceof AdapterCategoryHorizontal) {
                    ((AdapterCategoryHorizontal) adapter).clearProgress();
                } else if (adapter instanceof AdapterVertical) {
                    ((AdapterVertical) adapter).clearProgress();
                }
            }
        }
    }

    /**
     * A false argument does nothing. A true argument runs a full list refresh with the overlay
     * spinner, going to the network or to the cache.
     */
    public void refreshCountry(boolean isRefreshing) {
        if (isRefreshing)
            refresh(true, true, false, null);
    }


    /**
     * Needs getView() to be non-null, so it is called from onViewCreated after inflation.
     * Submitting opens the search screen with the text under "query". Each text change cancels the
     * previous suggestion call, and empty text starts no new one.
     */
    public void initSearchView() {
        mMaterialSearchView = (MaterialSearchViewTelvoria) getView().findViewById(R.id.search_view);
        mMaterialSearchView.setCursorDrawable(R.drawable.cursor_material_searchview);
        mMaterialSearchView.setOnQueryTextListener(new MaterialSearchViewTelvoria.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Intent intent = new Intent(getActivity(), SearchTelvoriaActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("query", s);
                intent.putExtras(bundle);
                startActivity(intent);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (mConexionUtilQuery != null)
                    mConexionUtilQuery.cancel();
                if (s.length() > 0) {
                    mConexionUtilQuery = new ConexionUtil(((MainActivity) getActivity()).getPrefs());
                    mConexionUtilQuery.searchTags(getActivity(), mEvtConexionUtilQuery, s);
                }
                return false;
            }
        });
        mMaterialSearchView.setOnSearchViewListener(new MaterialSearchViewTelvoria.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {

            }

            @Override
            public void onItemClick(ClsSuggestion item) {
                // The chosen suggestion's text is put into the query field with the flag set to
                // true.
                mMaterialSearchView.setQuery(item.getText(), true);
            }

            @Override
            public void onBackButtonPressed() {

            }
        });
        //Ocultar la vista de búsqueda
        closeSearch();
    }

    /**
     * Returns true only when an open search was closed. A search view that is missing or throws
     * yields false.
     */
    public boolean closeSearch() {
        boolean search = false;
        try {
            if (mMaterialSearchView.isSearchOpen()) {
                mMaterialSearchView.closeSearch();
                search = true;
            }
        } catch (Exception e) {
        }
        return search;
    }


}
