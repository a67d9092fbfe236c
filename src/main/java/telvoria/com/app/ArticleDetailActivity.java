/*
 * Shows one article, chosen by the "id" extra, in a header image, title, date, abstract, an HTML
 * body in a WebView, tag buttons and an author row. On start it hides the content and calls
 * refresh: when online it asks ConexionUtil for the article, otherwise it asks DataCacheUtil. Both
 * callbacks store the result in mClsHolder and call setData, which fills every view and then
 * reveals the content. A cache miss falls back to the network. Links tapped in the body are routed
 * by CustomClient. Sharing builds the article's public URL on a background thread.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import telvoria.com.app.Main.Holders.HolderTagsClick;
import telvoria.com.app.Models.ClsArticle;
import telvoria.com.app.Models.ClsAuthor;
import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Util.AccessData.DataCache;
import telvoria.com.app.Util.AccessData.DataCacheUtil;
import telvoria.com.app.Util.Analytics.AnalyticsManager;
import telvoria.com.app.Util.Compiler.Compiler_;
import telvoria.com.app.Util.ConexionUtil;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.NetWorkState;
import telvoria.com.app.Util.ShareUtil;
import telvoria.com.app.Util.WebServices;

public class ArticleDetailActivity extends AppCompatActivity{
    /**
     * Created lazily by addProgressBar and set back to null by removeProgressBar, so a non-null
     * value means a spinner is currently attached to mRelativeLayout.
     */
    private ProgressBar mProgressBar = null;

    /**
     * Parent that the spinner is added to and removed from; initProgressBar must set it before
     * addProgressBar or removeProgressBar run.
     */
    private RelativeLayout mRelativeLayout = null;

    /**
     * Stays GONE until setData has filled the views at least once.
     */
    private View content;

    private ImageView mImageView;

    private TextView txtTitle,txtTitle2,txtFecha,txtAuthor;

    private ImageView imageViewAvatar;

    private WebView mWebView;

    private ConexionUtil mConexionUtil;

    private DataCacheUtil mDataCacheUtil;

    private SharedPreferences preferences;

    /**
     * Article id from the launching intent, used as the key for both the network request and the
     * cache lookup.
     */
    private String id;

    private View noResults;

    private View noNet;

    private View focusAvatar;

    //Data class
    private ClsHolder mClsHolder;

    /**
     * Created lazily in onStart or onStop, whichever runs first.
     */
    private AnalyticsManager mAnalyticsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white);
        initBackToHome();
        preferences = getSharedPreferences(GeneralData.PREFERENCES_NAME, Context.MODE_PRIVATE);
        mWebView = (WebView)findViewById(R.id.webview);
        // JavaScript is enabled so scripts inside the article body, such as embedded players, can
        // run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Round-trips the color resource through a hex string so parseColor gets an "#AARRGGBB"
        // value; for example 0xFFEEEEEE becomes "#ffeeeeee". This needs an alpha of at least 0x10,
        // because toHexString drops leading zeros and parseColor accepts only six or eight digits.
        mWebView.setBackgroundColor(Color.parseColor("#"+Integer.toHexString(getResources().getColor(R.color.gray_article))));
        content = findViewById(R.id.content);
        // Requires the activity to be started with extras that contain "id".
        id = getIntent().getExtras().getString("id");
        //Empty data
        noResults = findViewById(R.id.noResults);
        noNet = findViewById(R.id.noNet);
        content.setVisibility(View.GONE);
        //Widgets
        mImageView = (ImageView)findViewById(R.id.image_header);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle2 = (TextView)findViewById(R.id.txtTitle2);
        txtFecha = (TextView)findViewById(R.id.txtFecha);
        imageViewAvatar = (ImageView)findViewById(R.id.imageViewAvatar);
        txtAuthor = (TextView)findViewById(R.id.txtAvatar);
        focusAvatar = findViewById(R.id.itemFocus_avatar);
        // Taps are ignored until an article has been loaded; the author string from the article is
        // then passed to AuthorActivity under "author".
        focusAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClsHolder!=null)
                {
                    ClsArticle clsArticle = (ClsArticle)mClsHolder.getmClass();
                    Intent i = new Intent(getApplicationContext(),AuthorActivity.class);
                    Bundle b = new Bundle();
                    b.putString("author",clsArticle.getAuthor());
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        });
        //Init progress bar
        initProgressBar();
        //Get data
        refresh(true);
    }

    private void initBackToHome() {
        View view = findViewById(R.id.btnLogo);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole task and leaves MainActivity
                // as its only activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mAnalyticsManager==null)
            mAnalyticsManager = new AnalyticsManager();
    }

    @Override
    protected void onStop() {
        if (mAnalyticsManager==null)
            mAnalyticsManager = new AnalyticsManager();
        super.onStop();
    }

    /**
     * Hides both empty-state views before each attempt, and uses a new ConexionUtil each time so
     * that cancelTask always targets the latest request. The reply arrives in mEvtConexionUtil.
     */
    private void request()
    {
        noNet.setVisibility(View.GONE);
        noResults.setVisibility(View.GONE);
        mConexionUtil = new ConexionUtil(preferences);
        mConexionUtil.getArticle(getApplicationContext(),mEvtConexionUtil,id,DataCache.ARTICLES);
    }

    /**
     * Cancels any pending cache or network work first, so an older reply cannot overwrite a newer
     * one; it then takes the network path and falls back to the cache when offline.
     */
    private void refresh(boolean bProgress)
    {
        cancelTask();
        if (!validateRequest(bProgress))
            loadCache(bProgress);
    }

    /**
     * With bProgress, the spinner is removed and added again so that one fresh spinner shows. The
     * result arrives in mEvtDataCacheUtil.onLoad.
     */
    private void loadCache(boolean bProgress)
    {
        if (mDataCacheUtil==null)
            mDataCacheUtil = new DataCacheUtil(getApplicationContext(),mEvtDataCacheUtil);
        noNet.setVisibility(View.GONE);
        if (bProgress)
        {
            removeProgressBar();
            addProgressBar();
        }
        mDataCacheUtil.getArticle(id);
    }

    /**
     * Returns true only when the device is online and the request was sent; offline it removes the
     * spinner, shows a toast and returns false, which is the caller's cue to try the cache.
     */
    private boolean validateRequest(boolean pProgressbar)
    {
        NetWorkState mNetWorkState = new NetWorkState();
        if (mNetWorkState.isOnLine(getApplicationContext()))
        {
            noNet.setVisibility(View.GONE);
            if (pProgressbar)
                addProgressBar();
            request();
        }
        else
        {
            removeProgressBar();
            Toast.makeText(getApplicationContext(),getString(R.string.error_conexion),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The two cancels are wrapped separately, so an exception from the first cannot stop the
     * second.
     */
    private void cancelTask()
    {
        try
        {
            if (mDataCacheUtil!=null)
                mDataCacheUtil.cancel();
        }
        catch (Exception e)
        {

        }

        try
        {
            if (mConexionUtil!=null)
                mConexionUtil.cancel();
        }
        catch (Exception e)
        {

        }
    }


    private void initProgressBar() {
        mRelativeLayout = (RelativeLayout)findViewById(R.id.anchor);
    }

    private void addProgressBar()
    {
        try
        {
            // The null check keeps at most one spinner attached at a time.
            if (mProgressBar==null) {
                mProgressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyle);
                mRelativeLayout.addView(mProgressBar);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mProgressBar.setLayoutParams(lp);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_in));
            }
        }
        catch (Exception e)
        {

        }
    }

    private void removeProgressBar()
    {
        if (mProgressBar!=null)
        {
            try
            {
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out));
                mRelativeLayout.removeView(mProgressBar);
            }
            catch (Exception e)
            {

            }
            // Cleared even if removal threw, so the next addProgressBar builds a new spinner.
            mProgressBar = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id hides the article id field inside this method.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            back();
        }
        else
        if (id==R.id.action_share)
        {
            // The article may not be loaded yet
            if (mClsHolder!=null)
            {
                ClsArticle clsArticle = (ClsArticle)mClsHolder.getmClass();
                new ShareTask(clsArticle).execute();
            }

        }

        // The superclass still runs after home or share has been handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
       back();
    }

    /**
     * The preference flag tells whether MainActivity has already been initialized. If it has,
     * normal back navigation runs; if not, MainActivity is started and this activity finishes, so
     * back leads to the main screen.
     */
    private void back()
    {
        SharedPreferences pre = getSharedPreferences(GeneralData.PREFERENCES_NAME,MODE_PRIVATE);
        boolean mainActivityInitialized = pre.getBoolean(GeneralData.PREF_INIT_MAIN_ACTIVITY,false);
        if (mainActivityInitialized)
            super.onBackPressed();
        else
        {
            Intent i = new Intent(getApplicationContext(),MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /*
    Events
    */

    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {
        // Only article replies are handled. On success the holder is stored and the views are
        // filled; a failing cast or setData is swallowed.
        @Override
        public void onEvtConexionUtil(int type, boolean success, Object mValue) {
            // 7: article request
            if (type== WebServices.TYPE_GET_ARTICLE)
            {
                if(success)
                {
                    try
                    {
                        mClsHolder = (ClsHolder)mValue;
                        setData();
                    }
                    catch (Exception e)
                    {

                    }
                }
                // Runs on both success and failure, so the spinner never outlives the request.
                removeProgressBar();
            }
        }
    };

    DataCacheUtil.EvtDataCacheUtil mEvtDataCacheUtil = new DataCacheUtil.EvtDataCacheUtil() {
        @Override
        public void onLoad(int type, Object mObj, Object mKey) {
            // A cache miss tries the network without a progress bar; offline, the no-network view
            // is shown.
            if (mObj!=null)
            {
                // A cache hit fills the views right away without touching the network.
                mClsHolder = (ClsHolder)mObj;
                setData();
                removeProgressBar();
            }
            else if (!validateRequest(false))
                noNet.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Decides how links tapped inside the article body are opened.
     */
    private class CustomClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Embed links and the video host's pages load inside this WebView, with a fresh
            // WebChromeClient so their players can run.
            if (url.contains("embed") || url.contains("http://www.dailymotion.com/"))
            {
                view.setWebChromeClient(new WebChromeClient());
                view.loadUrl(url);
            }
            else
            if (url.contains("http://www.sportsnews.example"))
            {
                // Compiler_.getArticleId extracts an article id from the link. A non-empty id
                // opens another instance of this activity; an empty one falls back to the external
                // viewer.
                Compiler_ mCompiler = new Compiler_();
                String idx = mCompiler.getArticleId(url);
                if (idx.length()>0)
                {
                    Intent i = new Intent(getApplicationContext(),ArticleDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("id",idx);
                    i.putExtras(b);
                    startActivity(i);
                }
                else
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            }
            else
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
            // Returning true stops the WebView's default handling, so the only URLs it loads are
            // those passed to loadUrl above.
            return true;
        }
    }

    /**
     * Requires mClsHolder to be non-null and to wrap a ClsArticle; it is called from both the
     * cache and the network callbacks.
     */
    private void setData()
    {
        ClsArticle clsArticle = (ClsArticle)mClsHolder.getmClass();

        Picasso.with(getApplicationContext()).load(Uri.parse(clsArticle.getImage())).into(mImageView);
        //Texts
        Compiler_ mCompiler = new Compiler_();
        try
        {
            // If stripHtml2 throws, the raw title is shown instead; the abstract below follows the
            // same rule.
            txtTitle.setText(mCompiler.stripHtml2(clsArticle.getTitle()));
        }
        catch (Exception e)
        {
            txtTitle.setText(clsArticle.getTitle());
        }
        // An empty date hides its view rather than showing a blank field.
        if (clsArticle.getFecha().length()>0)
        {
            String date = mCompiler.formatDateZuluToNormal(clsArticle.getFecha());
            txtFecha.setText(date);
        }
        else
        {
            txtFecha.setVisibility(View.GONE);
        }


        try
        {
            txtTitle2.setText(mCompiler.stripHtml2(clsArticle.getAbstract_()));
        }
        catch (Exception e)
        {
            txtTitle2.setText(clsArticle.getAbstract_());
        }
        //Body
        String cssStyle = mCompiler.getCssArticleNormal();
        // The body is wrapped in a full page with the article CSS in the head. The asset base URL
        // lets relative references resolve to files in the app's assets.
        String html =  "<html><head>" +cssStyle+ "</head><body>";
        html = html + clsArticle.getBody() +"</body></html>";
        mWebView.loadDataWithBaseURL("file:///android_asset/",html,"text/html", "utf-8", null);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Set after loading begins, so only links the user taps later go through CustomClient.
        mWebView.setWebViewClient(new CustomClient());

        // Tag rows are built only when the list exists and has at least one entry.
        if (clsArticle.mTags!=null)
        if (clsArticle.mTags.size()>0)
        {
            initTags(clsArticle.mTags);
        }

        //Author
        ClsAuthor clsAuthor = clsArticle.getAuthorClass();
        // Without an author object, the whole avatar row is hidden.
        if (clsAuthor!=null)
        {
            Picasso.with(getApplicationContext()).load(Uri.parse(clsAuthor.getPictureSmall()))
                    .error(R.mipmap.ic_launcher)
                    .into(imageViewAvatar);
            txtAuthor.setText(clsAuthor.getName());
        }
        else
            findViewById(R.id.avatar_layout).setVisibility(View.GONE);

        // The content is revealed on the first successful fill; later calls leave it visible.
        if (this.content.getVisibility()==View.GONE)
            this.content.setVisibility(View.VISIBLE);

        try
        {
            // A live article is handed off to LiveScoreDetailActivity with the same id, and this
            // activity finishes. The views above were already filled before this check.
            if (clsArticle.isLive()){
                if (clsArticle.getId().length()>0)
                {
                    //Redirect to live
                    Intent i = new Intent(getApplicationContext(),LiveScoreDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("id",clsArticle.getId());
                    i.putExtras(b);
                    startActivity(i);
                    finish();
                }
            }

        }catch (Exception e)
        {

        }
    }

    /**
     * Fills rows of HolderTagsClick, each holding a fixed list of text views with pos as the next
     * free slot. A new row is added when the current one is full. After the last tag, unused slots
     * are made INVISIBLE so the row keeps its layout. For example, with three slots per row and
     * four tags, the first row fills slots 0 to 2, and the fourth tag starts a second row at slot
     * 0. Slots 1 and 2 of that row are then hidden.
     */
    private void initTags(ArrayList<ClsCategory> mTags)
    {
        ViewGroup container = (ViewGroup)findViewById(R.id.viewGroupTags);
        HolderTagsClick mHolderTagsClick = new HolderTagsClick(this);
        container.addView(mHolderTagsClick);
        for (int i=0; i<mTags.size(); i++)
        {
            if (mHolderTagsClick.pos>=mHolderTagsClick.mTextViews.size())
            {
                mHolderTagsClick = new HolderTagsClick(this);
                container.addView(mHolderTagsClick);
            }
            TextView txt = mHolderTagsClick.mTextViews.get(mHolderTagsClick.pos);
            ClsCategory clsCategory = mTags.get(i);
            txt.setTag(clsCategory);
            txt.setText(clsCategory.getName());
            txt.setOnClickListener(onClick);
            mHolderTagsClick.pos += 1;

            if (i==(mTags.size()-1)&&(mHolderTagsClick.pos<mHolderTagsClick.mTextViews.size()))
            {
                for (int u = mHolderTagsClick.pos; u<mHolderTagsClick.mTextViews.size(); u++)
                {
                    // Hides the slot's grandparent view, so the frame around the text disappears
                    // along with it.
                    View viewParent = (View)mHolderTagsClick.mTextViews.get(u).getParent().getParent();
                    viewParent.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Every tag view shares this listener; the ClsCategory stored in the view's tag supplies the
     * search query passed to SearchTelvoriaActivity.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClsCategory clsCategory = (ClsCategory)v.getTag();
            Intent i = new Intent(getApplicationContext(),SearchTelvoriaActivity.class);
            Bundle b = new Bundle();
            b.putString("query",clsCategory.getName());
            i.putExtras(b);
            startActivity(i);
        }
    };

    /**
     * Builds the article's share URL off the main thread, then hands it to ShareUtil.
     */
    private class ShareTask extends AsyncTask<Object,Object,Object>{
        private ClsArticle mArticle;
        public ShareTask(ClsArticle article)
        {
            mArticle = article;
        }

        @Override
        protected String doInBackground(Object... params) {
            String parent = "";
            String subCategory = "";
            try
            {
                // The category JSON must contain "parent", while "sefriendly" is optional. If
                // parsing fails, parent stays empty and the URL is built without a category path.
                JSONObject object = new JSONObject(mArticle.getCategory_object());
                parent = object.getString("parent");
                try
                {
                    if (object.has("sefriendly"))
                        subCategory = "/"+object.getString("sefriendly");
                }
                catch (Exception e)
                {

                }
            }
            catch (Exception e)
            {

            }
            try
            {
                // For example, a parent of "/news/", a sub-category of "/local", an id of "42" and
                // a slug of "my-title" give "/news//local/42-my-title.html". The replace then
                // turns this into "/news/local/42-my-title.html". The replace runs before the
                // scheme is prepended, so the "//" after "https:" is kept.
                String path = parent+subCategory+"/"+mArticle.getId()+"-"+mArticle.getSefriendly()+".html";
                return "https://www.sportsnews.example" + path.replace("//","/");
            }
            catch (Exception e)
            {
                // A null result makes onPostExecute skip sharing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o!=null)
            {
                // Runs on the main thread, using the activity context that ShareUtil needs to
                // start sharing.
                new ShareUtil(ArticleDetailActivity.this).share(o.toString());
            }
        }
    }
}
