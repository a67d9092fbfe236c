/*
 * Shows the user's subscribed tags in a RecyclerView and lets each tag be opened as a search or
 * switched to another language. onCreate requests the subscriptions through ConexionUtil and
 * passes the shared callback mEvtConexionUtil. Replies arrive there keyed by a WebServices type
 * constant, and the subscriptions reply goes to setDataCategories, which builds
 * AdapterSubscriptions over mHolders, the cached languages and the mEvtNotifications listener.
 * Adapter events come back through mEvtNotifications: a click starts SearchTelvoriaActivity, and a
 * spinner change goes through updateTagLan to a carousel update.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsCountry;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Subscription.AdapterSubscriptions;
import telvoria.com.app.Subscription.EvtNotifications;
import telvoria.com.app.Util.AccessData.DataCache;
import telvoria.com.app.Util.AccessData.DataCacheController;
import telvoria.com.app.Util.Analytics.AnalyticsManager;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.ShareUtil;
import telvoria.com.app.Util.WebServices;

/**
 * <b>NotificationsActivity</b><br>
 * Tipo de utilidad: controlador<br>
 * <ul>
 *     <li>Responsabilidad: activity para la gestión de las configuraciones de los tags subscritos
 *     por el usuario</li>
 * </ul>
 */
public class NotificationsActivity extends AppCompatActivity {

