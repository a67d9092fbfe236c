/*
 * Feeds a RecyclerView with one HolderTagNotification row per mData entry, each entry wrapping a
 * ClsCategory. The data and language lists go to every holder by reference. Binding stores the
 * adapter position in itemView's tag, which the holder's listeners read to find the entry they
 * report.
 */
package telvoria.com.app.Subscription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import telvoria.com.app.Models.ClsCategory;
import telvoria.com.app.Models.ClsHolder;
import telvoria.com.app.Models.ClsSuggestion;

public class AdapterSubscriptions extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private EvtNotifications mEvtNotifications;
    private final Context mContext;
    private ArrayList<ClsHolder> mData;
    private ArrayList<ClsSuggestion> languages;


    public AdapterSubscriptions (Context context, ArrayList<ClsHolder> data, ArrayList<ClsSuggestion> languages, EvtNotifications listen) {
        mContext = context;
        mEvtNotifications = listen;
        this.languages = languages;
        mData = data;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        View view = LayoutInflater.from(mContext).inflate(HolderTagNotification.xml, parent, false);
        return new HolderTagNotification(mContext, view, mEvtNotifications, mData, languages);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HolderTagNotification hold = (HolderTagNotification) holder;
        // Casts without checking the holder type, so every entry must wrap a ClsCategory.
        hold.setInfo((ClsCategory) mData.get(position).getmClass());
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }



}
