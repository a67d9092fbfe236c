package telvoria.com.app.Views.MaterialSearchView;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsSuggestion;

/**
 * A screen with a tag search box: each change of the text goes to onEvtTextChange, where the
 * subclass asks the server, and the tags it passes to setSuggestions are shown as given
 * (AdapterSuggestionsTags). A chosen tag only reaches onEvtOnItemClick. The box's other events
 * reach the subclass as in SearchableCountriesActivity.
 */
public abstract class SearchableTagsActivity extends SearchableCountriesActivity {

    @Override
    void choose(ClsSuggestion item) {
        onEvtOnItemClick(item);
    }

    @Override
    public void setSuggestions(ArrayList<ClsSuggestion> suggestions) {
        mMaterialSearchView.setSuggestions(suggestions);
    }

    @Override
    public abstract void onEvtTextChange(String s);
}
