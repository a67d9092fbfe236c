package telvoria.com.app.Views.MaterialSearchView;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.R;

/**
 * Search box of the tabs and of the search screen. Closed, it is only the input. Touching the
 * input opens it: the back arrow and the suggestion list appear and onSearchViewShown is called.
 * Typing filters the suggestions and calls onQueryTextChange; the keyboard's search key and
 * setQuery(text, true) call onQueryTextSubmit, and the search closes unless that returns true.
 * Tapping a suggestion calls onItemClick and closes; the back arrow calls onBackButtonPressed and
 * closes. Closing keeps the text (getQuery still reads it) and calls onSearchViewClosed.
 */
public class MaterialSearchViewTelvoria extends FrameLayout {

    private boolean mIsSearchOpen = false;

    private ImageButton mBackBtn;
    private EditText mSearchSrcTextView;
    private ListView mSuggestionsListView;

    //Adaptador de las sugerencias y su filtro (uno por adaptador, asi un filtrado nuevo reemplaza al anterior).
    private BaseAdapter mAdapter;
    private Filter mFilter;

    private OnQueryTextListener mOnQueryChangeListener;
    private SearchViewListener mSearchViewListener;

    public MaterialSearchViewTelvoria(Context context) {
        this(context, null);
    }

    public MaterialSearchViewTelvoria(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSearchViewTelvoria(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initiateView();
    }

    private void initiateView() {
        LayoutInflater.from(getContext()).inflate(R.layout.material_search_view, this, true);

        // The box itself takes the focus a screen hands out at start or when the input lets it go,
        // so only a touch on the input opens the search.
        setFocusable(true);
        setFocusableInTouchMode(true);

        mBackBtn = (ImageButton) findViewById(R.id.btnBackSearch);
        mSearchSrcTextView = (EditText) findViewById(R.id.txtSearch);
        mSuggestionsListView = (ListView) findViewById(R.id.lstSuggestions);

        mSearchSrcTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSearch();
                }
            }
        });
        // A touch on an input that already has the focus only clicks it.
        mSearchSrcTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        mSearchSrcTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MaterialSearchViewTelvoria.this.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSearchSrcTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSubmitQuery();
                    return true;
                }
                return false;
            }
        });

        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchViewListener != null) {
                    mSearchViewListener.onBackButtonPressed();
                }
                closeSearch();
            }
        });

        mSuggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClsSuggestion mSuggestion = (ClsSuggestion) mAdapter.getItem(position);
                if (mSearchViewListener != null) {
                    mSearchViewListener.onItemClick(mSuggestion);
                }
                closeSearch();
            }
        });
    }

    private void onTextChanged(CharSequence newText) {
        if (mFilter != null) {
            mFilter.filter(newText);
        }
        if (mOnQueryChangeListener != null) {
            mOnQueryChangeListener.onQueryTextChange(newText.toString());
        }
    }

    /**
     * The text is submitted as it is, even empty. A listener that returns true keeps the search
     * open.
     */
    private void onSubmitQuery() {
        if (mOnQueryChangeListener == null || !mOnQueryChangeListener.onQueryTextSubmit(getQuery())) {
            closeSearch();
        }
    }

    private void showSearch() {
        if (mIsSearchOpen) {
            return;
        }
        mIsSearchOpen = true;
        mBackBtn.setVisibility(VISIBLE);
        mSuggestionsListView.setVisibility(VISIBLE);
        if (mFilter != null) {
            mFilter.filter(mSearchSrcTextView.getText());
        }
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewShown();
        }
    }

    /*PUBLICO*/
    public boolean isSearchOpen() {
        return mIsSearchOpen;
    }

    /**
     * Hides the arrow, the suggestions and the keyboard. The text stays. Does nothing when closed.
     */
    public void closeSearch() {
        if (!mIsSearchOpen) {
            return;
        }
        mIsSearchOpen = false;
        mBackBtn.setVisibility(GONE);
        mSuggestionsListView.setVisibility(GONE);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchSrcTextView.getWindowToken(), 0);
        mSearchSrcTextView.clearFocus();

        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewClosed();
        }
    }

    /**
     * Writes the text (which, like typing, calls onQueryTextChange) and, with submit, submits it.
     */
    public void setQuery(CharSequence query, boolean submit) {
        mSearchSrcTextView.setText(query);
        mSearchSrcTextView.setSelection(mSearchSrcTextView.length());
        if (submit) {
            onSubmitQuery();
        }
    }

    public String getQuery() {
        return mSearchSrcTextView.getText().toString();
    }

    public void setHint(CharSequence hint) {
        mSearchSrcTextView.setHint(hint);
    }

    public void setCursorDrawable(int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mSearchSrcTextView.setTextCursorDrawable(drawable);
        } else {
            // Before Android 10 there is no setter; the resource id lives in this field.
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(mSearchSrcTextView, drawable);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Server suggestions, shown as given whatever the text is.
     */
    public void setSuggestions(ArrayList<ClsSuggestion> suggestions) {
        setAdapter(new AdapterSuggestionsTags(getContext(), suggestions));
    }

    /**
     * The list shows what the adapter's filter publishes, so it is filtered once with the current
     * text.
     */
    <T extends BaseAdapter & Filterable> void setAdapter(T adapter) {
        mAdapter = adapter;
        mFilter = adapter.getFilter();
        mSuggestionsListView.setAdapter(adapter);
        mFilter.filter(mSearchSrcTextView.getText());
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        mSearchViewListener = listener;
    }
    /*PUBLICO*/

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();

        void onItemClick(ClsSuggestion item);

        void onBackButtonPressed();
    }
}
