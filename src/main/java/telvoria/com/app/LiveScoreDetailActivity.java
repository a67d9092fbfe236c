/*
 * Shows one live match article with a score bar, team and header images, an HTML body in a
 * WebView, category tags and an author, and reloads it about every minute. onCreate only builds
 * the views and a first-load spinner; onResume then calls refresh, which cancels any pending
 * request, checks the network and asks ConexionUtil for the article. The callback stores the
 * result in mClsHolder, binds it through setData, removes the spinners and starts a 60-second
 * countdown whose finish calls refresh again. onPause cancels both the countdown and the request,
 * so the cycle runs only while the screen is in the foreground. Sharing, the author link and the
 * offline fallback all read the last article kept in mClsHolder.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import telvoria.com.app.Util.Picasso.PicassoImageGetter2;
import telvoria.com.app.Util.ShareUtil;
import telvoria.com.app.Util.WebServices;

public class LiveScoreDetailActivity extends AppCompatActivity {

    /**
     * Parent view for the spinner shown during refreshes, looked up in initProgressBar.
     */
    private RelativeLayout mRelativeLayout;

    private WebView mWebView;
    private ImageView mImageView;
    /**
     * Cancelled in cancelTask when it is set; nothing in this class assigns it.
     */
    private DataCacheUtil mDataCacheUtil;

    private AnalyticsManager mAnalyticsManager;
    private View content;
    /**
     * The single live countdown; initTimer cancels the old one before replacing it, so two timers
     * never both call refresh.
     */
    private CountDownTimer mCountDownTimer;
    protected TextView txtAutoRefresh, txtEquipoLocal, txtEquipoVisitante, txtGolesLocal, txtGolesVisitante;
    private SharedPreferences mSharedPreferences;
    private ImageView imgEquipoLocal, imgEquipoVisitante;

    private ConexionUtil mConexionUtil;

    private ImageView imageViewAvatar;
    protected TextView txtAuthor;
    private View noNet;

    /**
     * Becomes true at the end of onCreate and nothing here clears it, so every resume and every
     * countdown end reloads with the content hidden.
     */
    private boolean onCre = false;

    private View noResults;

    /**
     * Article id taken from the "id" intent extra and sent with every request.
     */
    private String id = "";

    /**
     * Holder of the last article that loaded. It is null until the first success, and share, the
     * author link and the offline fallback do nothing with it until then.
     */
    private ClsHolder mClsHolder;

    private View focusAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_score_detail);

        // The toolbar title is cleared and a custom back arrow replaces the default up indicator.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white);
        initBackToHome();

        mSharedPreferences = getSharedPreferences(GeneralData.PREFERENCES_NAME, 0);

        PicassoImageGetter2.wx = 0;

        imgEquipoVisitante = (ImageView) findViewById(R.id.imgEquipoVisitante);
        imgEquipoLocal = (ImageView) findViewById(R.id.imgEquipoLocal);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        noResults = findViewById(R.id.noResults);
        noNet = findViewById(R.id.noNet);
        content = findViewById(R.id.content);

        mImageView = (ImageView) findViewById(R.id.image_header);
        txtAutoRefresh = (TextView) findViewById(R.id.txtAutorefresh);

        txtEquipoLocal = (TextView) findViewById(R.id.txtLocal);
        txtEquipoVisitante = (TextView) findViewById(R.id.txtVisitante);
        txtGolesLocal = (TextView) findViewById(R.id.txtGolesLocal);
        txtGolesVisitante = (TextView) findViewById(R.id.txtGolesVisitante);

        // Without extras the id stays at its field default, and the request is still sent with it.
        if (getIntent().getExtras() != null) {
            id = getIntent().getExtras().getString("id");
        }

        imageViewAvatar = (ImageView) findViewById(R.id.imageViewAvatar);
        txtAuthor = (TextView) findViewById(R.id.txtAvatar);
        focusAvatar = findViewById(R.id.itemFocus_avatar);
        // A tap only acts once an article has loaded, and it passes that article's author string
        // to AuthorActivity under "author".
        focusAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClsHolder != null) {
                    ClsArticle clsArticle = (ClsArticle) mClsHolder.getmClass();
                    Intent intent = new Intent(getApplicationContext(), AuthorActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("author", clsArticle.getAuthor());
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        });

        onCre = true;
        // A manual tap reloads with a spinner but leaves the current content visible, unlike the
        // countdown reload.
        txtAutoRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true, false);
            }
        });
        initProgressBar();
        // The content stays hidden behind the first-load spinner until setData makes it visible;
        // the request itself is started by onResume, not here.
        content.setVisibility(View.GONE);
        addProgressBarOnCreate();
    }

    /**
     * The logo button clears the whole task and starts MainActivity as its only activity.
     */
    private void initBackToHome() {
        findViewById(R.id.btnLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Fills rows of tag labels, adding a new HolderTagsClick row whenever the current row's pos
     * reaches its label count. If a row holds three labels and starts at pos 0, five tags fill the
     * first row, then two labels of a second row, and the third label's grandparent is made
     * INVISIBLE so the row keeps its spacing.
     */
    private void initTags(ArrayList<ClsCategory> array) {
        final ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroupTags);
        // Clearing first stops rows from earlier loads piling up, because every refresh calls
        // setData again.
        viewGroup.removeAllViews();
        HolderTagsClick holderTagsClick = new HolderTagsClick(this);
        viewGroup.addView(holderTagsClick);
        for (int i = 0; i < array.size(); i++) {
            if (holderTagsClick.pos >= holderTagsClick.mTextViews.size()) {
                holderTagsClick = new HolderTagsClick(LiveScoreDetailActivity.this);
                viewGroup.addView(holderTagsClick);
            }
            final TextView textView = holderTagsClick.mTextViews.get(holderTagsClick.pos);
            final ClsCategory clsCategory = array.get(i);
            textView.setTag(clsCategory);
            textView.setText("" + clsCategory.getName());
            textView.setOnClickListener(onClick);
            holderTagsClick.pos++;
            // Hiding runs only on the last tag, so only the final row's unused labels are hidden.
            if (i == array.size() - 1 && holderTagsClick.pos < holderTagsClick.mTextViews.size()) {
                for (int x = holderTagsClick.pos; x < holderTagsClick.mTextViews.size(); x++) {
                    final View view = (View) holderTagsClick.mTextViews.get(x).getParent().getParent();
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Each tag label carries its ClsCategory as the view tag, set in initTags, and a tap opens the
     * search screen with that category name as the "query" extra.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ClsCategory clsCategory = (ClsCategory) v.getTag();
            Intent intent = new Intent(getApplicationContext(), SearchTelvoriaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("query", clsCategory.getName());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_simple, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id is the menu item id and hides the article id field inside this method.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                back();

                break;
            case R.id.action_share:
                // Sharing waits for a loaded article; the link is built off the main thread by
                // ShareTask.
                if (mClsHolder != null) {
                    final ClsArticle clsArticle = (ClsArticle) mClsHolder.getmClass();
                    new ShareTask(clsArticle).execute();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * When PREF_INIT_MAIN_ACTIVITY is false, back starts MainActivity and finishes, so leaving
     * this screen still lands on the main screen.
     */
    private void back() {
        final SharedPreferences sharedPreferences = getSharedPreferences(GeneralData.PREFERENCES_NAME, 0);
        final boolean initialized_main_activity = sharedPreferences.getBoolean(GeneralData.PREF_INIT_MAIN_ACTIVITY, false);
        if (initialized_main_activity) {
            super.onBackPressed();
        } else {
            final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Earlier requests are cancelled first, so only the newest one drives the screen.
     */
    private void refresh(boolean showProgress, boolean hideContent) {
        cancelTask();

        if (hideContent) {
            content.setVisibility(View.GONE);
        }
        // The label goes back to its plain text; initTimer rewrites it with the seconds left once
        // a response arrives.
        txtAutoRefresh.setText(getString(R.string.autorefresh));
        validateRequest(showProgress);
    }

    /**
     * Each cancel has its own try, so a failure in the first never skips cancelling the second.
     */
    private void cancelTask() {
        try {
            if (mDataCacheUtil != null) {
                mDataCacheUtil.cancel();
            }
        } catch (Exception e) {
        }
        try {
            if (mConexionUtil != null) {
                mConexionUtil.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * When offline this removes the spinners, shows the last article again (or the no-network view
     * when there is none) and a toast, but starts no timer, so auto-refresh stops until the next
     * resume or a tap on the refresh label.
     */
    private boolean validateRequest(boolean showProgress) {
        final NetWorkState netWorkState = new NetWorkState();
        final boolean isOnline = netWorkState.isOnLine(getApplicationContext());
        // Returns true only when a request was started; refresh does not use the result.
        if (isOnline) {
            noNet.setVisibility(View.GONE);
            if (showProgress) {
                addProgressBar();
            }
            request();
            return true;
        } else {
            removeProgressBar();
            if (mClsHolder != null) {
                content.setVisibility(View.VISIBLE);
            } else {
                noNet.setVisibility(View.VISIBLE);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void request() {
        noNet.setVisibility(View.GONE);
        noResults.setVisibility(View.GONE);
        // A fresh ConexionUtil per request is kept in mConexionUtil, so cancelTask always reaches
        // the latest one.
        mConexionUtil = new ConexionUtil(mSharedPreferences);
        mConexionUtil.getArticle(getApplicationContext(), mEvtConexionUtil, id, DataCache.LIVESCORES);
    }

    ConexionUtil.EvtConexionUtil mEvtConexionUtil = new ConexionUtil.EvtConexionUtil() {

        @Override
        public void onEvtConexionUtil(int what, boolean success, Object object) {
            // Only responses tagged 7 are handled; any other code is ignored and leaves the
            // spinner and timer untouched. On failure the previous article is shown again, and
            // the spinners are still removed and the countdown restarted, so the screen keeps
            // retrying every minute.
            if (what == WebServices.TYPE_GET_ARTICLE) {
                // Any exception while binding is swallowed, so the spinner removal and timer
                // restart below still run.
                if (success) {
                    try {
                        mClsHolder = (ClsHolder) object;
                        setData();

                    } catch (Exception e) {
                    }
                } else if (mClsHolder != null) {
                    content.setVisibility(View.VISIBLE);
                }

                removeProgressBar();

                initTimer();
            }

        }
    };

    /**
     * A null spinner field means that spinner is not on screen; the add methods check it so
     * repeated calls add at most one of each.
     */
    private ProgressBar mProgressBar = null;
    private ProgressBar mProgressBarOnCreate = null;
    private ViewGroup container_progress;

    private void initTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // The timer runs 60000 ms and ticks every 1000 ms; at 59000 ms left the label shows its
        // text followed by "59".
        mCountDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                txtAutoRefresh.setText(getString(R.string.autorefresh_in_60) + " " + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Passing onCre hides the content during the automatic reload, because the flag is
                // true once onCreate has run.
                refresh(true, onCre);
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the timer and the pending request here stops refreshes in the background.
        // onResume starts a fresh load, which restarts the timer.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        cancelTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Since onCre is set in onCreate, each resume, the first included, reloads with a spinner,
        // and the response restarts the timer.
        if (onCre) {
            refresh(true, onCre);
        } else {
            initTimer();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling and dropping the timer means no later tick or finish calls refresh on a
        // destroyed activity.
        try {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            mCountDownTimer = null;
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void initProgressBar() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.anchor);
    }

    /**
     * The refresh spinner is built in code and centred in the anchor layout with a scale-in
     * animation; failures are ignored and leave no spinner.
     */
    private void addProgressBar() {
        try {
            if (mProgressBar == null) {
                // Next, add progress bar dynamically.
                mProgressBar = new ProgressBar(getApplicationContext(), null,
                        android.R.attr.progressBarStyle);
                mRelativeLayout.addView(mProgressBar);

                // Center the progress bar in its parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

                // Set params for progress bar.
                mProgressBar.setLayoutParams(params);

                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_in));
            }
        } catch (Exception e) {
        }
    }

    /**
     * The first-load spinner goes into container_progress and is removed, together with the
     * refresh spinner, by removeProgressBar.
     */
    private void addProgressBarOnCreate() {
        try {
            if (mProgressBarOnCreate == null) {
                container_progress = (ViewGroup) findViewById(R.id.container_progress);
                // Next, add progress bar dynamically.
                mProgressBarOnCreate = new ProgressBar(getApplicationContext(), null,
                        android.R.attr.progressBarStyle);
                container_progress.addView(mProgressBarOnCreate);

                // Center the progress bar in its parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

                // Set params for progress bar.
                mProgressBarOnCreate.setLayoutParams(params);

                mProgressBarOnCreate.setVisibility(View.VISIBLE);
                mProgressBarOnCreate.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_in));
            }
        } catch (Exception e) {
        }
    }

    private void removeProgressBarOnCreate() {
        if (mProgressBarOnCreate != null) {
            try {
                mProgressBarOnCreate.setVisibility(View.GONE);
                // The scale-out animation starts on a view that is hidden and then removed at
                // once, and the field is cleared even if removal throws.
                mProgressBarOnCreate.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out));
                container_progress.removeView(mProgressBarOnCreate);
            } catch (Exception e) {
            }
            mProgressBarOnCreate = null;
        }
    }

    private void removeProgressBar() {
        if (mProgressBar != null) {
            try {
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out));
                mRelativeLayout.removeView(mProgressBar);
            } catch (Exception e) {
            }
            mProgressBar = null;
        }
        // Both spinners go in one call, so a response or an offline check clears whichever is
        // showing.
        removeProgressBarOnCreate();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void setData() {
        // Binding assumes mClsHolder holds a ClsArticle; the result callbacks set the holder
        // before calling this.
        final ClsArticle clsArticle = (ClsArticle) mClsHolder.getmClass();
        // Only the home team image is checked: when it is present both team images are loaded,
        // otherwise both are hidden.
        if (clsArticle.getEquipo_local_img().length() > 0) {
            Picasso.with(getApplicationContext())
                    .load(Uri.parse("https://img.sportsnews.example/thumb_" + clsArticle.getEquipo_local_img()))
                    .into(imgEquipoLocal);
            Picasso.with(getApplicationContext())
                    .load(Uri.parse("https://img.sportsnews.example/thumb_" + clsArticle.getEquipo_visitante_img()))
                    .into(imgEquipoVisitante);
        } else {
            imgEquipoLocal.setVisibility(View.GONE);
            imgEquipoVisitante.setVisibility(View.GONE);
        }
        Picasso.with(getApplicationContext())
                .load(Uri.parse(clsArticle.getImage()))
                .into(mImageView);

        // The score bar is filled only when both team names are non-empty; otherwise the whole
        // live score toolbar is hidden.
        if (clsArticle.getEquipo_local().length() > 0 && clsArticle.getEquipo_visitante().length() > 0) {
            txtEquipoLocal.setText(clsArticle.getEquipo_local());
            txtEquipoVisitante.setText(clsArticle.getEquipo_visitante());
            txtGolesLocal.setText(clsArticle.getGoles_local());
            txtGolesVisitante.setText(clsArticle.getGoles_visitante());

            try {
                // Goals that are not plain integers throw here, and the name colours then stay as
                // they were. With 2 to 1 the home name is black and the away name gray; a draw
                // makes both black.
                final int golesLocal = Integer.parseInt(clsArticle.getGoles_local());
                final int golesVisitante = Integer.parseInt(clsArticle.getGoles_visitante());
                final int color = getResources().getColor(R.color.gray2);
                // The colour resource becomes a hex string, alpha included, so Color.parseColor
                // can read it back as #AARRGGBB.
                String gray = "#" + Integer.toHexString(color);
                if (golesLocal == golesVisitante) {
                    txtEquipoLocal.setTextColor(Color.BLACK);
                    txtEquipoVisitante.setTextColor(Color.BLACK);
                } else if (golesLocal > golesVisitante) {
                    txtEquipoLocal.setTextColor(Color.BLACK);
                    txtEquipoVisitante.setTextColor(Color.parseColor(gray));
                } else {
                    txtEquipoVisitante.setTextColor(Color.BLACK);
                    txtEquipoLocal.setTextColor(Color.parseColor(gray));
                }
            } catch (Exception e) {
            }
        } else {
            findViewById(R.id.toolbar_livescore).setVisibility(View.GONE);
        }

        try {
            // Tags are redrawn only when the article has some; otherwise any earlier rows stay on
            // screen.
            if (clsArticle.mTags != null && clsArticle.mTags.size() > 0) {
                initTags(clsArticle.mTags);
            }
        } catch (Exception e) {

        }

        final Compiler_ mCompiler = new Compiler_();
        final String css = mCompiler.getCssNewArticleLive();
        // The body is wrapped in a page whose head carries the CSS from Compiler_, and the app's
        // asset folder is the base for relative references.
        final String data = "<html><head>" + css + "</head><body>" + clsArticle.getBody() + "</body></html>";
        mWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
        // The clients are attached right after the load call, so link taps in the body go through
        // CustomClient.
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new CustomClient());

        final ClsAuthor mClsAuthor = clsArticle.getAuthorClass();
        if (mClsAuthor != null) {
            // The avatar falls back to the launcher icon when its picture fails to load; without
            // an author the avatar block is hidden.
            Picasso.with(getApplicationContext())
                    .load(Uri.parse(mClsAuthor.getPictureSmall()))
                    .error(R.mipmap.ic_launcher)
                    .into(imageViewAvatar);
            txtAuthor.setText(mClsAuthor.getName());
        } else {
            findViewById(R.id.avatar_layout).setVisibility(View.GONE);
        }

        Log.e("watcher", "3");

        content.setVisibility(View.VISIBLE);
    }

    /**
     * Every link is handled here and the method always returns true, so the WebView only navigates
     * when the first branch calls loadUrl itself.
     */
    private class CustomClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Embedded players and the fixed video host open inside the WebView with a fresh
            // chrome client.
            if (url.contains("embed") || url.contains("http://www.dailymotion.com/")) {
                view.setWebChromeClient(new WebChromeClient());
                view.loadUrl(url);
            } else if (url.contains("http://www.sportsnews.example")) {
                final Compiler_ compiler = new Compiler_();
                // Links on the site's own host open in ArticleDetailActivity when an article id
                // can be read from the URL; otherwise they go to an external viewer.
                final String articleId = compiler.getArticleId(url);
                if (articleId.length() > 0) {
                    Intent intent = new Intent(getApplicationContext(), ArticleDetailActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("id", articleId);
                    intent.putExtras(extras);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            } else {
                // All other links are handed to whatever app handles ACTION_VIEW for them.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            return true;
        }
    }

    /**
     * A cache result replaces the holder only when it is non-null, so a null keeps the previous
     * article; the same bind, spinner removal and timer restart then follow.
     */
    DataCacheUtil.EvtDataCacheUtil mEvtDataCacheUtil = new DataCacheUtil.EvtDataCacheUtil() {

        @Override
        public void onLoad(int what, Object object, Object extra) {
            if (object != null) {
                mClsHolder = (ClsHolder) object;
            }

            setData();
            removeProgressBar();
            initTimer();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Both start and stop only create the analytics manager if it is missing; neither calls
        // it.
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

    private class ShareTask extends AsyncTask<Object, Object, Object> {
        private ClsArticle clsArticle;

        public ShareTask(final ClsArticle clsArticle) {
            this.clsArticle = clsArticle;
        }

        /**
         * Builds the share link from the category JSON's "parent" and its optional "sefriendly",
         * then "id-sefriendly.html". If parent is "/futbol/", the category's sefriendly is "liga",
         * the id is 12 and the article's sefriendly is "x", the path is "/futbol//liga/12-x.html",
         * which the "//" replacement turns into "/futbol/liga/12-x.html".
         */
        @Override
        protected String doInBackground(Object[] params) {
            String category_cat = "";
            String category_sefriendly = "";
            try {
                // If the category JSON fails to parse, both category parts stay empty and the path
                // is only "/12-x.html".
                JSONObject mJSONObject = new JSONObject(clsArticle.getCategory_object());
                category_cat = mJSONObject.getString("parent");
                try {
                    if (mJSONObject.has("sefriendly")) {
                        category_sefriendly = "/" + mJSONObject.getString("sefriendly");
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            try {
                // The replacement runs on the path before the host prefix is added, so the
                // scheme's double slash is not touched.
                String category_link = (category_cat + category_sefriendly + "/" + clsArticle.getId() + "-" + clsArticle.getSefriendly() + ".html").replace("//", "/");
                return "https://www.sportsnews.example" + category_link;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A null result means no link could be built, and nothing is shared.
            if (o != null) {
                new ShareUtil(LiveScoreDetailActivity.this).share(o.toString());
            }
        }
    }
}
