/*
 * Shows the splash screen. On first launch it makes one DataCacheController call and then records
 * in preferences that this was done. After a 500 ms background wait it plays a scale animation on
 * the icon, and when that animation ends it opens MainActivity and finishes.
 */
package telvoria.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import telvoria.com.app.Util.AccessData.DataCacheController;
import telvoria.com.app.Util.GeneralData;
import telvoria.com.app.Util.Picasso.PicassoUtil;

public class SplashActivity extends AppCompatActivity {

    private View mView;

    private SharedPreferences preferences;

    private final int TIME_WAIT = 500;
    /**
     * Delay in milliseconds that waitAnims sleeps before the icon animation starts.
     */
    private final int TIME_WAIT_ANIM = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView mImageView = (ImageView)findViewById(R.id.imgMark);
        (new PicassoUtil()).loadImage(getApplicationContext(),"file:///android_asset/ic_icon_splash.png", mImageView);

        mView = findViewById(R.id.iconView);
        preferences = getSharedPreferences(GeneralData.PREFERENCES_NAME, Context.MODE_PRIVATE);

        //Inicializar la base de datos
        if(preferences.getBoolean(GeneralData.PREF_INIT_DATABASE, true)){
            (new DataCacheController(this)).existsArticle("1");

            // The flag defaults to true, so only the first launch enters this block; commit writes
            // the false value synchronously before the wait begins.
            SharedPreferences.Editor mEditor = preferences.edit();
            mEditor.putBoolean(GeneralData.PREF_INIT_DATABASE, false); mEditor.commit();
        }

        // The wait runs off the main thread, and exeAnims runs afterwards in onPostExecute on the
        // main thread.
        new waitAnims().execute();
    }

    private void exeAnims(){
        mView.setVisibility(View.VISIBLE);

        Animation scale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_scale);
        scale.setAnimationListener(listener);
        mView.startAnimation(scale);
    }

    Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Navigation only happens when the scale animation ends, so the total splash time is
            // the wait plus the animation length.
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public class waitAnims extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(TIME_WAIT_ANIM);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            exeAnims();
        }
    }
}
