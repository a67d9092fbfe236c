/*
 * Shows the user's subscribed topics as a vertical list of carousels, where each row holds a
 * horizontal list of articles. A load runs from onViewCreated or a swipe through refresh and
 * validateRequest, which checks the network, to request. request starts a ConexionUtil call, whose
 * answer comes back in mEvtConexionUtil and is applied by setDataCategories for the whole list or
 * by setDataCategory for one carousel. If the subscription call fails, loadCache reads the stored
 * list through DataCacheUtil, and mEvtDataCacheUtil applies it. The static mHolders list and
 * REFRESH flag are shared by every instance. The search view suggests tags and adds a carousel
 * through mEvtConexionUtilCarousel.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import telvoria.com.app.ArticleDetailActivity;
import telvoria.com.app.BrowserActivity;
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
import telvoria.com.app.Util.AccessData.DataCache;
import telvoria.com.app.Util.AccessData.DataCacheUtil;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.WebServices;
import telvoria.com.app.Views.MaterialSearchView.MaterialSearchViewMyNews;
import telvoria.com.app.Views.RecyclerView.HolderProgressBar;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

/**
 * The host activity must be MainActivity, because getActivity() is cast to it for prefs, snacks
 * and connections. Any other host fails with a ClassCastException on the first load.
 */
public class FragMyNews extends Fragment
{

    //Log
    public static String TAG = "FragMyNews";

    //Globals
    public static boolean REFRESH = false;
    private static ArrayList<ClsHolder> mHolders;

    //Instance
    private boolean refresh_by_error = true;

    //UI
    private RecyclerView mRecyclerView;
    /**
     * Rebuilt whenever mHolders is swapped for a new list object, so callers must always read the
     * field and never keep an older adapter.
     */
    private AdapterVertical adapterVertical;
    /**
     * These messages are hidden before every network request and cache read. This file never shows
     * them again.
     */
    private View noResults, noNet;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MaterialSearchViewMyNews mMaterialSearchViewMyNews;
    /**
     * Reset to a fresh empty list when the search view opens. Nothing in this file adds to it.
     */
    private ArrayList<ClsSuggestion> mSuggestionsChoice;

