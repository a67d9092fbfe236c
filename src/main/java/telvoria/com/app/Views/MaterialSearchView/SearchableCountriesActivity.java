package telvoria.com.app.Views.MaterialSearchView;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.R;

/**
 * A screen with a country search box: the countries given by setSuggestions are filtered here as
 * the user types (AdapterSuggestions). The box's events reach the subclass through the onEvt*
 * methods. A chosen country is written into the box.
 */
public abstract class SearchableCountriesActivity extends AppCompatActivity {

    MaterialSearchViewTelvoria mMaterialSearchView;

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
                choose(item);
            }

            @Override
            public void onBackButtonPressed() {
            }
        });
    }

    /** A chosen country is written into the box. */
    void choose(ClsSuggestion item) {
        mMaterialSearchView.setQuery(item.getText(), false);
        onEvtOnItemClick(item);
    }

    public void setHintSearch(String hint) {
        mMaterialSearchView.setHint(hint);
    }

    public void setSuggestions(ArrayList<ClsSuggestion> suggestions) {
        mMaterialSearchView.setAdapter(new AdapterSuggestions(this, suggestions));
    }

    public String getQuery() {
        return mMaterialSearchView.getQuery();
    }

    public abstract void onEvtSearchViewShown();

    public abstract void onEvtSearchViewClosed();

    public abstract void onEvtOnItemClick(ClsSuggestion mChoice);

    public abstract void onEvtQuerySubmit(String query);

    /** The search view filters the countries itself. */
    public void onEvtTextChange(String s) {
    }
}
