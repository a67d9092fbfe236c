/*
 * Lets the user pick a country edition from a searchable list. Countries are loaded through
 * DataCacheUtil, and its callback passes them to setSuggestions of the searchable base activity.
 * Tapping a suggestion stores it in mChoice. Next checks that there is both search text and a
 * stored choice. It then saves the country's id, acronym, name and language to preferences, marks
 * four main fragments for refresh, opens SubscriptionActivity and closes this screen. Showing and
 * closing the search view animates the two header views out and back in.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import telvoria.com.app.Main.FragHomePage;
import telvoria.com.app.Main.FragLastNews;
import telvoria.com.app.Main.FragLiveScore;
import telvoria.com.app.Main.FragMyNews;
import telvoria.com.app.Models.ClsCountry;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Util.AccessData.DataCacheUtil;
import telvoria.com.app.Util.Analytics.AnalyticsManager;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.Picasso.PicassoUtil;
import telvoria.com.app.Views.MaterialSearchView.SearchableCountriesActivity;

public class EditionActivity extends SearchableCountriesActivity {
    private View view1;
    private View view2;
    private View btnNext;
    private AnalyticsManager mAnalyticsManager;
    private SharedPreferences preferences;
    /**
     * The last suggestion tapped. Editing the query does not clear it, so Next relies on the text
     * being non-empty plus an earlier tap.
     */
    private ClsSuggestion mChoice;
    private DataCacheUtil mDataCacheUtil;

    DataCacheUtil.EvtDataCacheUtil mEvtDataCacheUtil = new DataCacheUtil.EvtDataCacheUtil() {
        @Override
        public void onLoad(int requestCode, Object data, Object args) {
            // A null result is ignored, and a payload of the wrong type is swallowed, so the
            // suggestion list simply stays empty.
            if (data != null) {
                try {
                    setSuggestions((ArrayList<ClsSuggestion>) data);
                } catch (Exception ex) {

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edition);

        // Add toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        btnNext = findViewById(R.id.btnNext);

        mDataCacheUtil = new DataCacheUtil(this, mEvtDataCacheUtil);
        // The country load starts before the search view is set up, and its result arrives later
        // through mEvtDataCacheUtil.
        mDataCacheUtil.getCountries();

        initSearchView(R.id.search_view);
        setHintSearch(getString(R.string.selecciona_tu_edicion));

        preferences = getSharedPreferences(GeneralData.PREFERENCES_NAME, MODE_PRIVATE);

        PicassoUtil mPicassoUtil = new PicassoUtil();
        mPicassoUtil.loadImage(getApplicationContext(), "file:///android_asset/img_background.png", (ImageView) findViewById(R.id.mImageView));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a typed query and a tapped suggestion are required. Typing text without
                // choosing from the list only shows the toast.
                if(getQuery().length() > 0 && mChoice != null) {
                    // Get Country
                    ClsCountry country = (ClsCountry) mChoice.getmClass();
                    SharedPreferences.Editor editme = preferences.edit();
                    editme.putInt(GeneralData.PREF_USER_COUNTRY_ID, country.getId());
                    editme.putString(GeneralData.PREF_COUNTRY_ACRONYM, country.getAcronym());
                    editme.putString(GeneralData.PREF_USER_COUNTRY, country.getName());
                    editme.putString(GeneralData.PREF_USER_LAN, country.getLan());
                    // The static REFRESH flags tell each main fragment to reload content for the
                    // new edition.
                    FragHomePage.REFRESH = FragLastNews.REFRESH = FragLiveScore.REFRESH = FragMyNews.REFRESH = true;
                    // commit writes synchronously, so the new country is stored before
                    // SubscriptionActivity starts and reads preferences.
                    editme.commit();

                    startActivity(new Intent(getApplicationContext(), SubscriptionActivity.class));
                    // Finishing removes the picker from the back stack, so back from the next
                    // screen does not return here.
                    finish();
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.selecciona_tu_edicion), Toast.LENGTH_SHORT).show();
                }
            }
        });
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
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onEvtSearchViewShown() {
        // A single animation instance drives both views, and its listener hides them only when it
        // ends, so they slide away before disappearing. The Next button is hidden at once.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_to_top);
        animation.setAnimationListener(listener);

        view1.startAnimation(animation);
        view2.startAnimation(animation);
        btnNext.setVisibility(View.GONE);
    }

    @Override
    public void onEvtSearchViewClosed() {
        // The views are made visible before the reverse animation starts, or move_from_top would
        // run on hidden views.
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_from_top);
        view1.startAnimation(animation);
        view2.startAnimation(animation);
    }

    @Override
    public void onEvtOnItemClick(ClsSuggestion mChoice) {
        this.mChoice = mChoice;
    }

    @Override
    public void onEvtQuerySubmit(String query) {

    }


    /**
     * Shared by both header views through one animation, so onAnimationEnd hides them together.
     */
    Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}