    //Interface
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        // A pull to refresh passes progress false, because the swipe spinner is already showing,
        // and reset true so the subscription request starts over. The third argument is not read
        // by refresh.
        @Override
        public void onRefresh()
        {
            refresh(false, true, false, null);
        }
    };

    //Progress
    private RelativeLayout mRelativeLayout;
    /**
     * Null means no centre spinner is attached. addProgressBar checks this field so at most one
     * spinner sits in mRelativeLayout at a time.
     */
    private ProgressBar mProgressBar = null;

    //Instances
    private DataCacheUtil mDataCacheUtil;
    /**
     * mConexionUtil is replaced by each request, switch toggle and carousel upload, so cancelTask
     * reaches only the latest one. mConexionUtilQuery carries tag suggestions, and
     * mConexionUtilCarousel carries the pending carousel add.
     */
    private ConexionUtil mConexionUtil,mConexionUtilQuery,mConexionUtilCarousel;

    //Constants
    private final int VERTICAL = 1, HORIZONTAL = 2;

    /**
     * setRetainInstance(true) keeps this instance, and its fields, across configuration changes.
     * onViewCreated still runs again and rebuilds every view reference.
     */
    public static FragMyNews newInstance()
    {
        FragMyNews fragment = new FragMyNews();
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public FragMyNews()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_my_news, container, false);
    }

    /**
     * The views have to be looked up before the first refresh. validateRequest touches noNet, and
     * quitProgress uses mSwipeRefreshLayout and adapterVertical, so calling refresh earlier would
     * hit null fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        //Instancia al Mensaje de no resultados o no internet
        noResults = view.findViewById(R.id.noResults);
        noNet = view.findViewById(R.id.noNet);

        //Instancia al refresLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);

        //Recycler view para la vista vertical
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewVertical);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Null only on the very first view creation in the process. Afterwards the same list
        // object is reused unless a reload replaces it.
        if (mHolders == null)
        {
            mHolders = new ArrayList<>();
        }
        adapterVertical = new AdapterVertical(getActivity(), mHolders, mEvtRecyclerView, mEvtHolderProgressBar);
        // Stays true until the first quitProgress clears it. That flag marks that the adapter was
        // built before any load finished.
        adapterVertical.saveInstanceIsNull = true;
        mRecyclerView.setAdapter(adapterVertical);
        initSearchView(view);
        initProgressBar(view);

        // An empty list triggers the first load with the centre spinner. REFRESH is cleared first
        // so onResume does not schedule a second load on top of this one.
        if (mHolders.size() == 0)
        {
            REFRESH = false;
            refresh(true, true, true, null);
        }

        //Boton para añadir Carrusel
        getView().findViewById(R.id.btnAddCarusel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The query text is the new tag. An empty query only shows a hint, and the add is
                // refused once mHolders already holds GeneralData.MAX_USER_CAROUSELS rows. For
                // example, with a limit of N and N carousels shown, the user gets the
                // max_carousels toast.
                String tag = mMaterialSearchViewMyNews.getQuery();
                if(tag.length() > 0)
                {
                    if(mHolders.size() < GeneralData.MAX_USER_CAROUSELS)
                    {
                        addCarousel(tag);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), getString(R.string.max_carousels), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.escribe_algo), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * REFRESH is a public static flag that other code can raise. When it is set, the reload is
     * delayed by two seconds on a background thread instead of blocking the UI thread.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (REFRESH)
        {
            new AsyncTask<String, String, String>()
            {
                @Override
                protected String doInBackground(String... params)
                {
                    try
                    {
                        // An interrupted sleep is ignored, so the reload just starts earlier.
                        Thread.sleep(2000);
                    } catch (Exception e)
                    {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final String result)
                {
                    super.onPostExecute(result);
                    try
                    {
                        // Checked again after the delay. A load finishing in setDataCategories may
                        // have cleared REFRESH, and the fragment may no longer be attached, in
                        // which case getActivity() would be null.
                        if (REFRESH && isAdded())
                        {
                            refreshCountry(true, true);
                        }
                    } catch (Exception ex)
                    {
                    }
                }
            }.execute();
        }
    }

    /**
     * Only stores the anchor layout. The spinner itself is created on demand by addProgressBar.
     */
    private void initProgressBar(View view)
    {
        //Referencia al relativeLayaout
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.anchor);
    }

    /**
     * Does nothing when a spinner already exists, so repeated calls never stack spinners. Any
     * exception while building or attaching the spinner is swallowed, so a failure leaves no
     * spinner rather than crashing.
     */
    private void addProgressBar()
    {
        try
        {
            if (mProgressBar == null)
            {
                //Crea un nuevo barra de progreso
                mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
                //La añade al Layaout
                mRelativeLayout.addView(mProgressBar);
                //Crea un layoutParam con propiedades horizontal y verical
                RelativeLayout.LayoutParams mlayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //Se le asigna la ubicación
                mlayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                //se coloca la posición
                mProgressBar.setLayoutParams(mlayoutParam);
                //Se hace visible la barra
                mProgressBar.setVisibility(View.VISIBLE);
                //Se configura y lanza la animación para ver la barra
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in));
            }
        } catch (
                Exception ex
                )

        {
        }
    }

    /**
     * Hides and detaches the spinner. The exit animation is started on a view that is removed
     * right away.
     */
    private void removeProgressBar()
    {
        if (mProgressBar != null)
        {
            try
            {
                //Se hace invisible al barra
                mProgressBar.setVisibility(View.GONE);
                //Se configura y se lanza la animación para ocultar la Barra de Progreso
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));
                //Se remueve esta vista de nuestro layaout
                mRelativeLayout.removeView(mProgressBar);
            } catch (Exception ex)
            {
            }
            // Cleared even when detaching threw, so the next addProgressBar builds a new spinner
            // instead of thinking one is still shown.
            mProgressBar = null;
        }
    }

    /**
     * progress adds the centre spinner, and reset is passed on to the subscription request. With a
     * non-null objects array the VERTICAL branch of request issues nothing.
     */
    public void refresh(boolean progress, boolean reset, boolean main, Object[] objects)
    {
        // Offline nothing is requested, so the pull spinner ends here.
        if (!validateRequest(progress, reset, VERTICAL, objects))
        {
            quitProgress(false);
        }
    }

    /**
     * Unlike refresh, the offline result is ignored here. Any spinner stays up until
     * MainActivity's snack or a later load ends it.
     */
    public void refreshCountry(boolean progress, boolean reset)
    {
        validateRequest(progress, reset, VERTICAL, null);
    }

    /**
     * objects must hold, in order, the row's AdapterCategoryHorizontal, its ClsCategory and its
     * Integer position, as request reads them. The first element is also used here for offline
     * cleanup.
     */
    private void refreshHorizontal(boolean progress, boolean reset, Object[] objects)
    {
        // Offline nothing is requested, so the carousel's loading row ends here.
        if (!validateRequest(progress, reset, HORIZONTAL, objects))
        {
            quitProgress(false, (AdapterCategoryHorizontal) objects[0]);
        }
    }

    /**
     * Each cancel has its own try, so a null or failing mConexionUtil does not stop the cache
     * loader from being cancelled.
     */
    private void cancelTask()
    {
        try
        {
            mConexionUtil.cancel();
        }
        catch (Exception ex)
        {
        }
        try
        {
            mDataCacheUtil.cancel();
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancels the latest connection, the cache loader and a pending carousel add, whose answer
        // would otherwise reach a detached fragment. The first two may be null, hence the
        // swallowed exceptions.
        cancelTask();
        if (mConexionUtilCarousel != null) mConexionUtilCarousel.cancel();
        super.onDestroy();
    }

    /**
     * Returns true only when the device is online and the request was issued, with the spinner
     * added first if asked. When offline it shows MainActivity's snack and returns false, and each
     * caller decides how to end its own loading state.
     */
    private boolean validateRequest(boolean progress, boolean reset, int action, Object[] objects)
    {
        if (new NetWorkState().isOnLine(getActivity()))
        {
            noNet.setVisibility(View.GONE);
            if (progress)
            {
                addProgressBar();
            }
            request(reset, action, objects);
            return true;
        }
        else
        {
            ((MainActivity) getActivity()).addSnack();
            return false;
        }
    }

    /**
     * The DataCacheUtil is created lazily once and then reused. Removing the spinner before adding
     * it again restarts the entry animation, because addProgressBar ignores a spinner that is
     * already present. The array passed in comes back to onLoad as data, with showProgress at
     * index 0 and reset at index 1.
     */
    private void loadCache(boolean showProgress, boolean reset)
    {
        if (mDataCacheUtil == null)
        {
            mDataCacheUtil = new DataCacheUtil(getActivity(), mEvtDataCacheUtil);
        }
        noNet.setVisibility(View.GONE);
        if (showProgress)
        {
            removeProgressBar();
            addProgressBar();
        }
        mDataCacheUtil.getTagsHolders(new Object[]{showProgress, reset, DataCache.MY_NEWS});
    }

    /**
     * args[0] marks a swipe or full reload and args[1] is the loaded list. A non-empty list
     * records in prefs that MY_NEWS has data. With args[0] true, the list replaces mHolders and
     * gets a new adapter. Otherwise mHolders is kept and only notified. A null or empty list ends
     * loading by clearing the vertical loading row.
     */
    private void setDataCategories(Object[] args)
    {
        REFRESH = false;
        boolean fromSwipeToRefresh = (boolean) args[0];
        ArrayList<ClsHolder> vHolders = (ArrayList<ClsHolder>) args[1];
        if (vHolders != null && vHolders.size() > 0)
        {
            SharedPreferences.Editor mEditor = ((MainActivity) getActivity()).getPrefs().edit();
            mEditor.putBoolean(GeneralData.PREF_LOAD_CACHE + DataCache.MY_NEWS, true);
            // commit writes the preference synchronously on this thread, so the flag is stored
            // before the list is shown.
            mEditor.commit();

            if (fromSwipeToRefresh)
            {
                mHolders = null;
                mHolders = vHolders;
                // A new adapter is needed because the old one still points at the replaced list
                // object.
                adapterVertical = new AdapterVertical(getActivity(), mHolders, mEvtRecyclerView, mEvtHolderProgressBar);
                mRecyclerView.setAdapter(adapterVertical);
                removeProgressBar();
                if (mSwipeRefreshLayout.isRefreshing())
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
            quitProgress(true);
        }
        else
        {
            quitProgress(false);
        }
    }

    /**
     * A reset page first rewinds the category's paging. Each non-empty page advances it with
     * nextSkips, and on a reset it also replaces the article list. For example, a reset with 10
     * articles gives resetSkips, then nextSkips, then mArticles set to those 10. A reset with 0
     * articles leaves paging rewound and the old articles in place.
     */
    private void setDataCategory(Object[] args)
    {
        //args[0] = reset
        //args[1] = vArticles
        //args[2] = horizontalAdapter
        //args[3] = category
        //args[4] = mIndexHorizontalAdapter

        boolean isRefresh = (boolean) args[0];
        ArrayList<ClsHolder> vArticles = (ArrayList<ClsHolder>) args[1];
        AdapterCategoryHorizontal horizontalAdapter = (AdapterCategoryHorizontal) args[2];
        ClsCategory category = (ClsCategory) args[3];
        int mIndexHorizontalAdapter = (int) args[4];

        if (isRefresh)
        {
            category.resetSkips();
        }

        if (vArticles != null && vArticles.size() > 0)
        {
            category.nextSkips();

            if (isRefresh)
            {
                category.mArticles = null;
                category.mArticles = vArticles;
            }
            removeProgressBar();
        }

        boolean success = false;
        // An identity check. Rows are recycled, so the adapter that asked may now show a different
        // category. In that case the row at the stored position is looked up instead.
        if (horizontalAdapter.getCategory() == category)
        {
            // When setData returns false and the page had articles, a full notifyDataSetChanged is
            // issued. An empty page only drops the loading row.
            success = horizontalAdapter.setData(category);

            if (vArticles != null && vArticles.size() > 0)
            {
                if (!success)
                {
                    horizontalAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                horizontalAdapter.clearProgress();
            }
        }
        else
        {
            // Returns null when that position is not laid out on screen. The category object still
            // holds any new articles and shows them when its row is bound again.
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mIndexHorizontalAdapter);
            if (viewHolder != null)
            {
                HolderCategory holderCategory = (HolderCategory) viewHolder;
                if (!holderCategory.horizontalAdapter.setData(category))
                {
                    holderCategory.horizontalAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each call dismisses the offline snack, hides both messages and replaces mConexionUtil with a
     * fresh connection. VERTICAL asks for the user's subscriptions under the stored user name,
     * empty when unset, and only when objects is null. HORIZONTAL loads one carousel page.
     */
    private void request(boolean reset, int action, Object[] objects)
    {
        ((MainActivity) getActivity()).cancelSnack();
        noNet.setVisibility(View.GONE);
        noResults.setVisibility(View.GONE);
        mConexionUtil = new ConexionUtil(((MainActivity) getActivity()).getPrefs());

        //Update the carousels
        switch (action)
        {
            case VERTICAL:
                if(objects == null)
                {
                    mConexionUtil.getUserSubscriptions(getActivity(), mEvtConexionUtil,
                            reset,mHolders,((MainActivity) getActivity()).getPrefs().getString(GeneralData.PREF_USER_NAME, ""));
                }
                break;
            case HORIZONTAL:
                AdapterCategoryHorizontal horizontalAdapter = (AdapterCategoryHorizontal) objects[0];
                ClsCategory category = (ClsCategory) objects[1];
                // The row's adapter keeps a reference to the connection that serves its page.
                horizontalAdapter.conexionUtil = mConexionUtil;
                int mIndexHorizontalAdapter = (int) objects[2];
                // Wraps the shared handler for this one row, so a failure can clear the loading
                // row of the adapter that asked. Every result, success or not, is still forwarded.
                ConexionUtil.EvtConexionUtil evtCarousel = new ConexionUtil.EvtConexionUtil()
                {
                    @Override
                    public void onEvtConexionUtil(int action, boolean success, Object result)
                    {
                        // A failed page carries no payload, so its carousel's loading row is
                        // cleared here.
                        if (!success) quitProgress(false, horizontalAdapter);
                        mEvtConexionUtil.onEvtConexionUtil(action, success, result);
                    }
                };
                // Type 0 uses the Telvoria carousel search, any other value the web carousel search.
                // onEvtSwitch flips a category between 0 and 1.
                if (category.get_search_type() == ClsCategory.ARTICLES_ON_TELVORIA)
                {
                    mConexionUtil.getArticlesSearchTelvoriaCarousels(getActivity(), evtCarousel, category, horizontalAdapter,mIndexHorizontalAdapter,reset);
                }
                else
                {
                    mConexionUtil.getArticlesSearchWebCarousels(getActivity(), evtCarousel, category, horizontalAdapter,mIndexHorizontalAdapter,reset);
                }
                break;
        }
    }

    /**
     * Ends both the centre spinner and the swipe spinner. A successful load redraws the whole
     * vertical list, while a failure or empty result only clears its loading row.
     */
    private void quitProgress(boolean notifySucces)
    {
        removeProgressBar();
        if (mSwipeRefreshLayout.isRefreshing())
        {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        adapterVertical.saveInstanceIsNull = false;
        if (notifySucces)
        {
            adapterVertical.notifyDataSetChanged();
        }
        else
        {
            adapterVertical.clearProgress();
        }
    }

    /**
     * A null adapter is ignored. On success both branches notify the same way, and on failure only
     * the two known adapter types have their loading row cleared.
     */
    private void quitProgress(boolean notifySucces, RecyclerView.Adapter objectAdapter)
    {
        if (objectAdapter != null)
        {
            if (notifySucces)
            {
                if (objectAdapter instanceof AdapterCategoryHorizontal)
                {
                    objectAdapter.notifyDataSetChanged();
                }
                else
                {
                    objectAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                if (objectAdapter instanceof AdapterCategoryHorizontal)
                {
                    ((AdapterCategoryHorizontal) objectAdapter).clearProgress();
                }
                else if (objectAdapter instanceof AdapterVertical)
                {
                    ((AdapterVertical) objectAdapter).clearProgress();
                }
            }
        }
    }

    /**Interfaces*/
    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil()
    {
        // Results are routed by request type. A failed subscription load falls back to the cache
        // through loadCache. An exception while applying it, such as an unexpected result shape,
        // ends loading instead. Carousel failures are already handled by the evtCarousel wrapper,
        // so only successes are applied here. A user change is only logged.
        @SuppressWarnings("unchecked")
        @Override
        public void onEvtConexionUtil(int action, boolean success, Object result)
        {
            switch (action)
            {
                case WebServices.TYPE_GET_USER_SUBSCRIPTIONS:
                    try
                    {
                        if (success)
                        {
                            setDataCategories((Object[]) result);
                        }
                        else
                        {
                            // No spinner restart is needed, and reset true makes onLoad either
                            // adopt the cached list or try the network once more.
                            loadCache(false, true);
                        }
                    }
                    catch (Exception e)
                    {
                        quitProgress(false);
                    }
                    break;
                case WebServices.TYPE_GET_ARTICLES_CAROUSELS:
                    try
                    {
                        if (success)
                        {
                            setDataCategory((Object[]) result);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case WebServices.TYPE_CHANGE_USER:
                    if (success)
                    {
                        try
                        {
                            Log.e("updateCarousel?", ((Object[]) result)[0].toString());
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Applies cache reads. The results are the stored subscription list, one category's articles,
     * or the marker that tags were added.
     */
    DataCacheUtil.EvtDataCacheUtil mEvtDataCacheUtil = new DataCacheUtil.EvtDataCacheUtil()
    {
        @Override
        public void onLoad(int requestCode, Object result, Object data)
        {
            if (requestCode == DataCacheUtil.GET_TAGS_HOLDERS)
            {
                ArrayList<ClsHolder> vHolders = (ArrayList<ClsHolder>) result;
                Object[] objects = (Object[]) data;
                boolean progress = (boolean) objects[0];
                boolean reset = (boolean) objects[1];

                // Trace for cache miss and server down: the network fails, so the cache is read
                // with reset true. The cache is empty and refresh_by_error is true, so the flag is
                // set false and one more request goes out. That fails, the cache is empty again,
                // the flag is now false, and quitProgress ends loading. Without the flag these
                // steps would loop forever.
                if (reset)
                {
                    if (vHolders != null && vHolders.size() != 0)
                    {
                        // A cache hit re-arms the single retry for the next failure.
                        refresh_by_error = true;
                        mHolders = vHolders;
                        adapterVertical = new AdapterVertical(getActivity(), mHolders, mEvtRecyclerView, mEvtHolderProgressBar);
                        mRecyclerView.setAdapter(adapterVertical);
                        quitProgress(false);
                    }
                    else
                    {
                        if (refresh_by_error)
                        {
                            refresh_by_error = false;
                            if (!validateRequest(progress, reset, VERTICAL, null))
                            {
                                quitProgress(false);
                            }
                        }
                        else
                        {
                            quitProgress(false);
                        }
                    }
                }
                else
                {
                    // Both calls to loadCache in this file pass reset true, so this branch only
                    // ends loading if another caller passes false.
                    quitProgress(false);
                    noNet.setVisibility(View.GONE);
                }
            }
            else if (requestCode == DataCacheUtil.GET_ARTICLES_CATEGORY)
            {
                // args[2] must be the row's horizontal adapter. The articles are written into its
                // current category before that row is redrawn.
                Object[] args = (Object[]) data;
                ArrayList<ClsHolder> vHolders = (ArrayList<ClsHolder>) result;
                AdapterCategoryHorizontal horizontalAdapter = (AdapterCategoryHorizontal) args[2];

                if (vHolders != null && vHolders.size() != 0)
                {
                    horizontalAdapter.getCategory().mArticles = vHolders;
                    quitProgress(true, horizontalAdapter);
                }
                else
                {
                    quitProgress(false, horizontalAdapter);
                }
            }
            else if (requestCode == DataCacheUtil.ADD_TAGS)
            {
                //requires refresh category
                SharedPreferences.Editor mEditor = ((MainActivity) getActivity()).getPrefs().edit();
                // Marks that tags need refreshing, then reloads the list from the cache with the
                // spinner.
                mEditor.putBoolean(GeneralData.PREF_AUTO_REFRESH_TAGS, true);
                mEditor.commit();

                loadCache(true, true);
            }
        }
    };
    /**
     * Handles taps from both the vertical rows and their articles.
     */
    RecyclerViewP.EvtRecyclerView mEvtRecyclerView = new RecyclerViewP.EvtRecyclerView()
    {
        @Override
        public void onEvtRecyclerViewClick(View view, int position, Object object)
        {
            // On a category, only the remove button acts. The server request is sent and the row
            // is dropped locally at once, without waiting for the answer. notifyItemRangeChanged
            // rebinds the rows after it so their positions stay current. A stale position makes
            // remove throw, which is swallowed.
            if (object instanceof ClsCategory)
            {
                ClsCategory category = (ClsCategory)object;
                if(view != null && view.getId() == R.id.btnRemoveCarousel)
                {
                    removeCarousel(category.get_id());
                    try
                    {
                        //actualiza el item del recycler
                        mHolders.remove(position);
                        adapterVertical.notifyItemRemoved(position);
                        adapterVertical.notifyItemRangeChanged(position, mHolders.size());
                    }
                    catch (Exception ex){}
                }
            }
            else
            {
                // Any other object is cast to ClsHolder, and only article holders act. A web
                // article opens BrowserActivity with "mobile_link". A live article opens
                // LiveScoreDetailActivity with "id", and any other article opens
                // ArticleDetailActivity with "id".
                ClsHolder mClsHolder = (ClsHolder) object;
                switch (mClsHolder.getType())
                {
                    case ClsHolder.TYPE_HOLDER_ARTICLE:
                        ClsArticle mClsArticle = (ClsArticle) mClsHolder.getmClass();
                        if (mClsArticle.isArticleWeb())
                        {
                            Intent intent = new Intent(getActivity(), BrowserActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("mobile_link", mClsArticle.getMobile_link());
                            intent.putExtras(mBundle);
                            startActivity(intent);
                        }
                        else
                        {
                            if (mClsArticle.isLive())
                            {
                                Intent intent = new Intent(getActivity(), LiveScoreDetailActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putString("id", mClsArticle.getId());
                                intent.putExtras(mBundle);
                                startActivity(intent);
                            }
                            else
                            {
                                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putString("id", mClsArticle.getId());
                                intent.putExtras(mBundle);
                                startActivity(intent);
                            }
                        }
                        break;
                }
            }
        }
        @Override
        public void onEvtRecyclerViewLongClick(View view, int position, Object object)
        {
        }

        @Override
        public void onEvtSwitch(View v, int position, Object obj, boolean isChecked)
        {
            // obj must be the row's AdapterCategoryHorizontal. The category toggled is the one it
            // currently shows.
            AdapterCategoryHorizontal horizontalAdapter = (AdapterCategoryHorizontal) obj;
            ClsCategory category =  horizontalAdapter.getCategory();

            // Toggles the search type: categories on Telvoria switch to 1, the rest to 0. Paging and
            // articles are cleared before the server is told, so the carousel empties at once.
            if(category.isOnTelvoria())
                category.set_search_type(ClsCategory.ARTICLES_ON_THE_WEB);
            else
                category.set_search_type(ClsCategory.ARTICLES_ON_TELVORIA);

            category.resetSkips();
            category.mArticles.clear();
            horizontalAdapter.notifyDataSetChanged();

            // The user id falls back to "1234" when none is stored. The new search type is sent as
            // its decimal string, for example "1" after switching to the web.
            String user_id = (((MainActivity) getActivity()).getPrefs().getString(GeneralData.PREF_USER_ID, "1234"));
            mConexionUtil = new ConexionUtil(((MainActivity) getActivity()).getPrefs());
            mConexionUtil.updateCarousel(getActivity(),mEvtConexionUtil,user_id,category.get_id(),category.getLan(),""+category.get_search_type());
        }
    };
    /**
     * Only action 0 is handled. For the vertical list it just clears the loading row. For a
     * carousel it loads the next page, and an empty carousel, as after a switch, gets reset true
     * so paging starts over.
     */
    HolderProgressBar.EvtHolderProgressBar mEvtHolderProgressBar = new HolderProgressBar.EvtHolderProgressBar()
    {
        @Override
        public void onEvtHolderProgressBar(int action, RecyclerView.Adapter objectAdapter, Object objects)
        {
            if (action == 0)
            {
                if (objectAdapter instanceof AdapterVertical)
                {
                    quitProgress(false);
                }
                else if (objectAdapter instanceof AdapterCategoryHorizontal)
                {
                    ArrayList<ClsHolder> vHolders = ((AdapterCategoryHorizontal) objectAdapter).getCategory().mArticles;
                    Object[] objects_loadMore = (Object[]) objects;
                    if (vHolders == null || vHolders.size() == 0)
                    {
                        refreshHorizontal(false, true, objects_loadMore);
                    }
                    else
                    {
                        refreshHorizontal(false, false, objects_loadMore);
                    }
                }
            }
        }
    };
    /**
     * result[0] must be the suggestion list. It is shown only on success and while the search view
     * exists.
     */
    ConexionUtil.EvtConexionUtil mEvtConexionUtilQuery = new ConexionUtil.EvtConexionUtil()
    {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object result)
        {
        Object[] objects = (Object[])result;
        if(success && mMaterialSearchViewMyNews != null)
        mMaterialSearchViewMyNews.setSuggestions((ArrayList<ClsSuggestion>)objects[0]);
        }
    };

    /** TAGS ABM*/
    public void initSearchView(View view)
    {
        // A new suggestion list replaces any old one on each view creation.
        mSuggestionsChoice = new ArrayList<>();
        mMaterialSearchViewMyNews = (MaterialSearchViewMyNews)view.findViewById(R.id.search_view);
        mMaterialSearchViewMyNews.setVoiceSearch(true);
        mMaterialSearchViewMyNews.setHint(getString(R.string.subcribete_a_un_tema));
        mMaterialSearchViewMyNews.setCursorDrawable(R.drawable.cursor_material_searchview);
        mMaterialSearchViewMyNews.setOnQueryTextListener(new MaterialSearchViewMyNews.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            //refresh suggestions
            if(mConexionUtilQuery != null)
            mConexionUtilQuery.cancel();

            if(newText.length() > 0)
            {
                mConexionUtilQuery = new ConexionUtil(((MainActivity)getActivity()).getPrefs());
                mConexionUtilQuery.searchTags(FragMyNews.this.getActivity(),mEvtConexionUtilQuery,newText);
            }
            return false;
        }
    });

        mMaterialSearchViewMyNews.setOnSearchViewListener(new MaterialSearchViewMyNews.SearchViewListener() {
                @Override
                public void onItemClick(ClsSuggestion mItem)
                {
                    // Copies the chosen suggestion into the query box, which is what the add
                    // button reads.
                    mMaterialSearchViewMyNews.setQuery(mItem.getText(),true);
                }
            @Override
            public void onSearchViewShown() {
            if(mSuggestionsChoice.size() > 0)
            mSuggestionsChoice = new ArrayList<>();
            }

            @Override
            public void onSearchViewClosed() {
                mSuggestionsChoice.size();
            }

            @Override public void onBackButtonPressed()
            {
            }
        });
        // Called so the search view starts closed after each view creation.
        closeSearch();
    }
    /**
     * Returns true only when the search view was open and got closed. It returns false when it was
     * already closed or when the call threw, for example before initSearchView has run.
     */
    public boolean closeSearch()
    {
        boolean close = false;
        try
        {
            if(mMaterialSearchViewMyNews.isSearchOpen())
            {
                mMaterialSearchViewMyNews.closeSearch();
                close = true;
            }
        }
        catch (Exception ex){}
        return close;
    }
    /**
     * Sends the user's whole carousel list as one JSON array. The background step builds one
     * object per holder from ClsCategory.getBuildJson. If any holder does not wrap a ClsCategory,
     * or any JSON fails to parse, it returns null and nothing is sent.
     */
    private class TaskProcess extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // ArrayList.clone is shallow, so the loop walks a separate list of the same
                // holders while the UI thread may change mHolders.
                ArrayList<ClsHolder> vHolders = (ArrayList<ClsHolder>) mHolders.clone();
                ClsCategory tempCategory;

                JSONArray jsonArray = new JSONArray();

                for(int i = 0; i< vHolders.size(); i++)
                {
                    tempCategory = (ClsCategory)vHolders.get(i).getmClass();
                    jsonArray.put(new JSONObject(tempCategory.getBuildJson()));
                }

                // Clears only the copy. mHolders is untouched.
                vHolders.clear();
                return jsonArray.toString();
            }
            catch (Exception e)
            {
                Log.e("error buildCarousels",e.getMessage().toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String carousels) {
            super.onPostExecute(carousels);
            if(carousels != null)
            {
                Log.e("carousels",carousels);
                String user_id = (((MainActivity) getActivity()).getPrefs().getString(GeneralData.PREF_USER_ID, "1234"));
                mConexionUtil = new ConexionUtil(((MainActivity) getActivity()).getPrefs());
                // The answer arrives in mEvtConexionUtil as TYPE_CHANGE_USER, where it is only
                // logged.
                mConexionUtil.changeUser(getActivity(),mEvtConexionUtil,user_id,carousels);
            }
        }
    }

    private void addCarousel(String newCarousel)
    {
        // The user id and language come from prefs, with the literal and GeneralData.DEFAULT_LAN
        // as fallbacks. The connection is kept so onDestroy can cancel a pending add.
        String user_id = (((MainActivity) getActivity()).getPrefs().getString(GeneralData.PREF_USER_ID, "1234"));
        String lan = (((MainActivity) getActivity()).getPrefs().getString(GeneralData.PREF_USER_LAN, GeneralData.DEFAULT_LAN));
        mConexionUtilCarousel = new ConexionUtil(((MainActivity) getActivity()).getPrefs());
        mConexionUtilCarousel.addCarousel(getActivity(),mEvtConexionUtilCarousel,user_id,newCarousel,lan);
    }

    /**
     * Handles answers to carousel add and remove requests.
     */
    ConexionUtil.EvtConexionUtil mEvtConexionUtilCarousel = new ConexionUtil.EvtConexionUtil()
    {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object result)
        {
            switch (type)
            {
                case WebServices.TYPE_ADD_CAROUSEL:
                    // A response starting with "[" counts as success. So does an object without
                    // "error", and either one reloads the list with the spinner. For example, a
                    // response of {"error":"msg"} shows "msg" instead. A parse failure is
                    // swallowed and nothing is reloaded. A network failure shows a connection
                    // toast.
                    if (success)
                    {
                        try
                        {
                            String response = (String)((Object[]) result)[0];
                            String error = null;
                            // an object response carrying "error" holds the message to show
                            if(!response.startsWith("["))
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                if(jsonObject.has("error"))
                                {
                                    error = jsonObject.getString("error");
                                }
                            }

                            if(error == null)
                            {
                                FragMyNews.this.refresh(true, true,false, null);
                            }
                            else
                            {
                                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                    }
                    // The search view closes after every add answer, whether it succeeded or not.
                    closeSearch();
                    break;
                case WebServices.TYPE_REMOVE_CAROUSEL:
                    // Only logged. The row was already removed locally when the button was tapped.
                    if (success)
                    {
                        try
                        {
                            JSONObject jsonObject = (JSONObject)((Object[]) result)[0];
                            Log.e("removeCarousel?",jsonObject.toString());
                            jsonObject.has("error");
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The connection is not stored in a field. Its answer comes back to mEvtConexionUtilCarousel
     * as TYPE_REMOVE_CAROUSEL.
     */
    private void removeCarousel(String carousel)
    {
        String user_id = (((MainActivity) getActivity()).getPrefs().getString(GeneralData.PREF_USER_ID, "1234"));
        new ConexionUtil(((MainActivity) getActivity()).getPrefs()).removeCarousel(getActivity(),mEvtConexionUtilCarousel,user_id,carousel);
    }

}