    /**
     * Recreated from mSharedPreferences before each request in updateTagLan and TaskProcess.
     */
    private ConexionUtil mConexionUtil;
    private SharedPreferences mSharedPreferences;
    /**
     * Static, so the list outlives a recreated activity and is shared by every instance; onCreate
     * only allocates it when null, and setDataCategories replaces it with the server's list.
     */
    private static ArrayList<ClsHolder> mHolders = null;
    private RecyclerView mRecyclerView;
    private AdapterSubscriptions mAdapterSubscriptions;
    /**
     * Language options read from the DataCacheController cache under DataCache.LANGUAGE and handed
     * to the adapter for each row's spinner.
     */
    private ArrayList<ClsSuggestion> languages;
    private RelativeLayout mRelativeLayout;
    /**
     * Null whenever no bar is shown; addProgressBar only creates one while this is null, so
     * repeated calls add at most one bar.
     */
    private ProgressBar mProgressBar = null;
    private AnalyticsManager mAnalyticsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white);
        // These private preferences hold the stored user name and user id that the requests below
        // send.
        mSharedPreferences = getSharedPreferences(GeneralData.PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Loaded before the request so the list is ready when setDataCategories builds the
        // adapter.
        languages = new DataCacheController(this).getCountries(DataCache.LANGUAGE);
        if(mHolders == null){
            mHolders = new ArrayList<>();
        }
        mConexionUtil = new ConexionUtil(mSharedPreferences);
        // The stored user name, or an empty string if none is stored, is sent; the reply reaches
        // mEvtConexionUtil as TYPE_GET_USER_SUBSCRIPTIONS.
        mConexionUtil.getUserSubscriptions(getApplicationContext(), mEvtConexionUtil,
                true, null, mSharedPreferences.getString(GeneralData.PREF_USER_NAME, ""));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(mAnalyticsManager == null){
            mAnalyticsManager = new AnalyticsManager();
        }
    }

    @Override
    protected void onStop(){
        if(mAnalyticsManager == null){
            mAnalyticsManager = new AnalyticsManager();
        }
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling apply to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow set in onCreate acts like the back button.
                super.onBackPressed();
                break;
            case R.id.action_share:
                new ShareUtil(this).share("https://www.telvoria.com");
                break;
        }
        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listener given to AdapterSubscriptions; each callback gets the row position and its item as
     * Object, cast to ClsCategory here.
     */
    EvtNotifications mEvtNotifications = new EvtNotifications() {
        @Override
        public void onEvtSwitch(View view, int position, Object object, boolean isChecked) {
        }
        @Override
        public void onEvtRecyclerViewClick(View view, int position, Object object) {
            ClsCategory clsCategory = (ClsCategory)object;
            Intent intent = new Intent(getApplicationContext(),SearchTelvoriaActivity.class);
            Bundle bundle = new Bundle();
            // The tag's name becomes the "query" extra, so the search screen opens with that tag
            // as its text.
            bundle.putString("query", clsCategory.getName());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        @Override
        public void onEvtSpinner(View view, int position, Object object, ClsCountry clsCountry) {
            ClsCategory clsCategory = (ClsCategory)object;
            // The language is written into the category first because updateTagLan sends
            // mClsCategory.getLan(), not its tag_lan argument.
            clsCategory.setLan(clsCountry.getLan());
            // substring(1) drops the acronym's first character, so a three-character acronym
            // yields two; an empty acronym makes substring throw.
            updateTagLan(new Object[]{position, clsCategory, clsCountry.getAcronym()},
                    clsCategory, clsCountry.getAcronym().substring(1));
        }
    };
    public void updateTagLan(Object object, ClsCategory mClsCategory, String tag_lan) {
        NetWorkState netWorkState = new NetWorkState();
        // Offline, only the error_conexion toast is shown and no request is made.
        if(netWorkState.isOnLine(getApplicationContext())){
            // The user id falls back to "123" when none is stored.
            String user_id = mSharedPreferences.getString(GeneralData.PREF_USER_ID, "123");
            mConexionUtil = new ConexionUtil(mSharedPreferences);
            // Sends the category id, its current language and its search type as a string; the
            // reply arrives as TYPE_UPDATE_TAG_LAN.
            mConexionUtil.updateCarousel(getApplicationContext(), mEvtConexionUtil, user_id,
                    mClsCategory.get_id(), mClsCategory.getLan(),
                    ""+mClsCategory.get_search_type());
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ConexionUtil reference
     */
    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object object) {
            // One callback serves every request this activity makes; type names the request, and
            // object is an Object[] whose first element is the server reply.
            switch (type) {
                case WebServices.TYPE_CHANGE_USER:
                    if(success){
                        try{
                            // Only logs the reply's first element; any exception from reading it
                            // is ignored.
                            Log.e("updateCarousel?", ((Object[])object)[0].toString());
                        }catch (Exception e){}
                    }
                    break;
                case WebServices.TYPE_UPDATE_TAGS_OFF:
                    // objs[1] holds the arguments the request was sent with: index 2 is the row
                    // position and index 3 its category.
                    Object[] objs = (Object[]) object;
                    JSONObject reply = (JSONObject) objs[0];
                    if(reply.optString("response").equals(WebServices.RESPONSE_OK)){
                        Object[] args = (Object[])objs[1];
                        int position = (int)args[2];
                        ClsCategory mClsCategory = (ClsCategory)args[3];
                        // Removing by position shifts later rows up by one, and
                        // notifyDataSetChanged redraws the whole list.
                        mHolders.remove(position);
                        mAdapterSubscriptions.notifyDataSetChanged();
                    }
                    break;
                case WebServices.TYPE_GET_USER_SUBSCRIPTIONS:
                    // When success is false this case does nothing.
                    if(success){
                        try{
                            setDataCategories((Object[])object);
                        }catch (Exception e){
                            // Any exception while reading the reply, such as a failed cast, ends
                            // in quitProgress(false), which removes the bar without touching the
                            // adapter.
                            quitProgress(false);
                        }
                    }
                    break;
                case WebServices.TYPE_UPDATE_TAG_LAN:
                    JSONObject jsonObject = (JSONObject)((Object[])object)[0];
                    // optString returns an empty string for a missing field, so a reply without
                    // "response" is not treated as OK.
                    String response = jsonObject.optString("response");
                    if(response.equals(WebServices.RESPONSE_OK)){
                        Object[] objects = (Object[]) ((Object[])object)[1];
                        int position = (int)objects[0];
                        ClsCategory mClsCategory = (ClsCategory)objects[1];
                    }
                    break;
            }
        }
    };

    /**
     * AÑADIR PROGRESS BAR
     */
    private void addProgressBar(){
        try{
            if(mProgressBar == null){
                // The bar is created once, centered in mRelativeLayout and shown with the scale_in
                // animation; exceptions are swallowed.
                mProgressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyle);
                mRelativeLayout.addView(mProgressBar);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE, the value addRule takes for a rule with no anchor
                // such as CENTER_IN_PARENT.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                mProgressBar.setLayoutParams(layoutParams);
                mProgressBar.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.scale_in);
                mProgressBar.startAnimation(anim);
            }
        }catch (Exception e){}
    }
    private void removeProgressBar(){
        if(mProgressBar != null){
            try{
                mProgressBar.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.scale_out);
                mProgressBar.startAnimation(anim);
                mRelativeLayout.removeView(mProgressBar);
            }catch (Exception e){}
            // Cleared even if the steps above threw, so the next addProgressBar can create a fresh
            // bar.
            mProgressBar = null;
        }
    }
    private void setDataCategories(Object[] objects){
        // objects[0] is a flag and objects[1] the list; only when the flag is true is the list
        // adopted and a new adapter set. Example: {true, three holders} makes mHolders that list
        // and shows three rows; a null or empty list goes to quitProgress(false).
        boolean isLongList = (boolean)objects[0];
        ArrayList<ClsHolder> mClsCategories = (ArrayList<ClsHolder>) objects[1];

        if(mClsCategories != null && mClsCategories.size()>0){
            if (isLongList) {
                mHolders = null;
                mHolders = mClsCategories;
                mAdapterSubscriptions = new AdapterSubscriptions(getApplicationContext(), mHolders,
                        languages, mEvtNotifications);
                // Set CustomAdapter as the adapter for RecyclerView.
                mRecyclerView.setAdapter(mAdapterSubscriptions);
                removeProgressBar();
            }
            // quitProgress(true) notifies mAdapterSubscriptions, so an adapter must already be set
            // on this path.
            quitProgress(true);
        }else{
            quitProgress(false);
        }
    }
    /**
     * Always removes the bar; complete also refreshes the adapter.
     */
    private void quitProgress(boolean complete){
        removeProgressBar();
        if(complete){
            mAdapterSubscriptions.notifyDataSetChanged();
        }
    }

    /**
     * Turns a copy of mHolders into a JSON array off the main thread, then on the main thread
     * sends it through changeUser, whose reply arrives as TYPE_CHANGE_USER.
     */
    private class TaskProcess extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try{
                // The clone is a shallow copy: the loop is unaffected by rows added or removed on
                // the main thread, but the items themselves are shared.
                ArrayList<ClsHolder> arrayList = (ArrayList<ClsHolder>) mHolders.clone();
                JSONArray jsonArray = new JSONArray();
                for(int i=0;i<arrayList.size();i++){
                    ClsCategory mClsCategory = (ClsCategory)arrayList.get(i).getmClass();
                    // Each holder's getmClass() must be a ClsCategory whose getBuildJson() parses
                    // as a JSON object; otherwise the catch below leaves the result null.
                    JSONObject jsonObject = new JSONObject(mClsCategory.getBuildJson());
                    jsonArray.put(jsonObject);
                }
                arrayList.clear();
                return jsonArray.toString();
            }catch (Exception e){
                Log.e("error buildCarousels", e.getMessage().toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means building failed, so nothing is sent.
            if(result != null){
                Log.e("carousels", result);
                String user_id = mSharedPreferences.getString(GeneralData.PREF_USER_ID, "123");
                mConexionUtil = new ConexionUtil(mSharedPreferences);
                mConexionUtil.changeUser(getApplicationContext(), mEvtConexionUtil, user_id, result);
            }
        }
    }
}
