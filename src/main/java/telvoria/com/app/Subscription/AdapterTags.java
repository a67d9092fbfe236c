/*
 * Shows a list of ClsSuggestion entries as HolderTag rows, passing the shared list and listener to
 * each holder so that its clicks can report the suggestion at the row's position.
 */
package telvoria.com.app.Subscription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsSuggestion;
import telvoria.com.app.Views.RecyclerView.RecyclerViewP;

public class AdapterTags extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerViewP.EvtRecyclerView mEvtRecyclerView;
    private final Context mContext;
    private ArrayList<ClsSuggestion> mSuggestions;


    public AdapterTags(Context context, ArrayList<ClsSuggestion> data, RecyclerViewP.EvtRecyclerView listen) {
        mContext = context;
        mSuggestions = data;
        mEvtRecyclerView = listen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the holder_tag layout regardless of viewType.
        View view = LayoutInflater.from(mContext).inflate(HolderTag.xml, parent, false);
        return new HolderTag(mContext, view, mEvtRecyclerView, mSuggestions);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HolderTag hold = (HolderTag) holder;
        hold.setInfo(mSuggestions.get(position));
        // HolderTag reads this position tag on click; it is rewritten on every bind, so a recycled
        // view reports its current row.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mSuggestions.size();
    }
}
