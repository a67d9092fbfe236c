package telvoria.com.app.Views.MaterialSearchView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

import telvoria.com.app.R;

/**
 * The search box of My News: MaterialSearchViewTelvoria plus voice search. With setVoiceSearch(true)
 * and a speech recognizer on the device, a microphone appears; what is heard is written as the
 * query (not submitted), as if typed.
 */
public class MaterialSearchViewMyNews extends MaterialSearchViewTelvoria {

    private ImageButton mVoiceBtn;

    public MaterialSearchViewMyNews(Context context) {
        this(context, null);
    }

    public MaterialSearchViewMyNews(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSearchViewMyNews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVoiceBtn = (ImageButton) findViewById(R.id.btnVoiceSearch);
        mVoiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recognizer answers through a fragment without view, so the screen hosting the
                // box needs no onActivityResult of its own.
                VoiceFragment mVoiceFragment = new VoiceFragment();
                mVoiceFragment.mSearchView = MaterialSearchViewMyNews.this;
                ((FragmentActivity) getContext()).getSupportFragmentManager()
                        .beginTransaction()
                        .add(mVoiceFragment, VoiceFragment.TAG)
                        .commit();
            }
        });
    }

    public void setVoiceSearch(boolean voiceSearch) {
        mVoiceBtn.setVisibility(voiceSearch && isVoiceAvailable() ? VISIBLE : GONE);
    }

    private boolean isVoiceAvailable() {
        return getContext().getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() > 0;
    }

    public static class VoiceFragment extends Fragment {
        public static final String TAG = "VoiceFragment";
        private static final int REQUEST_VOICE = 9999;

        //Se pierde si la actividad se recrea; entonces el resultado se descarta.
        MaterialSearchViewMyNews mSearchView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                startActivityForResult(intent, REQUEST_VOICE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_VOICE && resultCode == Activity.RESULT_OK && mSearchView != null) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (matches != null && matches.size() > 0) {
                    mSearchView.setQuery(matches.get(0), false);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
