/*
 * Runs the main screen: a tabbed four-page ViewPager (home page, last news, my news, live scores)
 * under a toolbar with a country spinner. The chosen country is read from and written to
 * SharedPreferences. Picking a new one clears the per-section cache flags and calls reload, which
 * refreshes the visible fragment and some of its neighbours. The fragments sit in fuente at fixed
 * indexes, and several methods cast fuente.get(n).frag to a specific fragment class, so the order
 * built in initViewPager must match those casts, reload and iconTabs. The ConexionUtil callback
 * handles logout and also category and tag update replies.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import telvoria.com.app.Main.FragHomePage;
import telvoria.com.app.Main.FragLastNews;
import telvoria.com.app.Main.FragLiveScore;
import telvoria.com.app.Main.FragMyNews;
import telvoria.com.app.Main.Holders.AdapterVertical;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsCountry;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Util.AccessData.DataCache;
import telvoria.com.app.Util.AccessData.DataCacheController;
import telvoria.com.app.Util.AccessData.DataCacheUtil;
import telvoria.com.app.Util.Analytics.AnalyticsManager;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.KeyBoardUtil;
import telvoria.com.app.Util.ShareUtil;
import telvoria.com.app.Util.WebServices;
import telvoria.com.app.Views.Spinner.CustomAdapter;
import telvoria.com.app.Views.ViewPager.AdpPager;
import telvoria.com.app.Views.ViewPager.ItemPage;

public class MainActivity extends AppCompatActivity {

    /**
     * Built once, on the first addSnack call that passes the afterOnCreate check, and then reused;
     * cancelSnack only dismisses it.
     */
    private Snackbar snackbar;

    private Toolbar toolbar;

    private TabLayout mTabLayout;
    private FragmentManager mFragmentManager;
    private AdpPager mAdpPager;
    private ViewPager mViewPager;
    private KeyBoardUtil mKeyBoardUtil;
    private Spinner mSpinner;
    private DataCacheController mDataCacheController;

    private ArrayList<ClsSuggestion> mSuggestions;
    /**
     * Pages in tab order: 0 FragHomePage, 1 FragLastNews, 2 FragMyNews, 3 FragLiveScore. Every
     * cast of fuente.get(n).frag in this class depends on that order.
     */
    private ArrayList<ItemPage> fuente;
    private ClsCountry mCountry;
    private AnalyticsManager mAnalyticsManager;
    /**
     * True from the moment the adapter is attached until the first onItemSelected callback, so the
     * selection made during setup does not count as a user choice.
     */
    private boolean initSpin;
    private SharedPreferences preferences;


    /**
     * Holds the page to open during onCreate. Inside onPageSelected it still holds the previous
     * page until the last line updates it.
     */
    private int pageSelected = 0;
    private CoordinatorLayout coor;
    private AppBarLayout appbar;
    private AppBarLayout appbar2;

    /**
     * Re-read from the app bar's layout params on each page change, and checked for null before it
     * is used.
     */
    private AppBarLayout.Behavior behavior;
    private boolean afterOnCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mKeyBoardUtil = new KeyBoardUtil(this);


        // Read before initViewPager, which selects this tab. If reading fails, the value stays 0
        // and the home page opens.
        if (savedInstanceState != null) {
            try {
                pageSelected = savedInstanceState.getInt("pageSelected");
            } catch (Exception e) {
            }

        }

        coor = (CoordinatorLayout) findViewById(R.id.coordinator);
        appbar = (AppBarLayout) findViewById(R.id.appBarLayout);
        appbar2 = (AppBarLayout) findViewById(R.id.appBarLayout2);
        behavior = (AppBarLayout.Behavior) (((CoordinatorLayout.LayoutParams) appbar.getLayoutParams())).getBehavior();

        // Must be set before initTool, which reads and writes these preferences.
        preferences = this.getSharedPreferences(GeneralData.PREFERENCES_NAME, Context.MODE_PRIVATE);
        mDataCacheController = new DataCacheController(this);

        // Needs both preferences and mDataCacheController, so it cannot move above them.
        initTool();

        // Runs only on a fresh launch, not on recreation. It clears the cache-loaded flags for
        // three sections; MY_NEWS is not touched here, unlike in the spinner handler.
        if (savedInstanceState == null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(GeneralData.PREF_LOAD_CACHE + DataCache.LAST_NEWS, false);
            editor.putBoolean(GeneralData.PREF_LOAD_CACHE + DataCache.HOME_PAGE, false);
            editor.putBoolean(GeneralData.PREF_LOAD_CACHE + DataCache.LIVESCORES, false);
            editor.commit();
        }


        // Runs after pageSelected has been restored, so the saved tab is the one selected.
        initViewPager();

        // Stays false until markSettledAfterDelay() flips it about 3 s after the first
        // onResumeFragments. Until then addSnack shows nothing and page changes skip the app bar
        // reset. Nothing sets it back to false later.
        afterOnCreate = false;

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The flag defaults to true and is written false before the tutorial starts, so the
        // tutorial opens automatically only on the first run; the menu can still open it.
        if (preferences.getBoolean(GeneralData.PREF_SHOW_TUTORIAL, true)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(GeneralData.PREF_SHOW_TUTORIAL, false);
            editor.commit();
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // initViewPager swallows its own exceptions, so mViewPager may be null here; the try
            // keeps saving state from crashing.
            outState.putInt("pageSelected", mViewPager.getCurrentItem());
        } catch (Exception e) {
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Selecting the tab also moves the pager, because setupWithViewPager links the two. An
            // index with no tab throws, and the exception is swallowed.
            pageSelected = savedInstanceState.getInt("pageSelected");
            mTabLayout.getTabAt(pageSelected).select();
        } catch (Exception e) {
        }
    }

    // Marks the activity as settled a few seconds after resuming
    private void markSettledAfterDelay() {

        // Sleeps 3000 ms off the main thread. onPostExecute then sets the flag on the main thread,
        // where the Snackbar and page listener read it.
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                afterOnCreate = true;
            }
        };

        task.execute();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Starts a new three-second timer on every resume, so overlapping timers can run; each one
        // only sets the same flag to true.
        markSettledAfterDelay();
        try {
            // When another screen has set this flag, My News is refreshed only if the pager is on
            // pages 1 to 3. The flag is cleared in every case. For example, on page 0 it is
            // cleared with no refresh.
            if (preferences.getBoolean(GeneralData.PREF_NEED_LOAD_CACHE + DataCache.MY_NEWS, false)) {
                int c = mViewPager.getCurrentItem();
                if (c == 2 || c == 3 || c == 1) {
                    try {
                        ((FragMyNews) fuente.get(2).frag).refresh(true, true, false, null);
                    } catch (Exception e) {
                    }
                }
                preferences.edit().putBoolean(GeneralData.PREF_NEED_LOAD_CACHE + DataCache.MY_NEWS, false).commit();
            }
        } catch (Exception e) {
        }


    }

    @Override
    protected void onDestroy() {
        // Together with onResume, this keeps the flag true from the first resume until destroy.
        // Pausing and stopping do not clear it.
        preferences.edit().putBoolean(GeneralData.PREF_INIT_MAIN_ACTIVITY, false).commit();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.edit().putBoolean(GeneralData.PREF_INIT_MAIN_ACTIVITY, true).commit();
    }

    /**
     * Shows an indefinite connection-error bar whose action calls reload. Nothing appears until
     * afterOnCreate is true, and show is skipped while the bar is already visible.
     */
    public void addSnack() {
        if (afterOnCreate) {
            try {
                if (snackbar == null) {
                    snackbar = Snackbar
                            .make(coor, getString(R.string.error_conexion), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.intentar), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    reload();
                                }
                            });
                }
                if (!snackbar.isShown()) {
                    snackbar.show();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Does nothing if addSnack never built the bar or the bar is not showing.
     */
    public void cancelSnack() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity use its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onBackPressed() {
        // On My News, the first back press closes the search if closeSearch reports one was open;
        // otherwise it goes to the home tab. Other non-home pages go straight to home, and only
        // the home page lets the system handle back.
        if (mViewPager.getCurrentItem() == 2) {
            try {
                if (!((FragMyNews) fuente.get(2).frag).closeSearch()) {
                    mTabLayout.getTabAt(0).select();
                }

            } catch (Exception e) {
            }

        } else if (mViewPager.getCurrentItem() != 0) {
            mTabLayout.getTabAt(0).select();
        } else {
            super.onBackPressed();
        }
    }


    private void initTool() {
        // A stored empty name is replaced by the default, both in preferences and for this lookup.
        String country = preferences.getString(GeneralData.PREF_USER_COUNTRY, GeneralData.DEFAULT_COUNTRY_NAME);
        if (country.length() == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(GeneralData.PREF_USER_COUNTRY, GeneralData.DEFAULT_COUNTRY_NAME);
            editor.commit();
            country = GeneralData.DEFAULT_COUNTRY_NAME;

        }
        // mCountry must not be null, because its id and language are read just below and in the
        // spinner setup.
        mCountry = mDataCacheController.getCountry(country, DataCache.COUNTRY);
        Log.e("consultar", "" + mDataCacheController.testAndres("SELECT country_name FROM tbl_country WHERE type=1"));

        String lan = preferences.getString(GeneralData.PREF_USER_LAN, "");
        // With no saved language (for example on a first run), the id and language of the resolved
        // country are stored.
        if (lan.length() == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(GeneralData.PREF_USER_COUNTRY_ID, mCountry.getId());
            editor.putString(GeneralData.PREF_USER_LAN, "" + mCountry.getLan());
            editor.commit();
        }
        // Each suggestion wraps a ClsCountry, reached through getmClass; the loop below and the
        // listener cast to it.
        mSuggestions = mDataCacheController.getCountries(DataCache.COUNTRY);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        initSpin = true;
        CustomAdapter adapter = new CustomAdapter(getSupportActionBar()
                .getThemedContext(), R.layout.spinner_row, mSuggestions);
        mSpinner.setAdapter(adapter);
        // Keeps the last index whose country id matches mCountry. If none matches, index stays 0
        // and the first entry is shown.
        int index = 0;
        for (int i = 0; i < mSuggestions.size(); i++) {
            if (mCountry.getId() == ((ClsCountry) mSuggestions.get(i).getmClass()).getId()) {
                index = i;
            }
        }
        mSpinner.setSelection(index);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first call comes from the initial setSelection and is ignored
                if (!initSpin) {
                    Log.e("CALLLLL","LLLLL");
                    // Saves every field of the new country. PREF_AUTO_REFRESH_COUNTRY is set true
                    // here and set back to false when a TYPE_UPDATE_PARENT reply succeeds. All
                    // four cache-loaded flags are cleared so each section reloads for the new
                    // country.
                    mCountry = (ClsCountry) mSuggestions.get(i).getmClass();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt(GeneralData.PREF_USER_COUNTRY_ID, mCountry.getId());
                    editor.putString(GeneralData.PREF_USER_COUNTRY, mCountry.getName());
                    editor.putString(GeneralData.PREF_USER_LAN, mCountry.getLan());
                    editor.putBoolean(GeneralData.PREF_AUTO_REFRESH_COUNTRY, true);
                    editor.putString(GeneralData.PREF_COUNTRY_ACRONYM, mCountry.getAcronym());
                    editor.putBoolean(GeneralData.PREF_LOAD_CACHE + DataCache.MY_NEWS, false);
                    editor.putBoolean(GeneralData.PREF_LOAD_CACHE + DataCache.LAST_NEWS, false);
                    editor.putBoolean(GeneralData.PREF_LOAD_CACHE + DataCache.HOME_PAGE, false);
                    editor.putBoolean(GeneralData.PREF_LOAD_CACHE + DataCache.LIVESCORES, false);
                    editor.commit();


                    reload();

                } else {
                    initSpin = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sets the static REFRESH flag on all four fragment classes, then refreshes some pages at
     * once, depending on the current one. Page 0 refreshes 0 and 1; page 1 refreshes 1, 0 and 2;
     * page 2 refreshes 2, 1 and 3; page 3 refreshes 3 and 2. An exception in any call skips the
     * rest of that case.
     */
    private void reload() {
        FragHomePage.REFRESH = true;
        FragLiveScore.REFRESH = true;
        FragLastNews.REFRESH = true;
        FragMyNews.REFRESH = true;
        try {
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    ((FragHomePage) fuente.get(0).frag).refreshCountry(true);
                    ((FragLastNews) fuente.get(1).frag).refreshCountry(true);
                    break;
                case 1:
                    ((FragLastNews) fuente.get(1).frag).refreshCountry(true);
                    ((FragHomePage) fuente.get(0).frag).refreshCountry(true);
                    ((FragMyNews) fuente.get(2).frag).refreshCountry(true, true);
                    break;
                case 2:
                    ((FragMyNews) fuente.get(2).frag).refreshCountry(true, true);
                    ((FragLastNews) fuente.get(1).frag).refreshCountry(true);
                    ((FragLiveScore) fuente.get(3).frag).refreshCountry(true);
                    break;
                case 3:
                    ((FragLiveScore) fuente.get(3).frag).refreshCountry(true);
                    ((FragMyNews) fuente.get(2).frag).refreshCountry(true, true);
                    break;
            }
        } catch (Exception e) {
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each item starts its own action, and the item is still passed to the superclass
        // afterwards.
        switch (item.getItemId()) {
            case R.id.action_notifications:
                startActivity(new Intent(this, NotificationsActivity.class));
                break;
            case R.id.action_tutorial:
                startActivity(new Intent(this, TutorialActivity.class));
                break;
            case R.id.action_share:
                new ShareUtil(this).share("https://www.sportsnews.example");
                break;
            case R.id.action_writer_panel:
                try {
                    Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile_link", "https://editor.sportsnews.example");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.action_logout:
                // The reply arrives in mEvtConexionUtil with type TYPE_LOGOUT, and that handler
                // ends the local session.
                String id = preferences.getString(GeneralData.PREF_USER_ID, "1234");
                mConexionUtil = new ConexionUtil(getPrefs());
                mConexionUtil.logout(this, mEvtConexionUtil, id);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public ClsCountry getMyCountry() {
        return mCountry;
    }

    public SharedPreferences getPrefs() {
        return preferences;
    }


    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Hides the keyboard first so that it does not stay open over the new page.
                mKeyBoardUtil.quitFocusKeyBoard();
                // My News needs a signed-in user. With an empty user id, LoginActivity opens, but
                // the pager still switches to page 2.
                if (position == 2) {
                    if (preferences.getString(GeneralData.PREF_USER_ID, "").equals("")) {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    }
                }
                iconTabs(position);
                try {
                    // Skipped during the first seconds after resume. After that, each page change
                    // puts the main app bar back at offset 0 and clears appbar2's translation, so
                    // the new page starts with its header in place.
                    if (afterOnCreate) {
                        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
                        behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
                        if (behavior != null) {
                            behavior.setTopAndBottomOffset(0);
                            behavior.onNestedPreScroll(coor, appbar, null, 0, 0, new int[2]);
                            appbar2.setTranslationY(0);
                        }
                    }
                } catch (Exception e) {
                }

                // pageSelected still holds the previous page here, so leaving My News closes its
                // search.
                if (pageSelected == 2) {
                    ((FragMyNews) fuente.get(2).frag).closeSearch();
                }

            } catch (Exception e) {
            }
            // Set outside the try, so the previous-page tracking stays correct even if a step
            // above throws.
            pageSelected = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void initViewPager() {
        try {
            mFragmentManager = getSupportFragmentManager();
            // The list is built in tab order: home, last news, my news, live score; the casts
            // elsewhere rely on it.
            fuente = new ArrayList<>();
            // The home tab has an empty title; iconTabs gives it an icon.
            fuente.add(new ItemPage(FragHomePage.newInstance(), ""));
            fuente.add(new ItemPage(FragLastNews.newInstance(), getString(R.string.last_news)));
            fuente.add(new ItemPage(FragMyNews.newInstance(), getString(R.string.my_news)));
            fuente.add(new ItemPage(FragLiveScore.newInstance(), getString(R.string.live_score)));

            mViewPager = (ViewPager) findViewById(R.id.pager_full);
            mAdpPager = new AdpPager(mFragmentManager, fuente, false);

            mViewPager.setAdapter(mAdpPager);
            mTabLayout = (TabLayout) findViewById(R.id.tabLayout);


            // setupWithViewPager builds the tabs from the adapter's titles, so tab icons can only
            // be set after this call.
            mTabLayout.setupWithViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(listener);
            mViewPager.beginFakeDrag();

            // Opens the saved page (0 on a fresh launch). If the tab lookup fails, the pager is
            // moved directly instead.
            try {
                mTabLayout.getTabAt(pageSelected).select();
            } catch (Exception e) {
                mViewPager.setCurrentItem(pageSelected);
            }
            // Called explicitly because onPageSelected may not run for the page that is already
            // current, such as page 0 at startup.
            iconTabs(pageSelected);


            getSupportActionBar().setTitle("");
        } catch (Exception e) {
        }

    }

    /**
     * Gives the tab at position its pressed icon and the other three their normal icons. A
     * position outside 0 to 3 changes nothing. Each case is wrapped in a try, so a missing tab
     * stops only that case.
     */
    private void iconTabs(int position) {
        switch (position) {
            case 0:
                try {
                    mTabLayout.getTabAt(0).setIcon(R.mipmap.ic_logo_menu_press);
                    mTabLayout.getTabAt(1).setIcon(R.mipmap.ic_last_news);
                    mTabLayout.getTabAt(2).setIcon(R.mipmap.ic_my_news);
                    mTabLayout.getTabAt(3).setIcon(R.mipmap.ic_score);
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    mTabLayout.getTabAt(0).setIcon(R.mipmap.ic_logo_menu);
                    mTabLayout.getTabAt(1).setIcon(R.mipmap.ic_last_news_press);
                    mTabLayout.getTabAt(2).setIcon(R.mipmap.ic_my_news);
                    mTabLayout.getTabAt(3).setIcon(R.mipmap.ic_score);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    mTabLayout.getTabAt(0).setIcon(R.mipmap.ic_logo_menu);
                    mTabLayout.getTabAt(1).setIcon(R.mipmap.ic_last_news);
                    mTabLayout.getTabAt(2).setIcon(R.mipmap.ic_my_news_press);
                    mTabLayout.getTabAt(3).setIcon(R.mipmap.ic_score);
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    mTabLayout.getTabAt(0).setIcon(R.mipmap.ic_logo_menu);
                    mTabLayout.getTabAt(1).setIcon(R.mipmap.ic_last_news);
                    mTabLayout.getTabAt(2).setIcon(R.mipmap.ic_my_news);
                    mTabLayout.getTabAt(3).setIcon(R.mipmap.ic_score_press);
                } catch (Exception e) {
                }
                break;
        }


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Created lazily, here and in onStop, so it exists on both lifecycle paths.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_2, menu);
        return true;
    }


    private ConexionUtil mConexionUtil;

    /**
     * For the category and tag types, object is an Object[] of {JSONObject reply, Object[]
     * {AdapterVertical, list, position, ClsCategory}}. Changes are applied only when the reply's
     * response field equals RESPONSE_OK.
     */
    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object object) {
            switch (type) {
                case WebServices.TYPE_UPDATE_PARENT:
                    if (success) {
                        // Ends the auto-refresh request that the spinner handler started when the
                        // country changed.
                        getPrefs().edit().putBoolean(GeneralData.PREF_AUTO_REFRESH_COUNTRY, false).commit();
                    }
                    break;
                case WebServices.TYPE_UPDATE_TAGS_OFF:
                    Object[] obj = (Object[]) object;
                    if (((JSONObject) obj[0]).optString("response").equals(WebServices.RESPONSE_OK)) {
                        obj = (Object[]) obj[1];
                        AdapterVertical adapterVertical = (AdapterVertical) obj[0];
                        int position = (int) obj[2];
                        ClsCategory clsCategory = (ClsCategory) obj[3];
                        ((ArrayList) obj[1]).remove(position);
                        adapterVertical.notifyDataSetChanged();

                        // Created on first use and shared by the tag and category cases; its
                        // callback is mEvtDataCacheUtil.
                        if (mDataCacheUtil == null) {
                            mDataCacheUtil = new DataCacheUtil(getApplicationContext(), mEvtDataCacheUtil);
                        }
                        mDataCacheUtil.deleteTag(clsCategory);
                    }
                    break;
                case WebServices.TYPE_UPDATE_CATEGORIES_OFF:
                    obj = (Object[]) object;
                    if (((JSONObject) obj[0]).optString("response").equals(WebServices.RESPONSE_OK)) {
                        obj = (Object[]) obj[1];
                        AdapterVertical adapterVertical = (AdapterVertical) obj[0];
                        int position = (int) obj[2];
                        ClsCategory clsCategory = (ClsCategory) obj[3];
                        // Turning a category off updates the row in place and saves the unchecked
                        // state to the LAST_NEWS cache.
                        clsCategory.setCheck(false);
                        adapterVertical.notifyItemChanged(position);

                        if (mDataCacheUtil == null) {
                            mDataCacheUtil = new DataCacheUtil(getApplicationContext(), mEvtDataCacheUtil);
                        }
                        mDataCacheUtil.updateCategory(clsCategory, DataCache.LAST_NEWS);
                    }
                    break;
                case WebServices.TYPE_UPDATE_CATEGORIES_ON:
                    obj = (Object[]) object;
                    if (((JSONObject) obj[0]).optString("response").equals(WebServices.RESPONSE_OK)) {
                        obj = (Object[]) obj[1];
                        AdapterVertical adapterVertical = (AdapterVertical) obj[0];
                        int position = (int) obj[2];
                        ClsCategory clsCategory = (ClsCategory) obj[3];
                        // Same as the off case, but marks the category checked before redrawing
                        // the row and saving it.
                        clsCategory.setCheck(true);
                        adapterVertical.notifyItemChanged(position);

                        if (mDataCacheUtil == null) {
                            mDataCacheUtil = new DataCacheUtil(getApplicationContext(), mEvtDataCacheUtil);
                        }
                        mDataCacheUtil.updateCategory(clsCategory, DataCache.LAST_NEWS);
                    }
                    break;
                case WebServices.TYPE_LOGOUT:
                    // Logout response: the local session is cleared in every case
                    if (success) {
                        try {
                            JSONObject js = (JSONObject) ((Object[]) object)[0];
                            // An explicit true result returns early, so logoutLocal runs only
                            // once. Errors, other replies and exceptions fall through to the call
                            // below.
                            if (!js.has("error") && js.has("sucess") && js.getString("sucess").equals("true")) {
                                logoutLocal();
                                return;
                            }
                        } catch (Exception e) {
                            Log.e("error", "cual es? " + e.getMessage());
                        }

                    }
                    logoutLocal();
                    break;
            }
        }
    };
    /**
     * Resets the user preferences, then opens LoginActivity in a new task that clears the back
     * stack, and finishes this activity so back cannot return to it.
     */
    private void logoutLocal() {
        GeneralData.resetUserPreferens(preferences);
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private DataCacheUtil mDataCacheUtil;

    /**
     * Callback for DataCacheUtil; it ignores the load results.
     */
    DataCacheUtil.EvtDataCacheUtil mEvtDataCacheUtil = new DataCacheUtil.EvtDataCacheUtil() {
        @Override
        public void onLoad(int type, Object object, Object object1) {
        }
    };
}
