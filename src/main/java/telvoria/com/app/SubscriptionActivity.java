/*
 * Drives a topic-subscription screen: on creation it asks the server for recent subscriptions and
 * lists them, while the search box queries tags as the user types. Tapping a listed item or a
 * search suggestion adds it to mSuggestionsChoice. The next button stores those choices through
 * DataCacheUtil, whose load callback builds a list of name, sefriendly and lan entries and sends
 * it with the device registration. All server replies arrive in the single mEvtConexionUtil
 * callback, keyed by request type. A successful registration saves the token and user name, clears
 * the init flag and moves to MainActivity.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import telvoria.com.app.Dialogs.DialogLoad;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Subscription.AdapterTags;
import telvoria.com.app.Util.AccessData.DataCacheUtil;
import telvoria.com.app.Util.Compiler.Compiler_;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.Picasso.PicassoUtil;
import telvoria.com.app.Util.WebServices;
import telvoria.com.app.Views.MaterialSearchView.SearchableTagsActivity;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class SubscriptionActivity extends SearchableTagsActivity {
    /**
     * TAG is also part of the preference key for the init flag (PREF_NEED_INIT plus TAG), so
     * renaming it changes which flag gets cleared.
     */
    public static String TAG = "SubscriptionActivity";

    /**
     * view1 and view2 slide up and are hidden while the search view is open, and are shown and
     * slid back when it closes.
     */
    private View view1;

    private View view2;

    private View btnNext;


    private FragmentManager mFragmentManager;

    private DialogLoad mDialogLoad;

    private SharedPreferences preferences;
    private ConexionUtil mConexionUtil;
    /**
     * Kept apart from mConexionUtil so each keystroke can cancel the previous tag search without
     * touching the news or registration requests.
     */
    private ConexionUtil mConexionUtilQuery;

    /**
     * Topics the user picked, from either the list or the search suggestions; they become the
     * registration payload when next is pressed. Entries are only appended, so a suggestion picked
     * twice appears twice.
     */
    private ArrayList<ClsSuggestion> mSuggestionsChoice;
    /**
     * Backing list of the recycler view. It is replaced when the last-subscriptions reply arrives,
     * and tapped items move out of it into mSuggestionsChoice.
     */
    private ArrayList<ClsSuggestion> mSuggestionsLastSubscriptions;

    private RecyclerView mRecyclerView;

    private AdapterTags mAdapterTags;

    private DataCacheUtil mDataCacheUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mFragmentManager = getSupportFragmentManager();
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        btnNext = findViewById(R.id.btnNext);
        initSearchView(R.id.search_view);

        setHintSearch(getString(R.string.subcribete_a_un_tema));

        preferences = getSharedPreferences(GeneralData.PREFERENCES_NAME,MODE_PRIVATE);

        mSuggestionsChoice = new ArrayList<>();
        mSuggestionsLastSubscriptions = new ArrayList<>();
        // The adapter starts on the empty list so the recycler has an adapter before the server
        // reply replaces it.
        mAdapterTags = new AdapterTags(SubscriptionActivity.this,mSuggestionsLastSubscriptions,mEvtRecyclerView);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerViewTags);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(SubscriptionActivity.this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAdapterTags);

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new DataCacheUtil is made on each click. The choices reach mEvtDataCacheUtil
                // through the mSuggestionsChoice field, not through the callback's result.
                mDataCacheUtil = new DataCacheUtil(getApplicationContext(), mEvtDataCacheUtil);
                mDataCacheUtil.addTags(mSuggestionsChoice);
            }
        });



            (new PicassoUtil()).loadImage(getApplicationContext(),"file:///android_asset/img_background.png",((ImageView)findViewById(R.id.mImageView)));

        // Empty string when no country is stored; it is passed on unchanged.
        String countryAcronym = preferences.getString(
                GeneralData.PREF_COUNTRY_ACRONYM, "");

        mConexionUtil = new ConexionUtil(preferences);
        // Asynchronous; results come back through mEvtConexionUtil, not as a return value.
        mConexionUtil.getLastNews(getApplicationContext(), mEvtConexionUtil,countryAcronym);
    }

    // Sends the stored push token (as it is: no push service here), the edition and the chosen
    // topics; the reply comes back as case 8. Reports that the request was sent.
    private boolean registerGCM(final String countryAcronym,final String compile){
        final boolean[] send = {false};
        // Replaces mConexionUtil, so the registration reply comes through the same callback as the
        // news request.
        mConexionUtil = new ConexionUtil(preferences);
        mConexionUtil.addDevice(getApplicationContext(), mEvtConexionUtil,
                preferences.getString(GeneralData.PREF_TEMPORAL_TOKEN, ""), countryAcronym, compile);
            send[0] = true;
        return send[0];
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Single callback for the ConexionUtil requests made here; type picks the branch. The response
     * shape differs per type: a JSONObject for registration, and an Object[] whose first item is
     * the list for the other two.
     */
    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {

        @Override
        public void onEvtConexionUtil(int type, boolean success, Object response) {

            switch (type) {
                // -1 is treated as a connection failure whatever the request was: the loading
                // dialog is dismissed and an error shown.
                case -1:
                    cancelFragmentDialog(DialogLoad.TAG);
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                    break;
                // subscription registration
                case WebServices.TYPE_ADD_DEVICE:
                    if (success) {
                        try {
                            JSONObject json = ((JSONObject) response);
                            // optString gives an empty string when "response" is missing, so a
                            // missing field takes the failure branch instead of throwing.
                            if (json.optString("response").equals(WebServices.RESPONSE_OK)) {


                                String devId = json.optString("dev_id");
                                // The temporary token becomes PREF_TOKEN only after the server
                                // accepts the device; dev_id is stored as the user name.
                                String token = preferences.getString(
                                        GeneralData.PREF_TEMPORAL_TOKEN, "");

                                preferences
                                        .edit()
                                        .putString(GeneralData.PREF_TOKEN, token)
                                        .putString(GeneralData.PREF_USER_NAME, devId)
                                        .putBoolean(GeneralData.PREF_NEED_INIT+SubscriptionActivity.TAG, false)
                                        .commit();

                                Intent intentMain = new Intent(getApplicationContext(),
                                        MainActivity.class);

                                startActivity(intentMain);
                                finish();

                            } else {
                                preferences
                                        .edit()
                                        .putString(GeneralData.PREF_TOKEN, "")
                                        .commit();
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Catches a response that is not a JSONObject, among other failures.
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after every registration outcome, including success after finish(), so
                    // the loading dialog opened in mEvtDataCacheUtil is dismissed.
                    cancelFragmentDialog(DialogLoad.TAG);
                    break;
                // last subscriptions
                case WebServices.TYPE_GET_LAST_SUBSCRIPTION:
                    if (success) {
                        Object[] objArray = (Object[]) response;
                        // The response list replaces the field, so later taps index into this new
                        // list. The adapter is rebuilt because the old one still points at the
                        // previous list.
                        mSuggestionsLastSubscriptions = (ArrayList<ClsSuggestion>) objArray[0];
                        mAdapterTags = new AdapterTags(getApplicationContext(),mSuggestionsLastSubscriptions,mEvtRecyclerView);
                        mRecyclerView.setAdapter(mAdapterTags);
                    }
                    break;
                // tag search
                case WebServices.TYPE_SEARCH_TAGS:
                    if (success) {

                        Object[] objArray = (Object[]) response;

                        // A failed search leaves the previous suggestions in place.
                        setSuggestions(((ArrayList<ClsSuggestion>) objArray[0]));
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onEvtTextChange(String s) {
        // Cancelling first means only the latest text has a search in flight; an empty string just
        // cancels.
        if(mConexionUtilQuery != null) mConexionUtilQuery.cancel();

        if(s.length()>0) {
            mConexionUtilQuery = new ConexionUtil(preferences);
            mConexionUtilQuery.searchTags(getApplicationContext(), mEvtConexionUtil, s);
            Log.e("search", s);
        }
    }

    @Override
    public void onEvtQuerySubmit(String query) {

    }


    /**
     * Shared by both views' animations. view1 and view2 are hidden only once move_to_top ends, so
     * they stay visible while sliding.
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

    @Override
    public void onEvtSearchViewShown() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_to_top);
        animation.setAnimationListener(listener);

        view1.startAnimation(animation);
        view2.startAnimation(animation);

        // Button and list are hidden at once, unlike view1 and view2, which wait for the animation
        // to end.
        btnNext.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);

    }

    @Override
    public void onEvtSearchViewClosed() {

        // The views become visible before move_from_top starts, since a view that is GONE would
        // not show its animation.
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);

        btnNext.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);

        Animation an = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_from_top);

        view1.startAnimation(an);
        view2.startAnimation(an);
    }

    @Override
    public void onEvtOnItemClick(ClsSuggestion clsSuggestion) {
        // Suggestions picked from search results are appended without being checked against
        // earlier picks.
        mSuggestionsChoice.add(clsSuggestion);
    }

    /**
     * Reuses a dialog already registered under DialogLoad.TAG in the fragment manager before
     * creating a new one; extras is not used.
     */
    private void showFragmentDialog(String fragment, Object extras) {

        if (fragment.equals(DialogLoad.TAG)) {
            if (mDialogLoad == null)
                mDialogLoad = (DialogLoad) mFragmentManager
                        .findFragmentByTag(DialogLoad.TAG);
            if (mDialogLoad == null)
                mDialogLoad = DialogLoad.newInstance();
            if (mDialogLoad != null)
                mDialogLoad.show(mFragmentManager, DialogLoad.TAG);
        }
    }

    /**
     * If no dialog exists in the field or the fragment manager, nothing happens.
     */
    private void cancelFragmentDialog(String fragment) {
        if (fragment.equals(DialogLoad.TAG)) {
            if (mDialogLoad == null)
                mDialogLoad = (DialogLoad) mFragmentManager
                        .findFragmentByTag(DialogLoad.TAG);
            if (mDialogLoad != null)
                mDialogLoad.cancelDialog();
        }
    }

    DataCacheUtil.EvtDataCacheUtil mEvtDataCacheUtil = new DataCacheUtil.EvtDataCacheUtil() {
        @Override
        public void onLoad(int type, Object result, Object args) {
            // A null result means no registration is sent and no dialog is shown.
            if(result != null){
                String countryAcronym = preferences.getString(
                        GeneralData.PREF_COUNTRY_ACRONYM, "");
                String compile = "";

                String lan = (new Compiler_()).getLan(countryAcronym, getApplicationContext());

                // Each item's getmClass must be a ClsCategory or the cast throws. Example: picks
                // named A and B build {"name":"A","sefriendly":…,"lan":…},{"name":"B",…}, and the
                // trailing comma is cut below.
                for (ClsSuggestion clsSuggestion : mSuggestionsChoice) {
                    compile += "" + "{\"" + "name\":\"" + ((ClsCategory) clsSuggestion.getmClass()).getName() + "\"," +
                            "\"sefriendly\":\"" + ((ClsCategory) clsSuggestion.getmClass()).getSefriendly() + "\"," +
                            "\"lan\":\"" + lan + "\"" + "},";
                }

                // With no choices compile stays empty and the substring is skipped, so an empty
                // list is sent.
                if (compile.length() > 0)
                    compile = compile.substring(0, compile.length() - 1);

                // The loading dialog is shown after the request is issued; it is closed in the
                // TYPE_ADD_DEVICE branch or in case -1.
                if (registerGCM(countryAcronym, compile))
                    showFragmentDialog(DialogLoad.TAG, "");
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.error_intenta_nuevamente), Toast.LENGTH_SHORT).show();

            }
        }
    };


    RecyclerViewP.EvtRecyclerView mEvtRecyclerView = new RecyclerViewP.EvtRecyclerView() {
        @Override
        public void onEvtRecyclerViewClick(View view, int position,Object obj) {
            // position indexes mSuggestionsLastSubscriptions, which must be the list the current
            // adapter shows. Moving the item and notifying removes it from the screen.
            mSuggestionsChoice.add(mSuggestionsLastSubscriptions.get(position));
            mSuggestionsLastSubscriptions.remove(position);
            mAdapterTags.notifyDataSetChanged();
        }

        @Override
        public void onEvtRecyclerViewLongClick(View view, int position, Object obj) {

        }

        @Override
        public void onEvtSwitch(View view, int position, Object obj, boolean state) {

        }
    };

}
