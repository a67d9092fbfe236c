/*
 * Shows one author's profile header and a paged list of their articles. onCreate reads the
 * "author" extra only for its username, and getAuthor fetches the full profile. setData then fills
 * the header and starts the first article load through refresh, validateRequest and request. Both
 * web results come back through one ConexionUtil callback. Article pages reach setDataCategories,
 * which advances the skip/take counters kept on mAuthor and either swaps in a new adapter or
 * redraws the existing one. Pull-to-refresh reloads from the start, and the list's progress holder
 * asks for the next page.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import telvoria.com.app.Main.Holders.AdapterVertical;
import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsAuthor;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Util.AccessData.DataCache;
import telvoria.com.app.Util.Analytics.AnalyticsManager;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.ShareUtil;
import telvoria.com.app.Util.WebServices;
import telvoria.com.app.Views.RecyclerView.HolderProgressBar;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class AuthorActivity extends AppCompatActivity {
    private ClsHolder mClsHolder;
    /**
     * List shown by the adapter and handed to ConexionUtil with every article request. A reset
     * page replaces it with a new list, so the adapter must be rebuilt at the same time or it
     * keeps drawing the old list.
     */
    private ArrayList<ClsHolder> mHolders;
    private RecyclerView mRecyclerView;
    private AdapterVertical adapterVertical;
    private SharedPreferences preferences;
    private ConexionUtil mConexionUtil;

    private ImageView mImageView;
    private View noNet;
    private View noResults;
    private CollapsingToolbarLayout collapsingToolbar;

    private ImageView imageViewAvatar;
    private TextView txtAuthor;
    private TextView txtOcupation;
    private TextView txtBio;

    /**
     * Stays empty until the intent extra is parsed, and getAuthor sends it exactly as held.
     */
    private String username = "";

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Carries the skip/take paging counters that getArticlesAuthor reads. setData replaces it with
     * a new object built from the fetched profile, so counters set on the intent-built object are
     * not carried over.
     */
    private ClsAuthor mAuthor;

    /**
     * Pull-to-refresh asks for a reset load without the centred progress bar, because the swipe
     * layout already shows its own spinner.
     */
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh(false, true);
        }
    };

    private RelativeLayout mRelativeLayout;
    /**
     * Null means no centred spinner is on screen. addProgressBar and removeProgressBar use it as
     * the flag, so at most one spinner is added at a time.
     */
    private ProgressBar mProgressBar = null;
    private AnalyticsManager mAnalyticsManager;

    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object data) {
            // Type 1 returns article pages and 2123 returns the author profile. For type 1 the data
            // is used only on success. Otherwise, or when the cast fails, only the loading
            // indicators are cleared, so the list never stays stuck loading.
            switch(type) {
                case WebServices.TYPE_GET_ARTICLES:
                    try {
                        if (success) {
                            // setDataCategories expects the data as an Object[] holding the reset
                            // flag first and the page of holders second.
                            setDataCategories((Object[]) data);
                        }
                        else {
                            quitProgress(false);
                        }
                    } catch (Exception ex) {
                        quitProgress(false);
                    }
                    break;
                case WebServices.TYPE_GET_AUTHOR:
                    try {
                        // The profile is expected as a String in the first slot. A failed cast or
                        // a bad payload is only logged, so the header stays empty and no article
                        // load is started.
                        Object[] newData = (Object[]) data;
                        String author = (String) newData[0];
                        setData(author);
                    } catch(Exception ex) {
                        Log.e("error es", "" + ex.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Only article holders react to a tap. Live articles open LiveScoreDetailActivity and all
     * others open ArticleDetailActivity, and both receive the article id under the key "id".
     */
    RecyclerViewP.EvtRecyclerView mEvtRecyclerView = new RecyclerViewP.EvtRecyclerView() {
        @Override
        public void onEvtRecyclerViewClick(View view, int position, Object data) {
            ClsHolder holder = (ClsHolder) data;
            switch(holder.getType()) {
                case ClsHolder.TYPE_HOLDER_ARTICLE:
                    ClsArticle mArticle = (ClsArticle) holder.getmClass();
                    if(mArticle.isLive()) {
                        Intent intent = new Intent(getApplicationContext(), LiveScoreDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", mArticle.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(getApplicationContext(), ArticleDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", mArticle.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
            }
        }

        @Override
        public void onEvtSwitch(View view, int position, Object data, boolean isOn) {

        }

        @Override
        public void onEvtRecyclerViewLongClick(View view, int position, Object data) {

        }
    };

    /**
     * The list's progress-bar holder calls back here. Request code 0 fetches the next page with
     * mainTask false, so items are appended and no centred spinner is added. Any other code is
     * ignored.
     */
    HolderProgressBar.EvtHolderProgressBar mEvtHolderProgressBar = new HolderProgressBar.EvtHolderProgressBar() {
        @Override
        public void onEvtHolderProgressBar(int requestCode, RecyclerView.Adapter adapter, Object data) {
            if (requestCode == 0) {
                refresh(false, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);

        // Add toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white);

        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);

        preferences = getSharedPreferences(GeneralData.PREFERENCES_NAME, MODE_PRIVATE);
        mImageView = (ImageView) findViewById(R.id.image_header);
        imageViewAvatar = (ImageView) findViewById(R.id.imageViewAvatar);
        txtAuthor = (TextView) findViewById(R.id.txtAvatar);
        txtOcupation = (TextView) findViewById(R.id.txtOcupation);
        txtBio = (TextView) findViewById(R.id.txtBio);
        noResults = findViewById(R.id.noResults);
        noNet = findViewById(R.id.noNet);

        // Swipe refresh loading
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);

        // Prepare recycler view
        mRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerViewVertical);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter is bound to an empty list at once, so the RecyclerView has an adapter before
        // any data arrives.
        mHolders = new ArrayList<>();
        adapterVertical = new AdapterVertical(this, mHolders, mEvtRecyclerView, mEvtHolderProgressBar);
        mRecyclerView.setAdapter(adapterVertical);

        // Must run before any addProgressBar call, which adds the spinner to the layout found
        // here.
        initProgressBar();

        // Without extras nothing is fetched and the screen stays empty. The ClsAuthor built here
        // serves only to get the username, because the full profile comes later from getAuthor.
        if(this.getIntent().getExtras() != null) {
            mAuthor = new ClsAuthor(this.getIntent().getExtras().getString("author"));
            username = mAuthor.getUsername();
            getAuthor();
        }
    }

    // Create the analytics manager if needed
    @Override
    protected void onStart() {
        super.onStart();
        if (mAnalyticsManager == null) {
            mAnalyticsManager = new AnalyticsManager();
        }
    }

    @Override
    protected void onStop() {
        if (mAnalyticsManager == null) {
            mAnalyticsManager = new AnalyticsManager();
        }

        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                // The home arrow acts as the back button. Both handled cases still fall through to
                // the superclass, and its result is returned.
                super.onBackPressed();
                break;
            case R.id.action_share:
                ShareUtil mShareUtil = new ShareUtil(this);
                // The shared link is the site address with the current author's username appended.
                mShareUtil.share("https://www.news-site.example/"+mAuthor.getUsername());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Initialize progress bar relative layout
     */
    private void initProgressBar() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.anchor);
    }

    /**
     * Add loading progress bar (if not already loading)
     */
    private void addProgressBar() {
        try {
            // The null check keeps repeated calls from stacking spinners. The new bar is added to
            // the anchor layout, centred in it, and then scaled in.
            if (mProgressBar == null) {
                mProgressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyle);
                mRelativeLayout.addView(mProgressBar);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mProgressBar.setLayoutParams(layoutParams);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_in));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Remove loading progress bar (if currently showing)
     */
    private void removeProgressBar() {
        if (mProgressBar != null) {
            try {
                // The view is hidden and removed right after its scale-out animation starts. The
                // field is cleared even if removal throws, so the next addProgressBar can create a
                // fresh bar.
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out));
                mRelativeLayout.removeView(mProgressBar);
            } catch (Exception ex) {
            }
            mProgressBar = null;
        }
    }

    /**
     * Call to refresh data if needed
     * @param addLoading check if need to add a progress bar despite already loading
     * @param mainTask (true) call the data to reset the recycler view (false) just add element
     */
    private void refresh(boolean addLoading, boolean mainTask) {
        // This only forwards to validateRequest, and the boolean it returns is dropped.
        validateRequest(addLoading, mainTask);
    }

    /**
     * Check if we can refresh data bases on Internet availability
     * @param addLoading check if need to add a progress bar despite already loading
     * @param mainTask (true) call the data to reset the recycler view (false) just add element
     * @return true if can make request (internet) or false
     */
    private boolean validateRequest(boolean addLoading, boolean mainTask) {
        NetWorkState netWorkState = new NetWorkState();
        // Connectivity is checked again on every call. When offline, the no-network view is shown
        // and no request is sent.
        if (netWorkState.isOnLine(getApplicationContext())) {
            noNet.setVisibility(View.GONE);
            if (addLoading) {
                addProgressBar();
            }
            request(mainTask);
            return true;
        }
        else {
            noNet.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * Set the loaded articles of the author
     */
    private void setDataCategories(Object[] newData) {
        // Unchecked casts. A wrong payload throws here, and the callback's catch then clears the
        // loading indicators.
        boolean reset = (boolean) newData[0];
        ArrayList<ClsHolder> values = (ArrayList<ClsHolder>) newData[1];

        // A reset page restarts the counters before the advance below. For example, skip goes 0
        // then TAKE after the first page, and 2×TAKE after the next appended page.
        if(reset) {
            // Reset skips
            mAuthor.skip = 0;
            mAuthor.take = WebServices.TAKE;
        }

        if (values != null && values.size() > 0) {
            // Paging advances after every non-empty page, the first one included, so the next
            // page starts after the articles already shown. After a reset page skip is 10.
            mAuthor.skip += WebServices.TAKE;
            mAuthor.take = WebServices.TAKE;

            // A reset replaces the list itself, so a new adapter is built around it rather than
            // notifying the old one, which still refers to the previous list.
            if (reset) {
                mHolders = values;
                adapterVertical = new AdapterVertical(this, mHolders, mEvtRecyclerView, mEvtHolderProgressBar);
                mRecyclerView.setAdapter(adapterVertical);

                removeProgressBar();
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
            else {
                // No list is swapped on an appended page. notifyDataSetChanged redraws whatever
                // mHolders holds now.
                quitProgress(true);
            }
        }
        else {
            // A null or empty page leaves skip unchanged and goes through quitProgress with false,
            // which calls clearProgress on the adapter.
            quitProgress(false);
        }
    }

    /**
     * Make request to the web service to get data
     * @param reset check if it is the main task (true)
     */
    private void request(boolean reset) {
        // Both placeholder views are hidden before each request. A new ConexionUtil is created per
        // call, and it reads the shared preferences.
        noNet.setVisibility(View.GONE);
        noResults.setVisibility(View.GONE);
        mConexionUtil = new ConexionUtil(preferences);
        mConexionUtil.getArticlesAuthor(getApplicationContext(), mEvtConexionUtil, reset, mAuthor, mHolders, DataCache.AUTHOR);
    }

    /**
     * Both paths remove the centred spinner and stop the swipe spinner. True redraws the list for
     * newly added items, and false hands over to the adapter's clearProgress instead.
     */
    private void quitProgress(boolean isAddedProgress) {
        removeProgressBar();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if(isAddedProgress) {
            adapterVertical.notifyDataSetChanged();
        }
        else {
            adapterVertical.clearProgress();
        }
    }

    /**
     * Fetches the profile by username, and the result comes back as type 2123. When
     * offline, the no-network view is shown and no article load starts.
     */
    private void getAuthor() {
        NetWorkState netWorkState = new NetWorkState();
        if (netWorkState.isOnLine(getApplicationContext())) {
            noNet.setVisibility(View.GONE);
            mConexionUtil = new ConexionUtil(preferences);
            mConexionUtil.getAuthor(getApplicationContext(), mEvtConexionUtil, username);
        }
        else {
            noNet.setVisibility(View.VISIBLE);
        }
    }

    private void setData(String sAuthor) {
        // Replaces the intent-built author with the fetched profile, so later paging counters and
        // sharing use this object.
        mAuthor = new ClsAuthor(sAuthor);
        txtAuthor.setText(mAuthor.getName());
        txtOcupation.setText(mAuthor.getOcupation());
        // An empty bio hides its text view instead of showing a blank line.
        if(mAuthor.getBio().length() > 0) {
            txtBio.setText(mAuthor.getBio());
        }
        else {
            txtBio.setVisibility(View.GONE);
        }
        // The avatar falls back to the launcher icon if loading fails. The header image uses the
        // small avatar URL and has no fallback.
        Picasso.with(getApplicationContext()).load(Uri.parse(mAuthor.getPicture())).error(R.mipmap.ic_launcher).into(imageViewAvatar);
        Picasso.with(getApplicationContext()).load(Uri.parse(mAuthor.getAvatarSmall())).into(mImageView);

        // Articles start loading only after the profile has arrived, as a reset load with the
        // centred spinner.
        refresh(true, true);
    }
}
