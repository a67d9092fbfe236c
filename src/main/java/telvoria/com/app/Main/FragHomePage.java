/*
 * Shows the home feed of articles for the user's country in a paged RecyclerView, with
 * pull-to-refresh, a centred loading spinner and a search bar that fetches tag suggestions.
 * Category data, the article list and paging counters live in the static mCategory, so they
 * outlive any one fragment instance. refresh checks connectivity and calls request, which asks
 * ConexionUtil for Telvoria articles or a web search depending on the search type; the answer
 * comes back through mEvtConexionUtil to setData. The progress row at the list end asks for the
 * next page, and tab buttons switch search type and restart from the first page.
 */
package telvoria.com.app.Main;

import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import telvoria.com.app.ArticleDetailActivity;
import telvoria.com.app.BrowserActivity;
import telvoria.com.app.LiveScoreDetailActivity;
import telvoria.com.app.Main.Holders.AdapterVertical;
import telvoria.com.app.MainActivity;
import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsCountry;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.R;
import telvoria.com.app.SearchTelvoriaActivity;
import telvoria.com.app.Util.AccessData.DataCache;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.WebServices;
import telvoria.com.app.Views.MaterialSearchView.MaterialSearchViewTelvoria;
import telvoria.com.app.Views.RecyclerView.HolderProgressBar;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class FragHomePage extends Fragment{
    public static String TAG = "FragHomePage";
    /**
     * Static, so a reload can be asked for from outside: while it is true, onResume schedules one
     * two seconds later, and refreshCountry(true), setData and an empty first load clear it.
     */
    public static boolean REFRESH= false;
    /**
     * Shared by every instance and kept after the fragment is destroyed; initCat creates it only
     * when null and otherwise overwrites its country fields.
     */
    private static ClsCategory mCategory = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MaterialSearchViewTelvoria mMaterialSearchView;

    /**
     * Handle to the current article request, replaced on every request and cancelled by
     * cancelTask, so only the latest one can be cancelled.
     */
    private ConexionUtil mConexionUtil;
    /**
     * Separate handle for suggestion lookups, cancelled before each new keystroke's lookup;
     * article loading and suggestions never cancel each other.
     */
    private ConexionUtil mConexionUtilQuery;

    private AdapterVertical adapter;
    private RecyclerView mRecyclerView;

    /**
     * Constructor
     */
    public FragHomePage(){}

    /***
     * Create Instance
     */
    public static FragHomePage newInstance() {
        FragHomePage mHomePage = new FragHomePage();
        mHomePage.setRetainInstance(true);
        return mHomePage;
    }

    /**
     * Se puede llamar este metodo para hacer un refresh desde activity
     */
    public void refreshCountry(boolean boolConexion){
        // The category is updated from the activity's country in both cases; only with
        // boolConexion true is the first page reloaded with the spinner.
        initCat();
        if(boolConexion){
            // Cleared before loading so the delayed check in onResume does not start a second
            // reload.
            FragHomePage.REFRESH = false;
            Log.e("LLAMADO DESDE","REFRESH COUNTRY");
            refresh(true,true);
        }
    }

    /*********************************************************************************************/
    /* 1.1 Layout
    /*********************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_home, container, false);
    }

    /**
     * 1.2 Once the layout is created
     * - Configuration
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh_by_error = true;
        // Must run before the adapter is built below, since mCategory is null until initCat first
        // creates it.
        initCat();
        initSearchView();
        noResults = view.findViewById(R.id.noResults);
        noNet = view.findViewById(R.id.noNet);
        /*SwipeRefreshLayout*/
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);
        /*RecyclerView*/
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewVertical);
        mRecyclerView.setHasFixedSize(true); //- Permite saber si el ui estara o no cambiando de altura
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(recyclerViewLayoutManager);

        // The adapter shows mCategory.mArticles itself, the same list request later passes to
        // ConexionUtil.
        adapter = new AdapterVertical(getActivity(),mCategory.mArticles,mEvtRecyclerView,mEvtHolderProgressBar);
        adapter.setTypeSearch(mCategory.get_search_type());
        initProgressBar(view);
        try{
            // A non-empty list was kept in the static mCategory by an earlier instance and is
            // shown without a network call; an empty one starts a first-page load with the
            // spinner. Any exception in this block is swallowed.
            if(mCategory.mArticles.size() == 0){
                REFRESH = false;
                // quitProgress sets this back to false when loading ends.
                adapter.saveInstanceIsNull = true;
                mRecyclerView.setAdapter(adapter);
                refresh(true,true);
            }else{
                mRecyclerView.setAdapter(adapter);
            }
        }catch (Exception ex){}
    }

    @Override
    public void onResume() {
        super.onResume();
        // When REFRESH is true the reload waits two seconds on a background thread and REFRESH is
        // checked again afterwards, so a load that cleared it in the meantime stops the delayed
        // reload.
        if(REFRESH){
            AsyncTask<String,String,String> updateUI = new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try{
                        Thread.sleep(2000);
                    }catch (Exception ex){}
                    return null;
                }
                @Override
                protected void onPostExecute(String e) {
                    super.onPostExecute(e);
                    try{
                        // isAdded guards against the fragment having been detached during the
                        // wait, because refreshCountry needs the host activity.
                        if(REFRESH && isAdded()){
                            refreshCountry(true);
                        }
                    }catch (Exception ex){}
                }
            };
            updateUI.execute();
        }
    }

    /**
     * 1.1.0 - Contantes Globales
     */
    private boolean refresh_by_error = true;
    private View noResults;
    private View noNet;
    RecyclerViewP.EvtRecyclerView mEvtRecyclerView = new RecyclerViewP.EvtRecyclerView() {
        @Override
        public void onEvtRecyclerViewClick(View v, int position, Object item) {
            // A tab button reloads from the first page only when it changes the search type;
            // tapping the active tab does nothing. Any other view is treated as an article row.
            switch (v.getId()){
                case R.id.btnOnTheWeb:
                    if(mCategory.get_search_type()!=ClsCategory.ARTICLES_ON_THE_WEB){
                        mCategory.set_search_type(ClsCategory.ARTICLES_ON_THE_WEB);
                        refresh(true,true);
                    }
                    break;
                case R.id.btnOnTelvoria:
                    if(mCategory.get_search_type()!=ClsCategory.ARTICLES_ON_TELVORIA){
                        mCategory.set_search_type(ClsCategory.ARTICLES_ON_TELVORIA);
                        refresh(true,true);
                    }
                    break;
                default://- Seleccionar articulo
                    // item is expected to be a ClsHolder; holders of other types, such as the tabs
                    // header, open nothing.
                    ClsHolder holder = (ClsHolder)item;
                    if(holder.getType() == ClsHolder.TYPE_HOLDER_ARTICLE){
                        ClsArticle mArticle = (ClsArticle)holder.getmClass();
                        // Web articles open their mobile_link in BrowserActivity; otherwise the
                        // article id goes to LiveScoreDetailActivity for live items or
                        // ArticleDetailActivity for the rest.
                        if(mArticle.isArticleWeb()){
                            Intent i = new Intent(getActivity(), BrowserActivity.class);
                            Bundle b = new Bundle();
                            b.putString("mobile_link",mArticle.getMobile_link());
                            i.putExtras(b);
                            FragHomePage.this.startActivity(i);
                        }else{
                            if(mArticle.isLive()){
                                //- En caso de ser un ligescore
                                Intent i = new Intent(getActivity(), LiveScoreDetailActivity.class);
                                Bundle b = new Bundle();
                                b.putString("id",mArticle.getId());
                                i.putExtras(b);
                                FragHomePage.this.startActivity(i);
                            }else{
                                Intent i = new Intent(getActivity(),ArticleDetailActivity.class);
                                Bundle b = new Bundle();
                                b.putString("id",mArticle.getId());
                                i.putExtras(b);
                                FragHomePage.this.startActivity(i);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onEvtRecyclerViewLongClick(View v, int position, Object item) {

        }

        @Override
        public void onEvtSwitch(View v, int position, Object item, boolean checked) {

        }
    };

    /*********************************************************************************************/
    /* 1.3 - Pull Refresh
     /*********************************************************************************************/
    /**
     * Create OnRefreshListener
     */
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // show_progress is false because the SwipeRefreshLayout shows its own spinner; inicial
            // true restarts paging.
            refresh(false, true);
        }
    };



    /*********************************************************************************************/
    /* 2 - ProgressBar
     /*********************************************************************************************/
    private ProgressBar mProgressBar = null;
    private RelativeLayout mRelativeLayout;

    /**
     * Must run before addProgressBar, which attaches the spinner to this anchor layout.
     */
    private void initProgressBar(View v) {
        mRelativeLayout = (RelativeLayout) v.findViewById(R.id.anchor);
    }


    /**
     * Adds a spinner only while mProgressBar is null, so repeated calls never stack spinners;
     * removeProgressBar resets it to null.
     */
    private void addProgressBar() {
        try {
            if (mProgressBar == null) {
                mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
                mRelativeLayout.addView(mProgressBar);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // -1 is the value of RelativeLayout.TRUE, turning the centre rule on.
                p.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                mProgressBar.setLayoutParams(p);

                mProgressBar.setVisibility(View.VISIBLE);
                Animation animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in);
                mProgressBar.startAnimation(animScale);
            }
        } catch (Exception ex) {}
    }

    private void removeProgressBar() {
        if (mProgressBar != null) {
            try {
                mProgressBar.setVisibility(View.GONE);
                Animation animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out);
                mProgressBar.startAnimation(animScale);
                mRelativeLayout.removeView(mProgressBar);
            } catch (Exception ex) {}
            // Reset outside the try, so a failed removal still lets the next addProgressBar create
            // a fresh spinner.
            mProgressBar = null;
        }
    }

    /*********************************************************************************************/
    /* 3.1 - Cancelar Tarea
    /*********************************************************************************************/
    private void cancelTask() {
        // Cancels only the article request; suggestion lookups use mConexionUtilQuery and are left
        // running.
        try {
            if (mConexionUtil != null){
                mConexionUtil.cancel();
            }
        } catch (Exception ex) {}
    }

    int loadCount =0;
    /**
     * Metodo refresh
     * @param show_progress: Mostrara animacion progressBar
     * @param inicial: Quiere decir que es una llamada comun
     * 								para reiniciar la paginacion
     */
    private void refresh(boolean show_progress,boolean inicial){
        Log.e("REFRESH","HOME");
        // Any article request still running is cancelled before a new one starts.
        cancelTask();
        NetWorkState mNetWorkState = new NetWorkState();
        // The host must be MainActivity; when offline nothing is requested, and the no-network
        // view and MainActivity.addSnack are used instead.
        if (mNetWorkState.isOnLine(getActivity())) {
            noNet.setVisibility(View.GONE);
            if (show_progress) {
                addProgressBar();
            }
            request(inicial);
        } else {
            noNet.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).addSnack();
            // Nothing is requested, so the pull spinner and the loading row end here.
            quitProgress(false);
        }
    }

    /***
     * 3 - Task
     */
    ConexionUtil.EvtConexionUtil mEvtConexionUtil =  new ConexionUtil.EvtConexionUtil() {
        // Only TYPE_GET_ARTICLES results are handled. On failure, or if setData throws while
        // unpacking the result, quitProgress(false) removes the spinners and calls the adapter's
        // clearProgress.
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object result) {
            switch (type) {
                case WebServices.TYPE_GET_ARTICLES:
                    try {
                        if (success) {
                            // result is an Object[] whose index 0 holds the initial flag, index 1
                            // the list of holders and index 3 an integer code, as read in setData.
                            setData((Object[]) result);
                        } else {
                            quitProgress(false);
                        }
                    } catch (Exception ex) {
                        quitProgress(false);
                    }
                    break;
            }
        }
    };

    /**
     * 3 - Iniciar request
     */
    private void request(boolean inicial) {
        /*Si hay conexion, hay que escoder el snak*/
        ((MainActivity) getActivity()).cancelSnack();
        /*Ocultar*/
        this.noNet.setVisibility(View.GONE);
        this.noResults.setVisibility(View.GONE);
        // Assumes the host is MainActivity, whose prefs configure each new ConexionUtil.
        mConexionUtil = new ConexionUtil(((MainActivity) getActivity()).getPrefs());
        // Telvoria articles page by skip and take: the first page asks for skip 0 and take 4 with
        // trailing argument 17, later pages use mCategory's counters with 18. Web search pages by
        // mCategory.page with an empty query string.
        if(mCategory.get_search_type()==ClsCategory.ARTICLES_ON_TELVORIA){
            if(inicial){
                mConexionUtil.getArticles(getActivity(),mEvtConexionUtil, 0, 4, inicial,mCategory.mArticles,DataCache.HOME_PAGE,mCategory.get_id(), 17);
            }else{
                mConexionUtil.getArticles(getActivity(),mEvtConexionUtil, mCategory.skip, mCategory.take, inicial,mCategory.mArticles,DataCache.HOME_PAGE,mCategory.get_id(),18);
            }
        }else{
            mConexionUtil.getArticlesSearchWeb(getActivity(),mEvtConexionUtil,mCategory.mArticles,"",mCategory.getLan(),mCategory.page,inicial);
        }
    }

    /**
     * Ends the loading state by removing the centred spinner and stopping the pull spinner.
     * withSetData true refreshes the adapter with the current search type after a page was added;
     * false calls clearProgress, as for failures, empty pages and offline cases.
     */
    private void quitProgress(boolean withSetData){
        removeProgressBar();
        /*Quitar el loading*/
        if(mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
        adapter.saveInstanceIsNull = false;
        if(withSetData){
            adapter.setTypeSearch(mCategory.get_search_type());
            adapter.notifyDataSetChanged();
        }else{
            adapter.clearProgress();
        }
    }

    private void setData(Object[] result){
        // Clearing REFRESH here keeps a pending onResume reload from running after this load.
        REFRESH = false;
        /*1.- Recuperar informacion*/
        boolean inicial = (Boolean) result[0];
        int codeApi = (Integer)result[3];
        ArrayList<ClsHolder> objects = (ArrayList<ClsHolder>) result[1];
        // A first-page result resets paging before it is advanced below.
        if(inicial) { mCategory.resetSkips();}
        if(objects != null){
            // Empty later pages go to quitProgress(false) and leave paging unchanged; an empty
            // first page is still applied, so the list keeps its tabs header.
            if(objects.size() >0 || inicial){
                if(objects.size()>0){
                    /*Next Skip*/ mCategory.nextSkips();
                }
                // The tabs header goes to index 0. Example: a first Telvoria page of 4 articles
                // becomes a list of 5 that replaces mCategory.mArticles under a new adapter.
                objects.add(0, new ClsHolder(ClsHolder.TYPE_HOLDER_TABS, null));

                if(inicial){
                    mCategory.mArticles = null;
                    mCategory.mArticles = objects;
                    // A new adapter is built rather than notifying the old one, because the list
                    // object itself is replaced.
                    adapter = new AdapterVertical(getActivity(),mCategory.mArticles,mEvtRecyclerView,mEvtHolderProgressBar);
                    adapter.setTypeSearch(mCategory.get_search_type());
                    mRecyclerView.setAdapter(adapter);
                }
                else{
                    // On later pages objects is not attached to the adapter here;
                    // quitProgress(true) only re-applies the search type and notifies.
                    quitProgress(true);
                }
                removeProgressBar();
                mSwipeRefreshLayout.setRefreshing(false);
            }else{
                quitProgress(false);
            }
        }else{
            quitProgress(false);
        }
        // For a Telvoria result with code 17, paging is reset after any nextSkips above, so the
        // following request starts from the reset counters.
        if(mCategory.get_search_type() == ClsCategory.ARTICLES_ON_TELVORIA && codeApi==17 ){
            mCategory.resetSkips();
        }
        Log.e("vemoas", "status:"+codeApi+" - "+mCategory.getSkips());
    }

    HolderProgressBar.EvtHolderProgressBar mEvtHolderProgressBar = new HolderProgressBar.EvtHolderProgressBar() {
        @Override
        public void onEvtHolderProgressBar(int requestCode, RecyclerView.Adapter adapter, Object data) {
            // Code 0 from an AdapterVertical asks for the next page: inicial false keeps paging
            // and no centred spinner is shown. Other codes are ignored.
            switch (requestCode){
                case 0:
                    if(adapter instanceof AdapterVertical){
                        loadCount++;
                        Log.e("LLAMADO DESDE","PROGRESS");
                        refresh(false,false);
                    }
                    break;
            }
        }
    };

    /**
     * Inicial ViewConfiguration
     */
    private void initCat(){
        // Needs a MainActivity host. The first call builds the category from the country with skip
        // 0 and take WebServices.TAKE; later calls reuse the object and only overwrite id, country
        // id, name, language and acronym, leaving its search type alone. Any exception is
        // swallowed.
        try{
            MainActivity mMainActivity = ((MainActivity) getActivity());
            ClsCountry mCountry = mMainActivity.getMyCountry();
            if(mCategory == null){
                mCategory = new ClsCategory("" + mCountry.getId(), mCountry.getName(), mCountry.getAcronym(), 0, WebServices.TAKE, false,mCountry.getLan());
                mCategory.setId("-129");
            }else{
                mCategory.setId("-129");
                mCategory.set_id(mCountry.getId() + "");
                mCategory.setName(mCountry.getName());
                mCategory.setLan(mCountry.getLan());
                mCategory.setSefriendly(mCountry.getAcronym());
            }
            mCategory.initArticles();
        }catch (Exception ex){}
    }

    @Override
    public void onDestroy() {
        cancelTask();
        try{
            // Lists above 200 holders are dropped from the static category; smaller ones stay so
            // the next instance can show them without reloading.
            if(mCategory.mArticles.size() > 200){
                mCategory.mArticles = null;
            }
        }catch (Exception ex){}
        super.onDestroy();
    }

    ConexionUtil.EvtConexionUtil mEvtConexionUtilQuery =  new ConexionUtil.EvtConexionUtil() {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object result) {
            // data[0] holds the suggestions; they are applied only on success and while the search
            // view exists.
            Object[] data = (Object[])result;
            if(success && mMaterialSearchView != null){
                mMaterialSearchView.setSuggestions((ArrayList<ClsSuggestion>)(ArrayList<?>)data[0]);
            }
        }
    };

    /**
     * Init Buscador
     */
    public void initSearchView(){
        // Uses getView, so it can only run once the fragment's view exists, as it does from
        // onViewCreated.
        mMaterialSearchView = (MaterialSearchViewTelvoria)getView().findViewById(R.id.search_view);
        mMaterialSearchView.setCursorDrawable(R.drawable.cursor_material_searchview);
        mMaterialSearchView.setOnQueryTextListener(new MaterialSearchViewTelvoria.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent mIntent = new Intent(FragHomePage.this.getActivity(), SearchTelvoriaActivity.class);
                Bundle b = new Bundle();
                b.putString("query",query);
                mIntent.putExtras(b);
                FragHomePage.this.startActivity(mIntent);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke cancels the previous suggestion lookup; a new one starts only for
                // non-empty text.
                if(mConexionUtilQuery!= null){mConexionUtilQuery.cancel();}
                if(newText.length() > 0){
                    mConexionUtilQuery = new ConexionUtil(((MainActivity) getActivity()).getPrefs());
                    mConexionUtilQuery.searchTags(getActivity(),mEvtConexionUtilQuery,newText);
                }
                return false;
            }
        });
        mMaterialSearchView.setOnSearchViewListener(new MaterialSearchViewTelvoria.SearchViewListener() {
            @Override
            public void onItemClick(ClsSuggestion mSuggestion) {
                mMaterialSearchView.setQuery(mSuggestion.getText(), true);
            }
            @Override
            public void onBackButtonPressed() {}
            @Override
            public void onSearchViewClosed() {}
            @Override
            public void onSearchViewShown() {}
        });
        // The search bar starts closed.
        closeSearch();
    }

    /**
     * Cerrar Input Buscador
     */
    public boolean closeSearch(){
        // Returns true only when the bar was open and got closed, so a caller can tell whether
        // anything happened; an exception counts as not closed.
        boolean closed = false;
        try{
            if(mMaterialSearchView.isSearchOpen()){
                mMaterialSearchView.closeSearch();
                closed = true;
            }
        }catch (Exception ex){}
        return closed;
    }
}
