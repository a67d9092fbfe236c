/*
 * List adapter for search suggestions with its own Filter. A source list given at construction is
 * never changed here. The filter builds a new visible list in the background, and publishResults
 * swaps it in and refreshes the list. Non-empty text keeps suggestions whose text starts with the
 * typed text. Empty text shows either a copy of all suggestions or an empty list, depending on
 * setShowAllResults.
 */
package telvoria.com.app.Views.MaterialSearchView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.R;
import telvoria.com.app.Util.Compiler.Compiler_;

public class AdapterSuggestions extends BaseAdapter implements Filterable {

    private Context context;
    private LayoutInflater inflater;

    //Lista que camara los hijos.
    private ArrayList<ClsSuggestion> mDataSuggestions;
    //Lista utilizada para filtrar y mostar en listview.
    public ArrayList<ClsSuggestion> mSuggestions;

    /**
     * When false, clearing the query empties the list instead of showing every suggestion.
     */
    private boolean showAllResults = true;
    /**
     * Lazily created empty list; nothing in this class ever adds to it.
     */
    private ArrayList<ClsSuggestion> searchDataAux = null;
    private Compiler_ mCompiler;
    public AdapterSuggestions(Context context, ArrayList<ClsSuggestion> mDataSuggestions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mSuggestions = new ArrayList<>();
        this.mDataSuggestions = mDataSuggestions;
        this.mCompiler = new Compiler_();
    }
    /**
     * Takes effect on the next filter run, not on the list already shown.
     */
    public void setShowAllResults(boolean bool){
        showAllResults = bool;
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults mResult = new FilterResults();
                if(!TextUtils.isEmpty(constraint)){
                    ArrayList<ClsSuggestion> lstFiltrada = new ArrayList<>();
                    for(ClsSuggestion mSuggestion :mDataSuggestions){
                        // Both texts go through the same formatSpecialChars call before the prefix
                        // test. For example, with "Paris", "Pamplona" and "Lima", the query "Pa"
                        // keeps the first two, in their source order.
                        if(mCompiler.formatSpecialChars(mSuggestion.getText()).startsWith(mCompiler.formatSpecialChars(constraint.toString()))){
                            lstFiltrada.add(mSuggestion);
                        }
                    }
                    mResult.values = lstFiltrada;
                    mResult.count = lstFiltrada.size();
                }else{
                    if(showAllResults){
                        // A shallow copy, so later changes to the source list don't reach the
                        // visible list until the next filter run.
                        ArrayList<ClsSuggestion> lstFilter = (ArrayList<ClsSuggestion>) mDataSuggestions.clone();
                        mResult.values = lstFilter;
                        mResult.count = lstFilter.size();
                    }else{
                        if(searchDataAux == null){
                            searchDataAux = new ArrayList<ClsSuggestion>();
                        }
                        mResult.values = searchDataAux;
                        mResult.count = searchDataAux.size();
                    }
                }
                return mResult;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    // Filter delivers this on the UI thread, where replacing the list and
                    // notifying the ListView is allowed.
                    mSuggestions = (ArrayList<ClsSuggestion>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getCount() {
        // Counts the filtered list, so this is 0 until the first filter run publishes results.
        return mSuggestions.size();
    }

    @Override
    public ClsSuggestion getItem(int position) {
        return mSuggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so an item's id changes when the filter
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionsViewHolder holder;
        // Reuses a recycled row and its cached view lookups, inflating only when no row is
        // offered.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.material_searchview_item_sugesstion, parent, false);
            holder = new SuggestionsViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (SuggestionsViewHolder)convertView.getTag();
        }
        ClsSuggestion mSuggestion = getItem(position);
        holder.textView.setText(mSuggestion.getText());
        // The icon is looked up by name among mipmap resources; getIdentifier returns 0 when no
        // resource has that name.
        int resID = context.getResources().getIdentifier(mSuggestion.getIcon(), "mipmap", context.getPackageName());
        holder.icon.setImageResource(resID);
        return convertView;
    }
    private class SuggestionsViewHolder {
        ViewGroup focus;
        TextView textView;
        ImageView icon;

        public SuggestionsViewHolder(View convertView){
            textView = (TextView)convertView.findViewById(R.id.txtTitle);
            focus = (ViewGroup)convertView.findViewById(R.id.itemFocus);
            icon = (ImageView) convertView.findViewById(R.id.suggestion_icon);
        }
    }
}
