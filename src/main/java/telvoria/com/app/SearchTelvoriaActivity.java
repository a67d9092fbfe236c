/*
 * Runs an article search and shows the results in a vertical list, either over the app's own
 * articles or over the web, depending on the tab chosen in the list's first row. A submitted query
 * goes through refresh, which checks connectivity, and then request, which starts a ConexionUtil
 * call; the reply comes back in mEvtConexionUtil and setData either rebuilds the list for a new
 * search or appends a page. The loading row at the end of the list calls back through
 * mEvtHolderProgressBar to fetch the next page. mCategory is the shared state for all of this:
 * query, search type, paging position, language and article list. Typing in the search view
 * fetches suggestions through a second ConexionUtil, kept apart so that it never cancels the
 * article request.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import telvoria.com.app.Main.Holders.AdapterCategoryVertical;
import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.WebServices;
import telvoria.com.app.Views.MaterialSearchView.MaterialSearchViewTelvoria;
import telvoria.com.app.Views.RecyclerView.HolderProgressBar;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class SearchTelvoriaActivity extends AppCompatActivity {
    private AdapterCategoryVertical adapterVertical;
    private ProgressBar mProgressBar = null;
    private ConexionUtil mConexionUtil;
    private ConexionUtil mConexionUtilQuery;
    private RecyclerView mRecyclerView;
    private ClsCategory mCategory;
    private SharedPreferences mSharedPreferences;
    private MaterialSearchViewTelvoria mMaterialSearchView;
    private View noResults;
    private View noNet;
    private RelativeLayout mRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_telvoria);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        //Icono de la flecha de regreso
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white);
        initBackToHome();

        // The same preferences object is passed to every ConexionUtil created later, so it must be
        // set before any request can start.
        mSharedPreferences = getSharedPreferences(GeneralData.PREFERENCES_NAME, Context.MODE_PRIVATE);
        initSearchView();

        noResults = findViewById(R.id.noResults);
        noNet = findViewById(R.id.noNet);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);

        // The adapter built here is only a placeholder until the first new search arrives, because
        // setData replaces it whenever clear is true.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(SearchTelvoriaActivity.this, LinearLayoutManager.VERTICAL, false));
        adapterVertical = new AdapterCategoryVertical(getApplicationContext(), mEvtRecyclerView, mEvtHolderProgressBar);
        mRecyclerView.setAdapter(adapterVertical);

        initProgressBar();
        //Obtener el idioma de las "Preferences"
        String lan = mSharedPreferences.getString(GeneralData.PREF_USER_LAN, GeneralData.DEFAULT_LAN);

        // The language comes from preferences; the other constructor values are starting values
        // that later calls to setQuery, set_search_type and the skip methods change.
        mCategory = new ClsCategory("", "", "", 0, WebServices.TAKE, false,lan);
        // The intent's query is only applied on a fresh start; after recreation no search is
        // started here and the centered spinner is not added.
        if (savedInstanceState == null) {
            if(getIntent().getExtras()!=null) {
                mCategory.setQuery(getIntent().getExtras().getString("query"));
            }
            // The second argument is true, as in onItemClick; the centered spinner is added next
            // because the submit listener calls refresh with animated set to false.
            mMaterialSearchView.setQuery(mCategory.getQuery(), true);
            addProgressBar();
        }
        //Se debe especificar el tipo de busqueda para actualizar correctamente los cambios de estado
        adapterVertical.setTypeSearch(mCategory.get_search_type());
    }

    private void initBackToHome(){
        findViewById(R.id.btnLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Clearing the task leaves MainActivity as the only activity, and finish ends this
                // one as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow acts like the back button, and the call still falls through to the
        // superclass.
        if(item.getItemId() == android.R.id.home){
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper is applied before the base context is attached, so views
        // inflated later pick up its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initProgressBar(){
        mRelativeLayout = (RelativeLayout)findViewById(R.id.anchor);
    }
    /**
     * Adds at most one centered spinner: the null check keeps repeated calls from stacking
     * spinners, and removeProgressBar resets the field so a later call can add a new one. The -1
     * passed to addRule is the value of RelativeLayout.TRUE.
     */
    private void addProgressBar(){
        try {
            if(mProgressBar==null) {
                mProgressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyle);
                mRelativeLayout.addView(mProgressBar);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                mProgressBar.setLayoutParams(params);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_in));
            }
        }catch(Exception e){}
    }

    /**
     * The field is set back to null even when hiding or removing the view throws, so the next
     * addProgressBar call always creates a fresh spinner.
     */
    private void removeProgressBar(){
        if(mProgressBar!=null) {
            try{
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out));
                //Eliminar la vista
                this.mRelativeLayout.removeView(mProgressBar);
            }catch (Exception e){}
            //Restablecer la variable
            mProgressBar = null;
        }
    }

    /**
     * added=true redraws the whole list after appended data. false only drops the adapter's loading
     * row when nothing new arrived.
     */
    private void quitProgress(boolean added){
        //Aplicar el tipo de busqueda
        adapterVertical.setTypeSearch(mCategory.get_search_type());
        if(added) {
            adapterVertical.notifyDataSetChanged();
        }
        else{
            adapterVertical.clearProgress();
        }
    }

    /**
     * Returns true only when a request was started. clear=true starts a new search from the first
     * page, and animated=true also shows the centered spinner. When offline, only the no-network
     * view and a toast appear, and the list is left as it was.
     */
    private boolean refresh(boolean animated, boolean clear){
        if((new NetWorkState()).isOnLine(getApplicationContext())){
            noNet.setVisibility(View.GONE);

            if(animated) {
                addProgressBar();
            }

            request(clear);

            return true;
        }
        else{
            noNet.setVisibility(View.VISIBLE);

            Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * data[0] is the clear flag and data[1] is the holder list. For example, a new search with 0
     * results resets the skips, enters the first branch because clear is true, does not advance,
     * and adds the tab row, so the list size is 1 and noResults is shown. A next-page reply with 0
     * results goes to the else branch, where quitProgress(false) only drops the loading row.
     */
    private void setData(Object[] data) {
        boolean mClear = (boolean)data[0];
        ArrayList<ClsHolder> mData = (ArrayList<ClsHolder>)data[1];

        if(mClear){
            mCategory.resetSkips();
        }

        //Si hay datos
        if (mData!=null && (mData.size()> 0 || mClear)) {
            // The paging position only advances when rows arrived, so an empty new search restarts
            // from the reset position.
            if(mData.size()>0) {
                mCategory.nextSkips();
            }

            //Agregar un elemento en la primera posicion
            mData.add(0, new ClsHolder(ClsHolder.TYPE_HOLDER_TABS, null));

            // In the append branch the list is not stored in mCategory, and the current adapter is
            // only told to redraw.
            if (mClear) {
                //Liberar memoria
                mCategory.mArticles = null;

                //Agregar datos a la categoria
                mCategory.mArticles = mData;

                // A new search gets a fresh adapter rather than reusing the old one. The search
                // type is set before setData so that the tab row is drawn for the current mode.
                adapterVertical = new AdapterCategoryVertical(getApplicationContext(), mEvtRecyclerView, mEvtHolderProgressBar);
                adapterVertical.setTypeSearch(mCategory.get_search_type());
                mRecyclerView.setAdapter(adapterVertical);
                adapterVertical.setData(mCategory);
                // Only the first row was added, so the search found nothing.
                if(mData.size()==1) noResults.setVisibility(View.VISIBLE);
            } else {
                //Aplicar los cambios
                quitProgress(true);
            }

            //Quitar la vista de cargando pagina
            removeProgressBar();
        }
        //No hay datos
        else{
            // Reached when the list is null, or when a next page came back empty.
            quitProgress(false);
        }
    }

    /**
     * Hides both status views before each request. A new ConexionUtil is created on every call. A
     * new search (mClear) cancels the previous request first, so a late reply cannot overwrite its
     * results; a next page leaves a pending search alone.
     */
    private void request(boolean mClear){
        noNet.setVisibility(View.GONE);
        noResults.setVisibility(View.GONE);

        if(mClear && mConexionUtil!=null) mConexionUtil.cancel();
        // The old instance is dropped without cancelling when loading the next page, so both
        // replies reach the same callback.
        mConexionUtil = new ConexionUtil(mSharedPreferences);

        //Tipo de busqueda
        if(mCategory.get_search_type()==ClsCategory.ARTICLES_ON_TELVORIA){
            Log.e("pull?", mClear+" skip:"+mCategory.skip);
            // Searches over the app's own articles page by skip and take; the current article list
            // and the clear flag are handed to ConexionUtil along with the query and language.
            mConexionUtil.getArticlesSearchTelvoria(getApplicationContext(),mEvtConexionUtil, mCategory.mArticles, mCategory.getQuery(),mCategory.getLan(), mCategory.getSkip(), mCategory.take, mClear);
        }
        else{
            // Web searches page by mCategory.page instead of skip and take.
            mConexionUtil.getArticlesSearchWeb(getApplicationContext(),mEvtConexionUtil, mCategory.mArticles, mCategory.getQuery(),mCategory.getLan(), mCategory.page, mClear);
        }
    }

    /**
     * Wires the submit, suggestion and item listeners, then closes the view so that the activity
     * starts with the search view closed.
     */
    public void initSearchView() {
        mMaterialSearchView = (MaterialSearchViewTelvoria) findViewById(R.id.search_view);

        //Cursor visible en el buscador
        mMaterialSearchView.setCursorDrawable(R.drawable.cursor_material_searchview);

        mMaterialSearchView.setOnQueryTextListener(new MaterialSearchViewTelvoria.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query always starts a new search (clear=true) in the current search
                // type, without the centered spinner.
                mCategory.setQuery(query);
                refresh(false, true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //Realizar la petición de las sugerencias
                if(mConexionUtilQuery!=null){
                    // Any pending suggestion request is cancelled on each keystroke, so a slower
                    // reply for older text cannot replace newer suggestions.
                    mConexionUtilQuery.cancel();
                }
                // Empty text only cancels the pending request and starts no new one.
                if(newText.length()>0){
                    mConexionUtilQuery = new ConexionUtil(mSharedPreferences);
                    mConexionUtilQuery.searchTags(getApplicationContext(),mEvtConexionUtilQuery, newText);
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
                // Choosing a suggestion puts its text into the view with the same true flag as
                // onCreate, so it goes through the submit path.
                mMaterialSearchView.setQuery(item.getText(), true);
            }

            @Override
            public void onBackButtonPressed() {
            }
        });

        closeSearch();
    }

    /*EVENTOS*/
    RecyclerViewP.EvtRecyclerView mEvtRecyclerView = new RecyclerViewP.EvtRecyclerView() {
        @Override
        public void onEvtRecyclerViewClick(View v, int position, Object mObject) {
            // The two tab buttons switch the search mode. Clicking the tab that is already active
            // does nothing. With an empty query, the mode is left unchanged, a toast is shown, and
            // row 0 (the tab row that setData inserts) is redrawn so it shows the unchanged mode
            // again.
            switch(v.getId()){
                case R.id.btnOnTheWeb:
                    mCategory.setQuery(mMaterialSearchView.getQuery());
                    if(mCategory.get_search_type()!=ClsCategory.ARTICLES_ON_THE_WEB){

                        if(mCategory.getQuery().length()>0) {
                            mCategory.set_search_type(ClsCategory.ARTICLES_ON_THE_WEB);
                            adapterVertical.setTypeSearch(mCategory.get_search_type());
                            refresh(true, true);
                        }
                        else{
                            Toast.makeText(getApplicationContext(), getString(R.string.escribe_algo), Toast.LENGTH_SHORT).show();
                            adapterVertical.notifyItemChanged(0);
                        }
                    }
                    break;
                case R.id.btnOnTelvoria:
                    mCategory.setQuery(mMaterialSearchView.getQuery());
                    if(mCategory.get_search_type()!=ClsCategory.ARTICLES_ON_TELVORIA){
                        if(mCategory.getQuery().length()>0) {
                            mCategory.set_search_type(ClsCategory.ARTICLES_ON_TELVORIA);
                            adapterVertical.setTypeSearch(mCategory.get_search_type());
                            refresh(true, true);
                        }
                        else{
                            Toast.makeText(getApplicationContext(), getString(R.string.escribe_algo), Toast.LENGTH_SHORT).show();
                            adapterVertical.notifyItemChanged(0);
                        }
                    }
                    break;
                default:

                    // Any other click is on a list row; only article holders open a screen, and
                    // holders of other types are ignored.
                    ClsHolder mHolder = (ClsHolder)mObject;

                    if(mHolder.getType() == ClsHolder.TYPE_HOLDER_ARTICLE) {
                        ClsArticle mArticle = (ClsArticle) mHolder.getmClass();

                        // Web articles open in BrowserActivity with their mobile link; live
                        // articles open LiveScoreDetailActivity by id; all others open
                        // ArticleDetailActivity by id.
                        if (mArticle.isArticleWeb()) {
                            Intent mIntent = new Intent(SearchTelvoriaActivity.this.getApplicationContext(), BrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("mobile_link", mArticle.getMobile_link());
                            mIntent.putExtras(bundle);
                            startActivity(mIntent);
                        } else if (mArticle.isLive()) {
                            Intent mIntent = new Intent(SearchTelvoriaActivity.this.getApplicationContext(), LiveScoreDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", mArticle.getId());
                            mIntent.putExtras(bundle);
                            startActivity(mIntent);
                        } else {
                            Intent mIntent = new Intent(SearchTelvoriaActivity.this.getApplicationContext(), ArticleDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", mArticle.getId());
                            mIntent.putExtras(bundle);
                            startActivity(mIntent);
                        }
                    }

                    break;
            }
        }

        @Override
        public void onEvtRecyclerViewLongClick(View v, int position, Object mObject) {

        }

        @Override
        public void onEvtSwitch(View v, int position, Object mObject, boolean active) {

        }
    };

    HolderProgressBar.EvtHolderProgressBar mEvtHolderProgressBar = new HolderProgressBar.EvtHolderProgressBar() {
        @Override
        public void onEvtHolderProgressBar(int requestCode, RecyclerView.Adapter mAdapter, Object mObject) {
            switch(requestCode){
                // Request code 0 comes from the list's loading row. It appends the next page with
                // clear=false and no centered spinner.
                case 0: refresh(false, false); break;
            }
        }
    };

    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object mObject) {
            // Only TYPE_GET_ARTICLES is handled. The spinner is removed after every reply of that
            // type, including failed replies and replies where setData throws, so a failed request
            // never leaves it spinning.
            switch(type){
                case WebServices.TYPE_GET_ARTICLES:
                    if (success) {
                        try {
                            setData((Object[]) mObject);
                        } catch (Exception e) {
                        }
                    }
                    removeProgressBar(); break;
            }
        }
    };

    ConexionUtil.EvtConexionUtil mEvtConexionUtilQuery  = new ConexionUtil.EvtConexionUtil() {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object mObject) {
            // The cast runs even when success is false. On success, mData[0] holds the suggestion
            // list.
            Object[] mData = (Object[])mObject;
            if(success){
                // A suggestion reply can arrive at any time after typing, so the view is checked
                // before use.
                if(mMaterialSearchView!=null) {
                    mMaterialSearchView.setSuggestions((ArrayList<ClsSuggestion>) mData[0]);
                }
            }
        }
    };
    /*EVENTOS*/

    /*PUBLICO*/
    public boolean closeSearch() {
        // Returns true only when an open search view was closed here; if the view is closed or an
        // exception is thrown, it returns false.
        boolean result = false;

        try{
            //Cerrar el buscador si esta abierto
            if(mMaterialSearchView.isSearchOpen()) {
                mMaterialSearchView.closeSearch();
                result = true;
            }
        }catch(Exception e){}

        return result;
    }
    /*PUBLICO*/
}
