package telvoria.com.app.Views.MaterialSearchView;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.R;

/**
 * A screen with a tag search box: each change of the text goes to onEvtTextChange, where the
 * subclass asks the server, and the tags it passes to setSuggestions are shown as given
 * (AdapterSuggestionsTags). The box's other events reach the subclass through the onEvt* methods.
 */
public abstract class SearchableTagsActivity extends AppCompatActivity {

    private MaterialSearchViewTelvoria mMaterialSearchView;

    public void initSearchView(int id) {
        mMaterialSearchView = (MaterialSearchViewTelvoria) findViewById(id);
        mMaterialSearchView.setCursorDrawable(R.drawable.cursor_material_searchview);
        mMaterialSearchView.setOnQueryTextListener(new MaterialSearchViewTelvoria.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onEvtQuerySubmit(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onEvtTextChange(newText);
                return false;
            }
        });
        mMaterialSearchView.setOnSearchViewListener(new MaterialSearchViewTelvoria.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                onEvtSearchViewShown();
            }

            @Override
            public void onSearchViewClosed() {
                onEvtSearchViewClosed();
            }

            @Override
            public void onItemClick(ClsSuggestion item) {
                onEvtOnItemClick(item);
            }

            @Override
            public void onBackButtonPressed() {
            }
        });
    }

    public void setHintSearch(String hint) {
        mMaterialSearchView.setHint(hint);
    }

    public void setSuggestions(ArrayList<ClsSuggestion> suggestions) {
        mMaterialSearchView.setSuggestions(suggestions);
    }

    public String getQuery() {
        return mMaterialSearchView.getQuery();
    }

    public abstract void onEvtSearchViewShown();

    public abstract void onEvtSearchViewClosed();

    public abstract void onEvtOnItemClick(ClsSuggestion mChoice);

    public abstract void onEvtQuerySubmit(String query);

    public abstract void onEvtTextChange(String s);
}
